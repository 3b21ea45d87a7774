/*
 * Declares two public static final int constants with fixed values for other classes to reference.
 */
package jp.selvedex.avsoft.android.c;

@SuppressWarnings({"unused"})
public final class ColorIds {
	public static final int primaryId = 2131099649;
	public static final int secondaryId = 2131099648;
}
