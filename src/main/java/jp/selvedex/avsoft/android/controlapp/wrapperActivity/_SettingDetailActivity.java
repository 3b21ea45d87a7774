/*
 * Binds the setting-detail screen from the setting package to concrete resources by overriding its
 * hooks. Each override returns either one fixed R.anim, R.id, R.string or R.layout constant, or
 * the Class of a sibling wrapper screen in this package. No method takes arguments or keeps state,
 * so the hooks can be called in any order and as often as needed, and each call returns the same
 * value. Pointing a hook at another constant changes what the inherited code gets for that name
 * without editing the base class.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingDetailActivity;

public class _SettingDetailActivity
	extends SettingDetailActivity
{
	/**
	 * Ten animation hooks follow. Each returns the R.anim constant that matches the hook's name
	 * after the R_anime__ prefix. If an animation resource is renamed or removed, the build fails
	 * here until the constant is updated.
	 */
	@Override
	protected int R_anime__screen_fade_in()
	{
		return R.anim.screen_fade_in;
	}

	@Override
	protected int R_anime__screen_fade_out()
	{
		return R.anim.screen_fade_out;
	}

	@Override
	protected int R_anime__screen_slide_in_left()
	{
		return R.anim.screen_slide_in_left;
	}

	@Override
	protected int R_anime__screen_slide_in_top()
	{
		return R.anim.screen_slide_in_top;
	}

	@Override
	protected int R_anime__screen_slide_out_right()
	{
		return R.anim.screen_slide_out_right;
	}

	@Override
	protected int R_anime__screen_zoom_enter()
	{
		return R.anim.screen_zoom_enter;
	}

	@Override
	protected int R_anime__screen_zoom_exit()
	{
		return R.anim.screen_zoom_exit;
	}

	@Override
	protected int R_anime__screen_slide_in_bottom()
	{
		return R.anim.screen_slide_in_bottom;
	}

	@Override
	protected int R_anime__screen_slide_in_right()
	{
		return R.anim.screen_slide_in_right;
	}

	@Override
	protected int R_anime__screen_slide_out_left()
	{
		return R.anim.screen_slide_out_left;
	}

	/**
	 * Title-bar view IDs. Android R.id values are shared by all layouts in the app, so the build
	 * only checks that an ID exists somewhere. It does not check that the ID sits in the layout
	 * the base class inflates.
	 */
	@Override
	protected int R_id__TextViewTitle()
	{
		return R.id.TextViewTitle;
	}

	@Override
	protected int R_id__frameLayoutTextViewBase()
	{
		return R.id.frameLayoutTextViewBase;
	}

	@Override
	protected int R_id__ImageLeftCover()
	{
		return R.id.ImageLeftCover;
	}

	@Override
	protected int R_id__BtnTopBarLeft()
	{
		return R.id.BtnTopBarLeft;
	}

	/**
	 * String hooks return resource IDs, not text. The platform turns the ID into text for the
	 * device's current locale when the string is read, so wording changes belong in the string
	 * resources and not here.
	 */
	@Override
	protected int R_string__wifi_error_message()
	{
		return R.string.wifi_error_message;
	}

	@Override
	protected int R_string__network_error_title()
	{
		return R.string.network_error_title;
	}

	/**
	 * The one-button dialog family supplies its title and message views together with their
	 * enclosing layouts. The two-button and three-button families below supply only their text
	 * views and buttons.
	 */
	@Override
	protected int R_id__textViewDialog1Title()
	{
		return R.id.textViewDialog1Title;
	}

	@Override
	protected int R_id__relativeLayoutDialogTitle()
	{
		return R.id.relativeLayoutDialogTitle;
	}

	@Override
	protected int R_id__textViewDialog1Message()
	{
		return R.id.textViewDialog1Message;
	}

	@Override
	protected int R_id__relativeLayoutDialogMessage()
	{
		return R.id.relativeLayoutDialogMessage;
	}

	@Override
	protected int R_layout__layout_dialog_1button()
	{
		return R.layout.layout_dialog_1button;
	}

	@Override
	protected int R_id__buttonDialog1Button()
	{
		return R.id.buttonDialog1Button;
	}

	@Override
	protected int R_string__setting_detail()
	{
		return R.string.setting_detail;
	}

	@Override
	protected int R_id__relativeLayoutSettingPselProgress()
	{
		return R.id.relativeLayoutSettingPselProgress;
	}

	/**
	 * Four separate IDs, 01 to 04, each mapped one-to-one to its own edit field constant. Swapping
	 * two of these return values swaps which field the inherited code receives for that hook.
	 */
	@Override
	protected int R_id__EditTextSettingManualIP01()
	{
		return R.id.EditTextSettingManualIP01;
	}

	@Override
	protected int R_id__EditTextSettingManualIP02()
	{
		return R.id.EditTextSettingManualIP02;
	}

	@Override
	protected int R_id__EditTextSettingManualIP03()
	{
		return R.id.EditTextSettingManualIP03;
	}

	@Override
	protected int R_id__EditTextSettingManualIP04()
	{
		return R.id.EditTextSettingManualIP04;
	}

	/**
	 * Text views of the detail layout. Each maps to the R.id constant with the same name.
	 */
	@Override
	protected int R_id__txtDetailFriendlyName()
	{
		return R.id.txtDetailFriendlyName;
	}

	@Override
	protected int R_id__txtDetailIpaddress()
	{
		return R.id.txtDetailIpaddress;
	}

	@Override
	protected int R_id__txtDetailModel()
	{
		return R.id.txtDetailModel;
	}

	@Override
	protected int R_id__txtDetailMac()
	{
		return R.id.txtDetailMac;
	}

	@Override
	protected int R_id__txtDetailPort()
	{
		return R.id.txtDetailPort;
	}

	@Override
	protected int R_id__textViewDialog2Title()
	{
		return R.id.textViewDialog2Title;
	}

	@Override
	protected int R_id__textViewDialog2Message()
	{
		return R.id.textViewDialog2Message;
	}

	@Override
	protected int R_layout__layout_dialog_2button()
	{
		return R.layout.layout_dialog_2button;
	}

	@Override
	protected int R_id__buttonDialog2ButtonLeft()
	{
		return R.id.buttonDialog2ButtonLeft;
	}

	@Override
	protected int R_id__buttonDialog2ButtonRight()
	{
		return R.id.buttonDialog2ButtonRight;
	}

	@Override
	protected int R_string__target_not_controllable_message()
	{
		return R.string.target_not_controllable_message;
	}

	@Override
	protected int R_string__target_fail_connect_message()
	{
		return R.string.target_fail_connect_message;
	}

	@Override
	protected int R_id__textViewDialog3Title()
	{
		return R.id.textViewDialog3Title;
	}

	@Override
	protected int R_id__textViewDialog3Message()
	{
		return R.id.textViewDialog3Message;
	}

	@Override
	protected int R_layout__layout_dialog_3button()
	{
		return R.layout.layout_dialog_3button;
	}

	@Override
	protected int R_id__buttonDialog3ButtonTop()
	{
		return R.id.buttonDialog3ButtonTop;
	}

	@Override
	protected int R_id__buttonDialog3ButtonMiddle()
	{
		return R.id.buttonDialog3ButtonMiddle;
	}

	@Override
	protected int R_id__buttonDialog3ButtonBottom()
	{
		return R.id.buttonDialog3ButtonBottom;
	}

	/**
	 * Supplies the title-bar layout plus two content layouts, a plain detail one and a manual-IP
	 * one. This class returns both and makes no choice between them.
	 */
	@Override
	protected int R_layout__layout_common_custom_titlebar()
	{
		return R.layout.layout_common_custom_titlebar;
	}

	@Override
	protected int R_layout__layout_setting_device_detail()
	{
		return R.layout.layout_setting_device_detail;
	}

	/**
	 * Class hooks return the underscore-prefixed subclass in this package rather than the base
	 * screen from the setting package. Any Class obtained through them therefore carries resource
	 * bindings like these.
	 */
	@Override
	protected Class getActivityClass__SettingActivity()
	{
		return _SettingActivity.class;
	}

	@Override
	protected int R_layout__layout_setting_device_detail_manual_ip()
	{
		return R.layout.layout_setting_device_detail_manual_ip;
	}

	@Override
	protected int R_string__str_number_input_toast()
	{
		return R.string.str_number_input_toast;
	}

	@Override
	protected Class getActivityClass__SettingVersionInfoActivity()
	{
		return _SettingVersionInfoActivity.class;
	}

	@Override
	protected Class getActivityClass__WebViewActivity()
	{
		return _WebViewActivity.class;
	}

	@Override
	protected Class getActivityClass__DownloadActivity()
	{
		return _DownloadActivity.class;
	}

	@Override
	protected Class getActivityClass__BootActivity()
	{
		return _BootActivity.class;
	}

	@Override
	protected Class getActivityClass__SettingSelectRegionActivity()
	{
		return _SettingSelectRegionActivity.class;
	}

	@Override
	protected Class getActivityClass__SettingSelectCategoryActivity()
	{
		return _SettingSelectCategoryActivity.class;
	}

	@Override
	protected Class getActivityClass__SettingSelectProductActivity()
	{
		return _SettingSelectProductActivity.class;
	}

	@Override
	protected Class getActivityClass__SettingVersionNoticeActivity()
	{
		return _SettingVersionNoticeActivity.class;
	}

	/**
	 * Returns this very class, so looking up the detail screen from inside it resolves to this
	 * wrapper again.
	 */
	@Override
	protected Class getActivityClass__SettingDetailActivity()
	{
		return _SettingDetailActivity.class;
	}

}
