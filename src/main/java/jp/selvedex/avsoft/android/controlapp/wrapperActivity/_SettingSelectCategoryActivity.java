/*
 * Binds the category-selection screen from the setting package to concrete resources. Each
 * override returns a fixed R.anim, R.id, R.string or R.layout constant, or the Class of a sibling
 * wrapper screen in this package. The methods hold no state and take no input, so call order does
 * not matter and repeated calls give the same value. Changing what the inherited screen receives
 * for a hook means changing the one constant that hook returns.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingSelectCategoryActivity;

public class _SettingSelectCategoryActivity
	extends SettingSelectCategoryActivity
{
	/**
	 * Returns the same ten R.anim constants as the detail-screen wrapper. A renamed animation
	 * resource breaks the build at each of these hooks until the constant is updated.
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
	 * Title-bar view IDs. R.id constants are global across layouts, so compiling proves only that
	 * each ID exists, not where it lives.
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
	 * Supplies the error, caution and HTML-notice strings as IDs only. The shown text follows the
	 * device locale and is edited in the string resources.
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
	protected int R_string__charge_caution_message()
	{
		return R.string.charge_caution_message;
	}

	@Override
	protected int R_string__time_caution_message()
	{
		return R.string.time_caution_message;
	}

	@Override
	protected int R_string__html_new_version_title()
	{
		return R.string.html_new_version_title;
	}

	@Override
	protected int R_string__html_new_version_message()
	{
		return R.string.html_new_version_message;
	}

	@Override
	protected int R_string__html_first_file_title()
	{
		return R.string.html_first_file_title;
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

	/**
	 * Button labels for cancel and download, also returned as string IDs rather than text.
	 */
	@Override
	protected int R_string__cancel()
	{
		return R.string.cancel;
	}

	@Override
	protected int R_string__download()
	{
		return R.string.download;
	}

	/**
	 * The one-button dialog family also exposes the relative layouts around its title and message.
	 * The two-button family above exposes only its text views.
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
	 * Three-button dialog: title, message, layout, and top, middle and bottom buttons, each
	 * returned as its own constant.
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
	 * Screen layout and the list view inside it. Because R.id is global, the build does not
	 * confirm that listViewSelectCategory belongs to layout_setting_select_category.
	 */
	@Override
	protected int R_layout__layout_setting_select_category()
	{
		return R.layout.layout_setting_select_category;
	}

	@Override
	protected int R_id__buttonDetail()
	{
		return R.id.buttonDetail;
	}

	@Override
	protected Class getActivityClass__SettingDetailActivity()
	{
		return _SettingDetailActivity.class;
	}

	@Override
	protected int R_id__listViewSelectCategory()
	{
		return R.id.listViewSelectCategory;
	}

	@Override
	protected int R_string__setting_select_product()
	{
		return R.string.setting_select_product;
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
	 * Two row layouts, a blank cell and a stock cell, are returned as separate constants. The
	 * label and check-mark IDs that follow are plain IDs, and nothing here ties them to either
	 * cell.
	 */
	@Override
	protected int R_layout__layout_setting_select_category_blank_cell()
	{
		return R.layout.layout_setting_select_category_blank_cell;
	}

	@Override
	protected int R_string__target_fail_connect_message()
	{
		return R.string.target_fail_connect_message;
	}

	@Override
	protected int R_layout__layout_setting_select_category_stock_cell()
	{
		return R.layout.layout_setting_select_category_stock_cell;
	}

	@Override
	protected int R_id__labelCategoryName()
	{
		return R.id.labelCategoryName;
	}

	@Override
	protected int R_id__labelModelName()
	{
		return R.id.labelModelName;
	}

	@Override
	protected int R_id__textViewSettingPselDemoMode()
	{
		return R.id.textViewSettingPselDemoMode;
	}

	@Override
	protected int R_id__imageCheckMark()
	{
		return R.id.imageCheckMark;
	}

	/**
	 * Class hooks return the underscore-prefixed wrappers in this package, never the base screens
	 * in the setting package. Any Class taken from them is a subclass with its own resource
	 * overrides.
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

	/**
	 * Returns this very class, so a lookup of the category screen made from within it resolves
	 * back to this wrapper.
	 */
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

	@Override
	protected Class getActivityClass__SettingActivity()
	{
		return _SettingActivity.class;
	}
	/**
	 * Sits after the Class hooks without a blank line. Where an override is placed has no effect,
	 * because Java matches overrides by signature.
	 */
	@Override
	protected int R_string__language()
	{
		return R.string.language;
	}
}
