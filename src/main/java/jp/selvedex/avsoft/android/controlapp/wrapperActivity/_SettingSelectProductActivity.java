/*
 * Binds the product-selection screen from the setting package to concrete resources. Each override
 * returns one fixed R.anim, R.id, R.string or R.layout constant, or the Class of a sibling wrapper
 * screen in this package. None of the methods reads or writes state, so they can be called in any
 * order and always give the same value. The base class's behaviour stays unchanged; only the
 * constants it receives through these hooks are decided here.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingSelectProductActivity;

public class _SettingSelectProductActivity
	extends SettingSelectProductActivity
{
	/**
	 * Returns the same ten R.anim constants as the other wrappers in this package. Removing or
	 * renaming an animation resource breaks the build here.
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
	 * Title-bar view IDs. Android merges all R.id values into one app-wide set, so the build
	 * cannot tell whether an ID is actually present in the layout where it is looked up.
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
	 * Error strings are returned as IDs. The platform picks the text for the device locale when
	 * the ID is resolved.
	 */
	@Override
	protected int R_string__network_error_title()
	{
		return R.string.network_error_title;
	}

	@Override
	protected int R_string__wifi_error_message()
	{
		return R.string.wifi_error_message;
	}

	@Override
	protected int R_string__target_fail_connect_message()
	{
		return R.string.target_fail_connect_message;
	}

	/**
	 * Two-button dialog IDs and layout. The left and right buttons are separate constants, and
	 * swapping them swaps which button the inherited code gets for each hook.
	 */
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

	/**
	 * The one-button dialog family is the only one here that exposes container layouts for its
	 * title and message.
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

	/**
	 * Three-button dialog: title, message, layout, and top, middle and bottom buttons.
	 */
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

	@Override
	protected int R_layout__layout_common_custom_titlebar()
	{
		return R.layout.layout_common_custom_titlebar;
	}

	/**
	 * View IDs inside the product-selection screen, each mapped to the R.id constant with the same
	 * name. The spelling of textViewSettingPselProdutName below must match the resource exactly.
	 */
	@Override
	protected int R_id__textViewSettingPselSelectproduct()
	{
		return R.id.textViewSettingPselSelectproduct;
	}

	@Override
	protected int R_id__buttonDetail()
	{
		return R.id.buttonDetail;
	}

	@Override
	protected Class getActivityClass__SettingActivity()
	{
		return _SettingActivity.class;
	}

	@Override
	protected int R_string__setting_select_product()
	{
		return R.string.setting_select_product;
	}

	@Override
	protected int R_id__listViewSettingPsel()
	{
		return R.id.listViewSettingPsel;
	}

	@Override
	protected int R_id__relativeLayoutSettingPselProgress()
	{
		return R.id.relativeLayoutSettingPselProgress;
	}

	@Override
	protected int R_id__imageLineBottom()
	{
		return R.id.imageLineBottom;
	}

	/**
	 * Supplies the screen layout and three row layouts: a blank manual cell, a plain device cell
	 * and a stock manual cell. Each is its own constant, and this class makes no choice between
	 * them.
	 */
	@Override
	protected int R_layout__layout_setting_select_device()
	{
		return R.layout.layout_setting_select_device;
	}

	@Override
	protected int R_layout__layout_setting_select_device_blank_manual_cell()
	{
		return R.layout.layout_setting_select_device_blank_manual_cell;
	}

	@Override
	protected int R_layout__layout_setting_select_device_cell()
	{
		return R.layout.layout_setting_select_device_cell;
	}

	@Override
	protected int R_layout__layout_setting_select_device_stock_manual_cell()
	{
		return R.layout.layout_setting_select_device_stock_manual_cell;
	}

	@Override
	protected int R_id__labelModelName()
	{
		return R.id.labelModelName;
	}

	@Override
	protected int R_id__textViewSettingPselProdutName()
	{
		return R.id.textViewSettingPselProdutName;
	}

	/**
	 * The manual-IP label, not-found text, demo-mode text, update button and check mark are plain
	 * IDs. Nothing here ties any of them to a particular row layout.
	 */
	@Override
	protected int R_id__labelManualIP()
	{
		return R.id.labelManualIP;
	}

	@Override
	protected int R_id__textViewSettingPselNotfound()
	{
		return R.id.textViewSettingPselNotfound;
	}

	@Override
	protected int R_id__textViewSettingPselDemoMode()
	{
		return R.id.textViewSettingPselDemoMode;
	}

	@Override
	protected int R_id__buttonSettingPselUpdate()
	{
		return R.id.buttonSettingPselUpdate;
	}

	@Override
	protected int R_id__imageCheckMark()
	{
		return R.id.imageCheckMark;
	}

	/**
	 * Class hooks return the underscore-prefixed wrappers in this package, so a Class taken from
	 * them already carries resource overrides.
	 */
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

	/**
	 * Returns this very class, so a lookup of the product screen from inside it resolves back to
	 * this wrapper.
	 */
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
	 * Returns a string resource ID, not the address text itself.
	 */
	@Override
	protected int R_string__str_ip_address()
	{
		return R.string.str_ip_address;
	}

	@Override
	protected Class getActivityClass__SettingDetailActivity()
	{
		return _SettingDetailActivity.class;
	}

	/**
	 * Further message strings, returned as IDs and resolved to locale-specific text by the
	 * platform when read.
	 */
	@Override
	protected int R_string__target_not_found_message()
	{
		return R.string.target_not_found_message;
	}

	@Override
	protected int R_string__communication_error_message()
	{
		return R.string.communication_error_message;
	}

	/**
	 * Returns the same language string ID as the category wrapper. The position of an override in
	 * the class has no effect on which method is called.
	 */
	@Override
	protected int R_string__language()
	{
		return R.string.language;
	}


}
