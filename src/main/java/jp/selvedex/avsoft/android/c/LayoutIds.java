/*
 * Declares two public static final int constants with fixed values for other classes to reference.
 */
package jp.selvedex.avsoft.android.c;

@SuppressWarnings("javadoc")
public final class LayoutIds {
	public static final int primaryId = 2131034115;
	public static final int secondaryId = 2131034117;
}
