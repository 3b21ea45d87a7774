package jp.selvedex.avsoft.android.controlapp;

public final class BuildConfig {
}
