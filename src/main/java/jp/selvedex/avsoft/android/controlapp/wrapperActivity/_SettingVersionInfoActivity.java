/*
 * Gives the version-info base screen its wrapper classes and resource ids through overrides that
 * each return a single constant, with no fields or side effects. Class hooks resolve every screen
 * the base can name to the underscore-prefixed subclass in this package, this class included. Int
 * hooks return ids from the R class visible in this package, grouped as strings, layouts,
 * animations and views. Because the values are compile-time constants, the calls can be made in
 * any order.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingVersionInfoActivity;

/**
 * ラップされたActivity
 */
public class _SettingVersionInfoActivity extends SettingVersionInfoActivity
{
	/**
	 * These hooks return a raw Class, so a wrong target class still compiles. Each one must name
	 * the wrapper, not the base screen.
	 */
	@Override protected Class getActivityClass__BootActivity(){
		return _BootActivity.class;
	}
	@Override protected Class getActivityClass__DownloadActivity(){
		return _DownloadActivity.class;
	}
	@Override protected Class getActivityClass__SettingActivity(){
		return _SettingActivity.class;
	}
	@Override protected Class getActivityClass__SettingDetailActivity(){
		return _SettingDetailActivity.class;
	}
	@Override protected Class getActivityClass__SettingSelectCategoryActivity(){
		return _SettingSelectCategoryActivity.class;
	}
	@Override protected Class getActivityClass__SettingSelectProductActivity(){
		return _SettingSelectProductActivity.class;
	}
	@Override protected Class getActivityClass__SettingSelectRegionActivity(){
		return _SettingSelectRegionActivity.class;
	}
	/**
	 * Self-reference: the base gets this wrapper back when it asks for the version-info screen.
	 */
	@Override protected Class getActivityClass__SettingVersionInfoActivity(){
		return _SettingVersionInfoActivity.class;
	}
	@Override protected Class getActivityClass__SettingVersionNoticeActivity(){
		return _SettingVersionNoticeActivity.class;
	}
	@Override protected Class getActivityClass__WebViewActivity(){
		return _WebViewActivity.class;
	}

	/**
	 * app_build_version and setting_version_info are requested only by this base in this document.
	 * app_version_name is also supplied by the web-view wrapper.
	 */
	@Override protected int R_string__app_build_version(){
		return R.string.app_build_version;
	}
	@Override protected int R_string__app_version_name(){
		return R.string.app_version_name;
	}
	@Override protected int R_string__setting_version_info(){
		return R.string.setting_version_info;
	}
	/**
	 * The title bar and the three dialog layouts come first. They recur unchanged in every wrapper
	 * in this document.
	 */
	@Override protected int R_layout__layout_common_custom_titlebar(){
		return R.layout.layout_common_custom_titlebar;
	}
	@Override protected int R_layout__layout_dialog_1button(){
		return R.layout.layout_dialog_1button;
	}
	@Override protected int R_layout__layout_dialog_2button(){
		return R.layout.layout_dialog_2button;
	}
	@Override protected int R_layout__layout_dialog_3button(){
		return R.layout.layout_dialog_3button;
	}
	/**
	 * layout_setting_version_info is the only screen layout this wrapper supplies.
	 */
	@Override protected int R_layout__layout_setting_version_info(){
		return R.layout.layout_setting_version_info;
	}
	@Override protected int R_anime__screen_fade_in(){
		return R.anim.screen_fade_in;
	}
	@Override protected int R_anime__screen_fade_out(){
		return R.anim.screen_fade_out;
	}
	@Override protected int R_anime__screen_slide_in_bottom(){
		return R.anim.screen_slide_in_bottom;
	}
	@Override protected int R_anime__screen_slide_in_left(){
		return R.anim.screen_slide_in_left;
	}
	@Override protected int R_anime__screen_slide_in_right(){
		return R.anim.screen_slide_in_right;
	}
	@Override protected int R_anime__screen_slide_in_top(){
		return R.anim.screen_slide_in_top;
	}
	@Override protected int R_anime__screen_slide_out_left(){
		return R.anim.screen_slide_out_left;
	}
	@Override protected int R_anime__screen_slide_out_right(){
		return R.anim.screen_slide_out_right;
	}
	@Override protected int R_anime__screen_zoom_enter(){
		return R.anim.screen_zoom_enter;
	}
	@Override protected int R_anime__screen_zoom_exit(){
		return R.anim.screen_zoom_exit;
	}
	/**
	 * The view ids below must exist in R.id for this class to build. Nothing here checks which
	 * layout holds them.
	 */
	@Override protected int R_id__BtnTopBarLeft(){
		return R.id.BtnTopBarLeft;
	}
	/**
	 * ImageButtonSettingVerInfoNotice and TextViewSoftVersion appear only in this wrapper. The
	 * other ids are shared with the other screens.
	 */
	@Override protected int R_id__ImageButtonSettingVerInfoNotice(){
		return R.id.ImageButtonSettingVerInfoNotice;
	}
	@Override protected int R_id__ImageLeftCover(){
		return R.id.ImageLeftCover;
	}
	@Override protected int R_id__TextViewSoftVersion(){
		return R.id.TextViewSoftVersion;
	}
	@Override protected int R_id__TextViewTitle(){
		return R.id.TextViewTitle;
	}
	@Override protected int R_id__buttonDialog1Button(){
		return R.id.buttonDialog1Button;
	}
	/**
	 * The two-button dialog ids are split left and right, and the three-button ids top, middle and
	 * bottom, following the dialog layout names above.
	 */
	@Override protected int R_id__buttonDialog2ButtonLeft(){
		return R.id.buttonDialog2ButtonLeft;
	}
	@Override protected int R_id__buttonDialog2ButtonRight(){
		return R.id.buttonDialog2ButtonRight;
	}
	@Override protected int R_id__buttonDialog3ButtonBottom(){
		return R.id.buttonDialog3ButtonBottom;
	}
	@Override protected int R_id__buttonDialog3ButtonMiddle(){
		return R.id.buttonDialog3ButtonMiddle;
	}
	@Override protected int R_id__buttonDialog3ButtonTop(){
		return R.id.buttonDialog3ButtonTop;
	}
	@Override protected int R_id__frameLayoutTextViewBase(){
		return R.id.frameLayoutTextViewBase;
	}
	/**
	 * The message and title container ids have no button-count suffix. Each text view id below has
	 * one variant per count.
	 */
	@Override protected int R_id__relativeLayoutDialogMessage(){
		return R.id.relativeLayoutDialogMessage;
	}
	@Override protected int R_id__relativeLayoutDialogTitle(){
		return R.id.relativeLayoutDialogTitle;
	}
	/**
	 * The text view ids come in pairs, one title and one message for each of the three dialog
	 * sizes.
	 */
	@Override protected int R_id__textViewDialog1Message(){
		return R.id.textViewDialog1Message;
	}
	@Override protected int R_id__textViewDialog1Title(){
		return R.id.textViewDialog1Title;
	}
	@Override protected int R_id__textViewDialog2Message(){
		return R.id.textViewDialog2Message;
	}
	@Override protected int R_id__textViewDialog2Title(){
		return R.id.textViewDialog2Title;
	}
	@Override protected int R_id__textViewDialog3Message(){
		return R.id.textViewDialog3Message;
	}
	@Override protected int R_id__textViewDialog3Title(){
		return R.id.textViewDialog3Title;
	}
}
