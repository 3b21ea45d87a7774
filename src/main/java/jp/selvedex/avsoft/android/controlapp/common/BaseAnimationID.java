/*
 * Declares an empty public class that has no fields or methods.
 */
package jp.selvedex.avsoft.android.controlapp.common;

public class BaseAnimationID
{
}
