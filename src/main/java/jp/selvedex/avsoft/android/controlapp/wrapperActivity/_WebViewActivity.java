/*
 * Connects the web-view base screen to wrapper classes and resource ids through overrides that
 * each return one constant, with no fields or side effects. Class hooks map every screen the base
 * names to the underscore-prefixed subclass in this package. The int hooks cover seventeen
 * strings, five layouts, ten animations and twenty-two view ids from the R class visible in this
 * package. Since each value is fixed, the hooks can be called in any order and any number of
 * times.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.webview.WebViewActivity;

/**
 * ラップされたActivity
 */
public class _WebViewActivity extends WebViewActivity
{
	/**
	 * Raw Class return types mean a wrong target class would still compile. The mapping to
	 * wrappers depends on each line naming the right one.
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
	@Override protected Class getActivityClass__SettingVersionInfoActivity(){
		return _SettingVersionInfoActivity.class;
	}
	@Override protected Class getActivityClass__SettingVersionNoticeActivity(){
		return _SettingVersionNoticeActivity.class;
	}
	/**
	 * This hook returns the wrapper itself, so when the base refers to its own screen it resolves
	 * to this class.
	 */
	@Override protected Class getActivityClass__WebViewActivity(){
		return _WebViewActivity.class;
	}

	/**
	 * This is the largest string set among the wrappers in this document. It covers error titles
	 * and messages, dialog actions such as retry, cancel and download, and several labels also
	 * used by other screens.
	 */
	@Override protected int R_string__app_version_name(){
		return R.string.app_version_name;
	}
	@Override protected int R_string__cancel(){
		return R.string.cancel;
	}
	@Override protected int R_string__communication_error_message(){
		return R.string.communication_error_message;
	}
	@Override protected int R_string__delete_setting_alert_message(){
		return R.string.delete_setting_alert_message;
	}
	@Override protected int R_string__delete_setting_alert_title(){
		return R.string.delete_setting_alert_title;
	}
	@Override protected int R_string__demo_mode(){
		return R.string.demo_mode;
	}
	@Override protected int R_string__download(){
		return R.string.download;
	}
	@Override protected int R_string__html_first_file_title(){
		return R.string.html_first_file_title;
	}
	@Override protected int R_string__html_new_version_message(){
		return R.string.html_new_version_message;
	}
	@Override protected int R_string__html_new_version_title(){
		return R.string.html_new_version_title;
	}
	/**
	 * language and setting_select_region are also returned by the region wrapper, and
	 * app_version_name by the version-info wrapper, so these names are shared across screens.
	 */
	@Override protected int R_string__language(){
		return R.string.language;
	}
	@Override protected int R_string__network_error_title(){
		return R.string.network_error_title;
	}
	@Override protected int R_string__retry(){
		return R.string.retry;
	}
	@Override protected int R_string__setting_select_product(){
		return R.string.setting_select_product;
	}
	@Override protected int R_string__setting_select_region(){
		return R.string.setting_select_region;
	}
	@Override protected int R_string__time_caution_message(){
		return R.string.time_caution_message;
	}
	@Override protected int R_string__wifi_error_message(){
		return R.string.wifi_error_message;
	}
	/**
	 * The title bar and dialog layouts are shared with every wrapper here. The screen layout
	 * follows them.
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
	 * layout_webview is the only layout returned by this wrapper alone.
	 */
	@Override protected int R_layout__layout_webview(){
		return R.layout.layout_webview;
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
	 * The compiler checks only that each id name exists in R.id, not which layout holds it.
	 */
	@Override protected int R_id__BtnTopBarLeft(){
		return R.id.BtnTopBarLeft;
	}
	@Override protected int R_id__ImageLeftCover(){
		return R.id.ImageLeftCover;
	}
	@Override protected int R_id__TextViewTitle(){
		return R.id.TextViewTitle;
	}
	@Override protected int R_id__buttonDialog1Button(){
		return R.id.buttonDialog1Button;
	}
	/**
	 * Left and right belong to the two-button dialog, and top, middle and bottom to the
	 * three-button one, matching the dialog layouts above.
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
	 * The container ids are single values shared by all three dialog sizes.
	 */
	@Override protected int R_id__relativeLayoutDialogMessage(){
		return R.id.relativeLayoutDialogMessage;
	}
	@Override protected int R_id__relativeLayoutDialogTitle(){
		return R.id.relativeLayoutDialogTitle;
	}
	/**
	 * The dialog text views come as title and message pairs, one pair per button count.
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
	/**
	 * webViewWebView is the only view id here that no other wrapper in this document returns.
	 */
	@Override protected int R_id__webViewWebView(){
		return R.id.webViewWebView;
	}
}
