/*
 * Declares a single public static final int constant with a fixed value.
 */
package jp.selvedex.avsoft.android.c;

@SuppressWarnings({"unused"})
public final class DrawableIds {
	public static final int primaryId = 2131230724;
}
