/*
 * Wires the version-notice base screen to wrapper classes and resource ids through stateless
 * overrides. Class hooks send every screen the base names to its underscore-prefixed subclass in
 * this package. Int hooks return layout, animation and view ids from the R class resolved in this
 * package. No string ids are overridden here, unlike in the other wrappers in this document.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingVersionNoticeActivity;

/**
 * ラップされたActivity
 */
public class _SettingVersionNoticeActivity extends SettingVersionNoticeActivity
{
	/**
	 * Every Class hook returns a raw Class literal. The compiler accepts any class, so the mapping
	 * to the matching wrapper holds only by how each line is written.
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
	/**
	 * This hook returns the class itself, so a request for this screen resolves to the wrapper.
	 */
	@Override protected Class getActivityClass__SettingVersionNoticeActivity(){
		return _SettingVersionNoticeActivity.class;
	}
	@Override protected Class getActivityClass__WebViewActivity(){
		return _WebViewActivity.class;
	}

	/**
	 * The layout ids start with the shared title bar and three dialog layouts, the same set every
	 * wrapper here returns.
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
	 * layout_setting_version_notice is the one layout specific to this screen.
	 */
	@Override protected int R_layout__layout_setting_version_notice(){
		return R.layout.layout_setting_version_notice;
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
	 * These view ids are only checked to exist in R.id. Whether the inflated layout contains them
	 * is not checked at build time.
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
	 * The dialog container ids have one value each, shared by all three dialog sizes.
	 */
	@Override protected int R_id__relativeLayoutDialogMessage(){
		return R.id.relativeLayoutDialogMessage;
	}
	@Override protected int R_id__relativeLayoutDialogTitle(){
		return R.id.relativeLayoutDialogTitle;
	}
	/**
	 * settingVerNoticeTxt and settingVerNoticeTxt2 are the two ids returned only by this wrapper.
	 * The rest recur across the files here.
	 */
	@Override protected int R_id__settingVerNoticeTxt(){
		return R.id.settingVerNoticeTxt;
	}
	@Override protected int R_id__settingVerNoticeTxt2(){
		return R.id.settingVerNoticeTxt2;
	}
	/**
	 * The title and message text view pairs follow, one pair for each dialog button count.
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
