/*
 * Supplies the boot screen logic inherited from BootActivity with the concrete resource ids and
 * classes it works with. Each method is an override whose one-line body returns one of two things:
 * an R constant for a string, view id, layout or animation, or a Class object for an
 * underscore-prefixed class. Since calls are dispatched virtually, any superclass code that
 * invokes one of these hooks receives the value chosen here. The class holds no fields, so the
 * hooks keep no state, need no call order and return the same value on every call.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.boot.BootActivity;

/**
 * description : _BootActivity(Wrapper)
 */
public class _BootActivity extends BootActivity {

    /**
     * Activity hooks hand back a Class, not an instance. On Android an Intent can name the
     * component to start by its Class, and the platform creates the object, so this value carries
     * no state of its own.
     */
    @Override
    protected Class getActivityClass__SettingSelectProductActivity() {
        return _SettingSelectProductActivity.class;
    }
    /**
     * String hooks return a resource id, not text. The text is looked up when the caller resolves
     * the id, for example with getString, so it follows the locale in effect at that moment.
     */
    @Override
    protected int R_string__cancel() {
        return R.string.cancel;
    }
    @Override
    protected Class getActivityClass__SettingActivity() {
        return _SettingActivity.class;
    }
    /**
     * View id hooks only locate a view inside whatever layout is current. findViewById with an id
     * absent from that layout returns null rather than failing here.
     */
    @Override
    protected int R_id__buttonDialog3ButtonMiddle() {
        return R.id.buttonDialog3ButtonMiddle;
    }
    @Override
    protected int R_string__connect() {
        return R.string.connect;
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
    /**
     * Animation hooks return ids from R.anim. As with every hook in this class, the body performs
     * no check, so a missing resource shows up as a compile error on this line.
     */
    @Override
    protected int R_anime__screen_slide_out_right() {
        return R.anim.screen_slide_out_right;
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
    protected int R_string__opening_html_download_message() {
        return R.string.opening_html_download_message;
    }
    @Override
    protected int R_anime__screen_slide_in_bottom() {
        return R.anim.screen_slide_in_bottom;
    }
    @Override
    protected int R_id__textViewDialog3Message() {
        return R.id.textViewDialog3Message;
    }
    @Override
    protected int R_anime__screen_slide_out_left() {
        return R.anim.screen_slide_out_left;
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
    protected int R_string__download_error_title() {
        return R.string.download_error_title;
    }
    @Override
    protected Class getActivityClass__WebViewActivity() {
        return _WebViewActivity.class;
    }
    /**
     * This title bar layout hook, like the three dialog layout hooks, returns the same constant in
     * each of _BootActivity, _DownloadActivity and _SettingActivity, whereas layout_boot further
     * down is returned only by this class.
     */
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
    @Override
    protected int R_string__delete_setting_alert_title() {
        return R.string.delete_setting_alert_title;
    }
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
    protected int R_id__textViewDialog2Message() {
        return R.id.textViewDialog2Message;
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
    protected int R_string__language() {
        return R.string.language;
    }
    /**
     * Dialog ids are numbered 1, 2 and 3, like the layout_dialog_1button, 2button and 3button
     * layouts. Each id has its own hook, so renaming one means editing it in every wrapper that
     * returns it.
     */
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
    /**
     * Unlike the shared dialog and title bar layouts, layout_boot appears only in this wrapper, so
     * changing this hook affects neither _DownloadActivity nor _SettingActivity.
     */
    @Override
    protected int R_layout__layout_boot() {
        return R.layout.layout_boot;
    }
    @Override
    protected int R_id__buttonDialog1Button() {
        return R.id.buttonDialog1Button;
    }
    @Override
    protected int R_string__network_error_title() {
        return R.string.network_error_title;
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
    protected int R_string__communication_error_message() {
        return R.string.communication_error_message;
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
    protected int R_id__linearLayout_opening_progress() {
        return R.id.linearLayout_opening_progress;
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
    protected int R_layout__layout_dialog_3button() {
        return R.layout.layout_dialog_3button;
    }
    @Override
    protected int R_anime__screen_slide_in_top() {
        return R.anim.screen_slide_in_top;
    }
    @Override
    protected int R_layout__layout_dialog_1button() {
        return R.layout.layout_dialog_1button;
    }
    @Override
    protected Class getActivityClass__SettingVersionNoticeActivity() {
        return _SettingVersionNoticeActivity.class;
    }
    /**
     * Returns this very class rather than BootActivity, so a request for the boot activity class
     * resolves to the wrapper carrying all the values above.
     */
    @Override
    protected Class getActivityClass__BootActivity() {
        return _BootActivity.class;
    }
    @Override
    protected int R_string__wifi_error_message() {
        return R.string.wifi_error_message;
    }
    @Override
    protected Class getActivityClass__SettingDetailActivity() {
        return _SettingDetailActivity.class;
    }
    @Override
    protected int R_string__opening_detect_product_title() {
        return R.string.opening_detect_product_title;
    }
    @Override
    protected int R_id__buttonDialog3ButtonTop() {
        return R.id.buttonDialog3ButtonTop;
    }
    /**
     * The two xml error messages are distinct resources with distinct hooks, and neither hook
     * falls back to the other.
     */
    @Override
    protected int R_string__download_xml_error_message1() {
        return R.string.download_xml_error_message1;
    }
    @Override
    protected int R_string__download_xml_error_message2() {
        return R.string.download_xml_error_message2;
    }
    /**
     * Class literals such as this one are checked by the compiler, so renaming or removing a
     * target class breaks the build here instead of failing when the screen is opened.
     */
    @Override
    protected Class getActivityClass__SettingSelectRegionActivity() {
        return _SettingSelectRegionActivity.class;
    }

}
