/*
 * Declares an empty final class that has no fields or methods.
 */
package jp.selvedex.avsoft.android.c;

@SuppressWarnings("javadoc")
public final class ResourceIds {
}
