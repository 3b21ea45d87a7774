/*
 * Holds its own copy of a given list's items in one public field.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import java.util.ArrayList;

	/** ArrayList<String> のラップクラス. */
	class StringArrayList {
		public ArrayList items;
		public StringArrayList(ArrayList list) {
			// Copying keeps later changes to the caller's list out of items.
			items = new ArrayList(list);
		}
	}
