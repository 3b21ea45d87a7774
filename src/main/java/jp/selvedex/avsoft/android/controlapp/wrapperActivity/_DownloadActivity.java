/*
 * Supplies DownloadActivity with the resource ids and classes that its inherited download screen
 * logic asks for. Every method overrides a superclass hook and returns a fixed value: either an R
 * constant for a string, view id, layout or animation, or a Class object for an
 * underscore-prefixed class. Virtual dispatch routes each hook call made in superclass code to
 * these bodies. No fields are kept, so the values do not depend on call order and are the same on
 * every call.
 */
package jp.selvedex.avsoft.android.controlapp.wrapperActivity;

import jp.selvedex.avsoft.android.controlapp.download.DownloadActivity;

/**
 * description : _DownloadActivity(Wrapper)
 */
public class _DownloadActivity extends DownloadActivity {

    /**
     * The class hooks here return the same classes as those in _BootActivity and _SettingActivity,
     * so all three wrappers point each shared screen at the same target.
     */
    @Override
    protected Class getActivityClass__SettingSelectProductActivity() {
        return _SettingSelectProductActivity.class;
    }
    @Override
    protected int R_string__cancel() {
        return R.string.cancel;
    }
    @Override
    protected Class getActivityClass__SettingActivity() {
        return _SettingActivity.class;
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
    /**
     * textView1, linearLayout2, RelativeLayout and LinearTopLeft are ids returned by neither
     * _BootActivity nor _SettingActivity. They resolve only within a layout that contains them,
     * and findViewById returns null for them elsewhere.
     */
    @Override
    protected int R_id__textView1() {
        return R.id.textView1;
    }
    @Override
    protected int R_id__buttonDialog3ButtonBottom() {
        return R.id.buttonDialog3ButtonBottom;
    }
    /**
     * Returns this very class rather than DownloadActivity, so asking for the download activity
     * class yields the wrapper carrying these overrides.
     */
    @Override
    protected Class getActivityClass__DownloadActivity() {
        return _DownloadActivity.class;
    }
    @Override
    protected int R_anime__screen_slide_out_right() {
        return R.anim.screen_slide_out_right;
    }
    @Override
    protected int R_id__ImageLeftCover() {
        return R.id.ImageLeftCover;
    }
    @Override
    protected int R_anime__screen_slide_in_bottom() {
        return R.anim.screen_slide_in_bottom;
    }
    /**
     * The cancel button id is returned by neither _BootActivity nor _SettingActivity, while the
     * title bar id BtnTopBarLeft above is returned by all three wrappers.
     */
    @Override
    protected int R_id__ImageButtonDownloadCancel() {
        return R.id.ImageButtonDownloadCancel;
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
    protected int R_id__TextViewTitle() {
        return R.id.TextViewTitle;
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
    /**
     * String hooks return resource ids, not text. The text is resolved by the caller, for example
     * with getString, and follows the locale in effect at that time.
     */
    @Override
    protected int R_string__download() {
        return R.string.download;
    }
    @Override
    protected int R_string__download_error_message() {
        return R.string.download_error_message;
    }
    @Override
    protected int R_id__textViewDialog1Title() {
        return R.id.textViewDialog1Title;
    }
    @Override
    protected int R_string__network_error_message() {
        return R.string.network_error_message;
    }
    @Override
    protected Class getActivityClass__SettingSelectCategoryActivity() {
        return _SettingSelectCategoryActivity.class;
    }
    @Override
    protected int R_id__buttonDialog1Button() {
        return R.id.buttonDialog1Button;
    }
    /**
     * layout_download is the one layout hook not shared with the boot and setting wrappers. The
     * title bar and dialog layout hooks return the same constants in all three.
     */
    @Override
    protected int R_layout__layout_download() {
        return R.layout.layout_download;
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
    protected int R_id__progressBarDownlaodProgress() {
        return R.id.progressBarDownlaodProgress;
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
    @Override
    protected int R_id__textViewDialog2Message() {
        return R.id.textViewDialog2Message;
    }
    @Override
    protected int R_string__download_error_title() {
        return R.string.download_error_title;
    }
    @Override
    protected Class getActivityClass__SettingDetailActivity() {
        return _SettingDetailActivity.class;
    }
    @Override
    protected int R_id__textViewDialog3Title() {
        return R.id.textViewDialog3Title;
    }
    /**
     * Each error message has its own hook, so the download, network and server messages can be
     * repointed independently without touching the others.
     */
    @Override
    protected int R_string__download_server_error_message() {
        return R.string.download_server_error_message;
    }
    @Override
    protected int R_id__relativeLayoutDialogTitle() {
        return R.id.relativeLayoutDialogTitle;
    }
    @Override
    protected int R_id__textViewDialog3Message() {
        return R.id.textViewDialog3Message;
    }
    @Override
    protected int R_string__html_new_version_message() {
        return R.string.html_new_version_message;
    }
    @Override
    protected int R_id__textViewDialog2Title() {
        return R.id.textViewDialog2Title;
    }
    /**
     * use_current_version and redownload are returned only by this wrapper among the three.
     * html_new_version_title and html_new_version_message, by contrast, are shared with
     * _BootActivity and _SettingActivity.
     */
    @Override
    protected int R_string__use_current_version() {
        return R.string.use_current_version;
    }
    @Override
    protected int R_string__html_new_version_title() {
        return R.string.html_new_version_title;
    }
    @Override
    protected int R_id__RelativeLayout() {
        return R.id.RelativeLayout;
    }
    @Override
    protected int R_string__charge_caution_message() {
        return R.string.charge_caution_message;
    }
    @Override
    protected int R_id__textViewDialog1Message() {
        return R.id.textViewDialog1Message;
    }
    @Override
    protected int R_id__LinearTopLeft() {
        return R.id.LinearTopLeft;
    }
    /**
     * Animation hooks return R.anim ids. A missing resource makes the R reference fail to compile
     * rather than fail at run time.
     */
    @Override
    protected int R_anime__screen_slide_in_left() {
        return R.anim.screen_slide_in_left;
    }
    @Override
    protected int R_string__redownload() {
        return R.string.redownload;
    }
    @Override
    protected int R_id__linearLayout2() {
        return R.id.linearLayout2;
    }
    @Override
    protected int R_string__network_error_title() {
        return R.string.network_error_title;
    }
    @Override
    protected int R_anime__screen_slide_in_right() {
        return R.anim.screen_slide_in_right;
    }
    @Override
    protected int R_anime__screen_slide_in_top() {
        return R.anim.screen_slide_in_top;
    }
    @Override
    protected int R_layout__layout_dialog_2button() {
        return R.layout.layout_dialog_2button;
    }
    @Override
    protected int R_string__time_caution_message() {
        return R.string.time_caution_message;
    }
    /**
     * Class literals are checked by the compiler, so renaming or removing a target class breaks
     * the build on this line rather than when the screen is opened.
     */
    @Override
    protected Class getActivityClass__SettingSelectRegionActivity() {
        return _SettingSelectRegionActivity.class;
    }

}
