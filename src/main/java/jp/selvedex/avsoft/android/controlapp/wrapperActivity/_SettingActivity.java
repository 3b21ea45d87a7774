/*
 * Supplies SettingActivity with the concrete resource ids and classes that its inherited settings
 * screen logic requests. Each method overrides a superclass hook and returns one fixed value:
 * either an R constant for a string, view id, layout or animation, or a Class object for an
 * underscore-prefixed class. Through virtual dispatch, superclass code that calls a hook gets this
 * class's value. With no fields, the hooks hold no state and may be called in any order, and each
 * returns the same result on every call.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.setting.SettingActivity;

/**
 * description : _SettingActivity(Wrapper)
 */
public class _SettingActivity extends SettingActivity {

    /**
     * Class hooks yield a Class, which on Android is what an Intent can use to name the component
     * to start. The platform creates the instance, so the value carries no state.
     */
    @Override
    protected Class getActivityClass__SettingSelectProductActivity() {
        return _SettingSelectProductActivity.class;
    }
    @Override
    protected int R_string__cancel() {
        return R.string.cancel;
    }
    /**
     * Returns this very class rather than SettingActivity, so asking for the setting activity
     * class resolves to the wrapper with these overrides.
     */
    @Override
    protected Class getActivityClass__SettingActivity() {
        return _SettingActivity.class;
    }
    /**
     * radioSettingDemoOn, radioSettingDemoOff and radioGroupSettingDemoMode are separate hooks
     * returned only by this wrapper among the three. Each id resolves only inside a layout that
     * contains it.
     */
    @Override
    protected int R_id__radioSettingDemoOn() {
        return R.id.radioSettingDemoOn;
    }
    /**
     * setting_title is a string hook that no other wrapper here returns. Like every string hook it
     * yields an id, and the text is fetched in the current locale when the caller resolves it, for
     * example with getString.
     */
    @Override
    protected int R_string__setting_title() {
        return R.string.setting_title;
    }
    @Override
    protected int R_id__buttonDialog3ButtonMiddle() {
        return R.id.buttonDialog3ButtonMiddle;
    }
    @Override
    protected int R_string__retry() {
        return R.string.retry;
    }
    @Override
    protected int R_id__BtnTopBarLeft() {
        return R.id.BtnTopBarLeft;
    }
    @Override
    protected int R_id__buttonDialog3ButtonBottom() {
        return R.id.buttonDialog3ButtonBottom;
    }
    @Override
    protected Class getActivityClass__DownloadActivity() {
        return _DownloadActivity.class;
    }
    @Override
    protected int R_anime__screen_slide_out_right() {
        return R.anim.screen_slide_out_right;
    }
    @Override
    protected int R_id__radioSettingDemoOff() {
        return R.id.radioSettingDemoOff;
    }
    @Override
    protected int R_id__ImageLeftCover() {
        return R.id.ImageLeftCover;
    }
    @Override
    protected int R_string__demo_mode() {
        return R.string.demo_mode;
    }
    @Override
    protected int R_anime__screen_slide_in_bottom() {
        return R.anim.screen_slide_in_bottom;
    }
    /**
     * The ImageButtonSetting ids, together with RelativeLayoutSettingReset, are view ids returned
     * by neither _BootActivity nor _DownloadActivity. findViewById returns null for them if the
     * current layout does not contain them.
     */
    @Override
    protected int R_id__ImageButtonSettingSelectRegion() {
        return R.id.ImageButtonSettingSelectRegion;
    }
    @Override
    protected int R_id__textViewDialog3Message() {
        return R.id.textViewDialog3Message;
    }
    @Override
    protected int R_id__ImageButtonSettingProduct() {
        return R.id.ImageButtonSettingProduct;
    }
    @Override
    protected int R_anime__screen_slide_out_left() {
        return R.anim.screen_slide_out_left;
    }
    @Override
    protected int R_id__ImageButtonSettingReset() {
        return R.id.ImageButtonSettingReset;
    }
    @Override
    protected int R_id__buttonDialog2ButtonLeft() {
        return R.id.buttonDialog2ButtonLeft;
    }
    @Override
    protected int R_id__relativeLayoutDialogMessage() {
        return R.id.relativeLayoutDialogMessage;
    }
    @Override
    protected Class getActivityClass__WebViewActivity() {
        return _WebViewActivity.class;
    }
    @Override
    protected int R_layout__layout_common_custom_titlebar() {
        return R.layout.layout_common_custom_titlebar;
    }
    @Override
    protected Class getActivityClass__SettingVersionInfoActivity() {
        return _SettingVersionInfoActivity.class;
    }
    @Override
    protected int R_id__buttonDialog2ButtonRight() {
        return R.id.buttonDialog2ButtonRight;
    }
    @Override
    protected int R_string__html_new_version_message() {
        return R.string.html_new_version_message;
    }
    @Override
    protected int R_id__TextViewTitle() {
        return R.id.TextViewTitle;
    }
    /**
     * The delete setting alert title and message ids are also returned by _BootActivity, so both
     * wrappers point at the same two resources.
     */
    @Override
    protected int R_string__delete_setting_alert_title() {
        return R.string.delete_setting_alert_title;
    }
    @Override
    protected int R_id__RelativeLayoutSettingReset() {
        return R.id.RelativeLayoutSettingReset;
    }
    /**
     * Animation hooks return R.anim ids. A missing resource makes the R reference a compile error
     * rather than a run-time failure.
     */
    @Override
    protected int R_anime__screen_zoom_exit() {
        return R.anim.screen_zoom_exit;
    }
    @Override
    protected int R_anime__screen_zoom_enter() {
        return R.anim.screen_zoom_enter;
    }
    @Override
    protected int R_anime__screen_fade_out() {
        return R.anim.screen_fade_out;
    }
    @Override
    protected int R_anime__screen_fade_in() {
        return R.anim.screen_fade_in;
    }
    @Override
    protected int R_id__frameLayoutTextViewBase() {
        return R.id.frameLayoutTextViewBase;
    }
    @Override
    protected int R_string__download() {
        return R.string.download;
    }
    @Override
    protected Class getActivityClass__SettingSelectCategoryActivity() {
        return _SettingSelectCategoryActivity.class;
    }
    @Override
    protected int R_string__setting_select_product() {
        return R.string.setting_select_product;
    }
    @Override
    protected int R_string__html_new_version_title() {
        return R.string.html_new_version_title;
    }
    @Override
    protected int R_id__radioGroupSettingDemoMode() {
        return R.id.radioGroupSettingDemoMode;
    }
    @Override
    protected int R_id__textViewDialog1Title() {
        return R.id.textViewDialog1Title;
    }
    @Override
    protected int R_id__textViewDialog3Title() {
        return R.id.textViewDialog3Title;
    }
    @Override
    protected int R_layout__layout_dialog_2button() {
        return R.layout.layout_dialog_2button;
    }
    @Override
    protected int R_id__textViewDialog2Title() {
        return R.id.textViewDialog2Title;
    }
    @Override
    protected int R_id__buttonDialog1Button() {
        return R.id.buttonDialog1Button;
    }
    /**
     * layout_setting is the only layout hook not shared with the boot and download wrappers. The
     * title bar and dialog layout hooks return the same constants in all three.
     */
    @Override
    protected int R_layout__layout_setting() {
        return R.layout.layout_setting;
    }
    @Override
    protected int R_id__textViewDialog1Message() {
        return R.id.textViewDialog1Message;
    }
    @Override
    protected int R_string__delete_setting_alert_message() {
        return R.string.delete_setting_alert_message;
    }
    @Override
    protected int R_string__html_first_file_title() {
        return R.string.html_first_file_title;
    }
    @Override
    protected int R_layout__layout_dialog_3button() {
        return R.layout.layout_dialog_3button;
    }
    @Override
    protected int R_id__ImageButtonSettingShowVersion() {
        return R.id.ImageButtonSettingShowVersion;
    }
    @Override
    protected int R_layout__layout_dialog_1button() {
        return R.layout.layout_dialog_1button;
    }
    @Override
    protected int R_id__buttonDialog3ButtonTop() {
        return R.id.buttonDialog3ButtonTop;
    }
    @Override
    protected Class getActivityClass__SettingVersionNoticeActivity() {
        return _SettingVersionNoticeActivity.class;
    }
    @Override
    protected Class getActivityClass__BootActivity() {
        return _BootActivity.class;
    }
    /**
     * The time and charge caution messages are also returned by _DownloadActivity. Each has its
     * own hook, so either can be repointed without affecting the other.
     */
    @Override
    protected int R_string__time_caution_message() {
        return R.string.time_caution_message;
    }
    @Override
    protected int R_id__textViewDialog2Message() {
        return R.id.textViewDialog2Message;
    }
    @Override
    protected Class getActivityClass__SettingDetailActivity() {
        return _SettingDetailActivity.class;
    }
    @Override
    protected int R_string__setting_select_region() {
        return R.string.setting_select_region;
    }
    @Override
    protected int R_id__relativeLayoutDialogTitle() {
        return R.id.relativeLayoutDialogTitle;
    }
    @Override
    protected int R_string__charge_caution_message() {
        return R.string.charge_caution_message;
    }
    @Override
    protected int R_anime__screen_slide_in_left() {
        return R.anim.screen_slide_in_left;
    }
    @Override
    protected int R_anime__screen_slide_in_right() {
        return R.anim.screen_slide_in_right;
    }
    @Override
    protected int R_anime__screen_slide_in_top() {
        return R.anim.screen_slide_in_top;
    }
    /**
     * Class literals are checked by the compiler, so renaming or removing a target class breaks
     * the build here instead of failing when the screen is opened.
     */
    @Override
    protected Class getActivityClass__SettingSelectRegionActivity() {
        return _SettingSelectRegionActivity.class;
    }

}
