/*
 * Plain per-row display data that MyAdapter.getView reads to set the label, check mark and bottom
 * line.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

/**
 * リストの1項目分の表示情報 : ListItem.java
 */

class ListItem
{
	/**
	 * The label is empty for the unregistered manual row; last is true only on the final row.
	 */
	public String label;
	public boolean selected;
	public boolean last;
}
