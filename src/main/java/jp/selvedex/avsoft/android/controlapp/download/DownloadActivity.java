/*
 * Abstract Android download screen that checks whether the shared "basic" HTML and the selected
 * category's HTML must be fetched, downloads them and installs them. checkDownloadNeeded compares
 * stored versions and HTML directories with the versions the server reported, and queues a
 * DownloadActionInfo per needed kind through addDownloadAction. startDownloads hands the queue to
 * DownloadController, which reports back through the public Notify*_FromOtherClass methods that
 * the actions name by reflection. When every queued kind has finished, onTypeFinished either shows
 * an error dialog or moves each DOWNLOAD tree into HTML and updates version fields in
 * MemoryController, then proceedByHtmlStatus picks the next screen. Shared state is changed in
 * synchronized methods and views are touched through the Handler, so callbacks may arrive off the
 * UI thread. Subclasses supply every resource id through the abstract R_* methods.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eHtmlVersionStatus;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController.eDownloadResult;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * ダウンロード画面(抽象クラス)
 * @note リソースIDはサブクラスで抽象メソッドを実装して指定する.
 */
public abstract class DownloadActivity extends BaseActivity {
    /**
     * Shared singleton holding the selected category, server info and installed versions; read
     * throughout and written by onTypeFinished. Set in onCreate and nulled in onDestroy.
     */
    private MemoryController memoryController = null;
    private DownloadController downloadController = null;
    /**
     * Created on the UI thread in onCreate, so runnables posted from download callbacks run on
     * that thread and may touch views and dialogs.
     */
    private Handler handler;
    //ダウンロードアクションリスト
    private ArrayList pendingActions = null;
    
    //ダウンロード状態情報
    private class DownloadStatus {
        /**
         * Must equal the actionId of the queued DownloadActionInfo; every lookup below matches
         * status entries by this value.
         */
        public int kind;                        //DownloadActionInfoのactionIdと同じ値を格納
        /**
         * Starts at -1 in startDownloads and means the size is not known yet; while any entry is
         * negative the progress bar stays at 0 of 100.
         */
        public int totalSize;                   //ファイルサイズ情報
        /**
         * Last byte count reported for this kind; it overwrites the previous value instead of
         * adding to it.
         */
        public int downloadedSize;              //ダウンロード済みサイズ情報
        /**
         * Starts as DOWNLOAD_NOT_EXECUTE; onTypeFinished moves only entries whose result is
         * DOWNLOAD_SUCCESS into HTML.
         */
        public eDownloadResult result;          //ダウンロード処理完了時の結果情報
    }
    //ダウンロード状態リスト
    ArrayList downloadStatuses = null;
    //完了済みダウンロードタイプ
    private HashSet completedKinds = null;
    //ダウンロード完了処理済みダウンロードタイプ
    private HashSet finishedKinds = null;
    //失敗結果
    private ArrayList failureResults = null;
    //初期のHTML版Status
    private eHtmlVersionStatus initialHtmlStatus;

    /**
     * Used both as the actionId of the base HTML download and as a switch label, so it has to stay
     * a compile-time constant distinct from downloadKindCategory.
     */
    private final int downloadKindBase = 0;
    /**
     * Action and status kind for the selected category's HTML download.
     */
    private final int downloadKindCategory = 1;

    //エラーダイアログの種類
    private final int dialogKindDownloadError = 0;
    /**
     * Dialog kinds are passed to customDialog.show as the dialog id and read back through
     * getDialogId in onClick, so all four values must stay distinct.
     */
    private final int dialogKindNetworkError = 1;
    /**
     * Shown when base info or category data is incomplete, or when a needed download has no file
     * name; its OK button leads to settings.
     */
    private final int dialogKindServerError = 2;
    /**
     * Used both for the first-download notice and for the new-version notice; showDownloadDialog
     * chooses the text from the current HTML status.
     */
    private final int dialogKindVersionUp = 3;

    //ビュー
    private LinearLayout contentLayout;
    /**
     * Overlay around the progress bar; it is hidden once every queued kind reports completion.
     */
    RelativeLayout progressOverlay;
    /**
     * Its max and progress are reset in checkDownloadNeeded and then driven by the runnable posted
     * in setDownloadedSize.
     */
    ProgressBar progressBar;
    private TextView statusText;
    private ImageButton cancelButton;

    /**
     * The R_* accessors let a subclass supply its own generated resource ids; this class never
     * reads an R class directly.
     */
    abstract protected int R_layout__layout_download();
    abstract protected int R_id__LinearTopLeft();
    abstract protected int R_id__linearLayout2();
    abstract protected int R_id__textView1();

    /**
     * Overlay container that holds the progress bar.
     */
    abstract protected int R_id__RelativeLayout();//オーバーレイ
    abstract protected int R_id__progressBarDownlaodProgress();

    /**
     * The cancel button gets this activity as its click listener, so presses arrive in onClick.
     */
    abstract protected int R_id__ImageButtonDownloadCancel();
    abstract protected int R_string__cancel();
    /**
     * Title text for the custom title bar set in onCreate.
     */
    abstract protected int R_string__download();//タイトル
    abstract protected int R_string__download_error_title();
    abstract protected int R_string__download_error_message();
    /**
     * Appended to the download error message only for the no-server-selected dialog.
     */
    abstract protected int R_string__download_server_error_message();
    abstract protected int R_string__network_error_title();
    abstract protected int R_string__network_error_message();
    /**
     * Label of the positive button in the three-button network error dialog.
     */
    abstract protected int R_string__retry();
    abstract protected int R_string__use_current_version();
    abstract protected int R_string__redownload();

    /**
     * First-download notice: this title plus the time and charge caution messages joined by a
     * newline.
     */
    abstract protected int R_string__html_first_file_title();
    abstract protected int R_string__time_caution_message();
    abstract protected int R_string__charge_caution_message();

    /**
     * Title and message for the dialog offered when a newer HTML version exists.
     */
    abstract protected int R_string__html_new_version_title();
    abstract protected int R_string__html_new_version_message();

    /**
     * Final so subclasses can't change the order: requestWindowFeature must run before
     * setContentView, and setFeatureInt with the custom title layout only after it, or Android
     * rejects the custom title.
     */
    @Override
    protected final void setupTitleBarRes(int contentRes, int titleRes) {
        //タイトルバーの設定．setContentView前に呼ぶ.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//カスタムタイトルを使うよ
        // The content view has to exist before setFeatureInt and the findViewById lookups below.
        setContentView(contentRes);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R_layout__layout_common_custom_titlebar());
        getTitleView().setText(titleRes);

        //左上
        ViewGroup topleftLayout = (ViewGroup) findViewById(R_id__LinearTopLeft());
        // INVISIBLE keeps the top-left area's space in the title bar but shows nothing there on
        // this screen.
        topleftLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Views and the collections must be set up before checkDownloadNeeded runs at the end, because
     * it resets progressBar and clears pendingActions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //シングルインスタンス取得
        memoryController = MemoryController.getInstance();
        downloadController = DownloadController.getInstance();

        setupTitleBarRes(R_layout__layout_download(), R_string__download());
        
        //描画イメージ取得
        contentLayout = (LinearLayout) findViewById(R_id__linearLayout2());
        // Content stays hidden until startDownloads shows it, so a screen that needs no download
        // never shows it.
        contentLayout.setVisibility(View.INVISIBLE);
        //レイアウト描画後にビュー群非表示とすると、レイアウト調整がものすごい時間かかってゆっくりと表示されてみえるのでここで処理する
        statusText = (TextView) findViewById(R_id__textView1());
        statusText.setVisibility(View.INVISIBLE);
        progressOverlay = (RelativeLayout) findViewById(R_id__RelativeLayout());
        // The overlay and bar start visible so progress shows as soon as a download begins;
        // markKindComplete hides the overlay later.
        progressOverlay.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar ) findViewById(R_id__progressBarDownlaodProgress());
        progressBar.setVisibility(View.VISIBLE);
        
        cancelButton = (ImageButton) findViewById(R_id__ImageButtonDownloadCancel());
        // Clicks from this button and from the custom dialog's buttons all go to onClick, which
        // tells them apart by comparing views.
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.VISIBLE);
        
        //ハンドラ
        handler = new Handler();
        
        //配列系初期化
        pendingActions = new ArrayList();
        downloadStatuses = new ArrayList();
        completedKinds = new HashSet();
        finishedKinds = new HashSet();
        // Fresh, empty collections; startDownloads clears them again before every attempt, so
        // retries begin from zero.
        failureResults = new ArrayList();

        //呼び出し時のHTML版Status
        initialHtmlStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
        
        //実行
        checkDownloadNeeded();
    }

    /**
     * Stopping the controller first ends the download before the references its callbacks use are
     * cleared below.
     */
    @Override
    protected void onDestroy() {
        downloadController.stopZipDownload();

        pendingActions = null;
        downloadStatuses = null;
        completedKinds = null;
        finishedKinds = null;
        failureResults = null;

        downloadController = null;
        memoryController = null;
        handler = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it never reaches the default handling that
        // would finish the activity.
        boolean ret = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // ダイアログ表示中以外の場合.
            if ((customDialog.getDialog() == null) || !customDialog.getDialog().isShowing()){
                cancelDownloadAndLeave();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Dialog buttons are identified by comparing the clicked view with the dialog's positive,
     * neutral and negative buttons; a click that matches none leaves all three flags false.
     */
    @Override
    public void onClick(View v) {
        // ダウンロードダイアログ押下処理.
        // リトライ, 今のバージョンを利用、キャンセル, OK.
        if (v == cancelButton) {//キャンセルボタン
            cancelDownloadAndLeave();
        } else if (customDialog.getDialog() != null && customDialog.getDialog().isShowing()) {
            boolean positiveButton = false;
            boolean neutralButton = false;
            boolean negativeButton = false;
            // The dialog id is read before dismiss so the switch below still knows which dialog
            // was answered.
            int dialogKind = customDialog.getDialogId();
            if (v == customDialog.getPositiveButton()) {
                positiveButton = true;
            } else if (v == customDialog.getNeutralButton()) {
                neutralButton = true;
            } else if (v == customDialog.getNegativeButton()) {
                negativeButton = true;
            }

            // Dismissed before any branch runs, because several branches call checkDownloadNeeded
            // or showDownloadDialog, which may open a new dialog.
            customDialog.dismiss();

            switch (dialogKind) {
            // Shown when no server URL is selected, so its OK returns to settings with server
            // selection stacked on top.
            case dialogKindDownloadError: {
                // Download Dialog
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_SERVER);
                break;
            }
            // The status is read again here rather than taken from initialHtmlStatus, because a
            // download may have changed it since the screen opened.
            case dialogKindVersionUp: {
                // バージョンアップ版がある場合, 再ダウンロードしなければメイン画面へ.
                // 初回ダウンロードの場合, 再ダウンロードしなければ設定画面へ.
                eHtmlVersionStatus currentHtmlVersionStatus = memoryController
                        .getHtmlVersionStatus(memoryController.selectedCategory);

                switch (currentHtmlVersionStatus) {
                // The first-download notice has two buttons, redownload (positive) and cancel;
                // cancelling with no HTML installed leads to settings.
                case HTML_STATUS_NEED_FIRST_DOWNLOAD: {
                    // The positive (left) button is the re-download path for this dialog; any other
                    // button leaves without downloading.
                    if (positiveButton) {
                        // 初回DLニーズ. リトライの場合.
                        checkDownloadNeeded();
                    } else {
                        showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                    }
                    break;
                }
                // Declining the new version still has a usable installed version, so
                // proceedByHtmlStatus leads to the control screen.
                case HTML_STATUS_POSSIBLE_VERSION_UP: {
                    if (positiveButton) {
                        // リトライの場合.
                        checkDownloadNeeded();
                    } else {
                        // それ以外はメイン画面へ.
                        proceedByHtmlStatus();
                    }
                    break;
                }
                default: {
                    // With any other status there is nothing usable to show, so the user goes back
                    // to settings.
                    showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                    break;
                }
                }
                break;
            }
            // The button mapping must match the layout showDownloadDialog chose, so the same
            // initial-and-current POSSIBLE_VERSION_UP test decides between three and two buttons.
            case dialogKindNetworkError: {
                // ネットワークエラー.
                eHtmlVersionStatus currentStatus = memoryController
                        .getHtmlVersionStatus(memoryController.selectedCategory);

                // Example: the screen opened with an installed version and a newer one on the
                // server, and the download failed; the neutral button keeps the installed HTML.
                if ((eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP == initialHtmlStatus)
                        && (eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP == currentStatus)) {
                    // 新バージョンでオンライン利用する場合. リトライ、今のバージョン利用する、キャンセルの3つ.
                    if (positiveButton) {
                        checkDownloadNeeded();
                    } else if (neutralButton) {
                        // 今のバージョン利用する=OK
                        proceedByHtmlStatus();
                    } else {
                        showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                    }
                } else {
                    // new, packageバージョンの場合, キャンセル、再ダウンロードの2つ.
                    if (positiveButton) {
                        // 再ダウンロードの場合.
                        checkDownloadNeeded();
                    } else {
                        // In the two-button layout, any button other than redownload leads to
                        // settings.
                        showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                    }
                }
                break;
            }
            // The server error dialog has only OK, so every click leads to settings.
            case dialogKindServerError: {
                // サーバーエラー. OKボタンのみ.
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                break;
            }
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * ダウンロード完了処理. 失敗があればエラー表示、全て成功ならHTMLを入れ替える.
     */
    private synchronized void onTypeFinished(final int kind, eDownloadResult result) {
        finishedKinds.add(kind);
        if (eDownloadResult.DOWNLOAD_SUCCESS != result) {
            failureResults.add(result);
        }
        
        // Every status with this kind gets the result, which the install loop below reads.
        for (int idx = 0; idx < downloadStatuses.size(); idx++){
            DownloadStatus iter = (DownloadStatus )downloadStatuses.get(idx);
            if (kind == iter.kind) {
                iter.result = result;
            }
        }

        // 全てのダウンロード完了したか確認.
        if (finishedKinds.size() >= downloadStatuses.size()) {
            // A single failed kind is enough for an error dialog; nothing is installed, even for
            // kinds that succeeded.
            if (failureResults.size() > 0) {
                // Dialogs have to be shown on the UI thread, so the call is posted to the handler
                // created in onCreate.
                handler.post(new Runnable() {
                    public void run() {
                        showDownloadDialog(dialogKindNetworkError);
                    }
                });
            } else {
                for (int idx = 0; idx < downloadStatuses.size(); idx++){
                    DownloadStatus downStatus = (DownloadStatus )downloadStatuses.get(idx);
                    // 正常終了
                    if (eDownloadResult.DOWNLOAD_SUCCESS != downStatus.result) {
                        continue;
                    }

                    // 一時ディレクトリをHTMLディレクトリへ移動.
                    switch (downStatus.kind) {
                    case downloadKindBase: {
                        // The finish callback already turns a success with no DOWNLOAD/basic into
                        // DOWNLOAD_ERROR_DATA; this check also guards the move itself.
                        if (FileManager.getInstance().isDirectory("DOWNLOAD/basic")) {
                            // 既存のHTMLを削除.
                            if (FileManager.getInstance().isDirectory("HTML/basic")) {
                                // The old tree is deleted and the version set to -1 before the
                                // move, so if the move fails checkDownloadNeeded later sees
                                // htmlVersion < 0 and downloads again.
                                FileManager.getInstance().deleteDirectory("HTML/basic");
                                
                                memoryController.htmlVersion = -1;
                                memoryController.noticePath = null;
                            }
                            
                            //リネーム
                            boolean moveRet = FileManager.getInstance().moveFile("basic", "DOWNLOAD", "HTML");
                            if (moveRet && FileManager.getInstance().isDirectory("HTML/basic")) {
                                // The server-reported version is recorded only after the new tree
                                // is in place, so htmlVersion matches the installed files.
                                memoryController.htmlVersion = memoryController.baseInfo.baseHtml.version;
                                
                                memoryController.noticePath = null;
                                if (memoryController.baseInfo.baseHtml.path != null) {
                                    // noticePath is taken from the base HTML path only when that
                                    // path is non-null; otherwise it stays null.
                                    memoryController.noticePath = new String(memoryController.baseInfo.baseHtml.path);
                                }
                            }
                        }
                        break;
                    }
                    case downloadKindCategory: {
                        // The category is looked up again by selectedCategory; if it is missing,
                        // this kind's downloaded tree is left in DOWNLOAD.
                        DeviceCategoryStatus categoryStatus = memoryController
                                .findCategoryStatus(memoryController.selectedCategory);
                        if (null != categoryStatus) {
                            String tmpPath = "DOWNLOAD/" + categoryStatus.htmlDirectoryName;
                            String curPath = "HTML/" + categoryStatus.htmlDirectoryName;

                            if (FileManager.getInstance().isDirectory(tmpPath)) {
                                // 既存のHTMLを削除.
                                if (FileManager.getInstance().isDirectory(curPath)) {
                                    // Same order as for the base HTML: delete, then set curVersion
                                    // to -1, so a failed move makes the next check request the
                                    // download again.
                                    FileManager.getInstance().deleteDirectory(curPath);
                                    
                                    categoryStatus.curVersion = -1;
                                }
                                
                                //リネーム
                                boolean moveRet = FileManager.getInstance().moveFile(categoryStatus.htmlDirectoryName, "DOWNLOAD", "HTML");
                                if (moveRet && FileManager.getInstance().isDirectory(curPath)) {
                                    // After a successful move the category is at newVersion, so
                                    // the next check finds curVersion equal to newVersion and
                                    // queues nothing.
                                    categoryStatus.curVersion = categoryStatus.newVersion;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                    }
                }
                // Set after the install loop whether or not each move succeeded.
                memoryController.needsRefresh = true;
                
                // Posted so the next screen or dialog is opened on the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        proceedByHtmlStatus();
                    }
                });
            }
        }

    }

    /**
     * POSSIBLE_VERSION_UP and LATEST_VERSION both mean usable HTML is installed, so they lead to
     * the control screen; every other status goes to the version-up dialog, which shows nothing
     * for statuses other than first-download and possible-version-up.
     */
    final void proceedByHtmlStatus() {
        eHtmlVersionStatus currentHtmlVersionStatus = memoryController
                .getHtmlVersionStatus(memoryController.selectedCategory);

        switch (currentHtmlVersionStatus) {
        case HTML_STATUS_POSSIBLE_VERSION_UP:
        case HTML_STATUS_LATEST_VERSION: {
            showScreen(Common.eScreenState.SCREEN_STATE_CONTROL);
            break;
        }
        default: {
            showDownloadDialog(dialogKindVersionUp);
            break;
        }
        }
    }

    /**
     * ダウンロードが必要か確認して、必要なら実行する.
     */
    private void checkDownloadNeeded() {
        // Resets the bar so a retry doesn't start from the last attempt's values.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        
        DeviceCategoryStatus categoryStatus = memoryController.findCategoryStatus(memoryController.selectedCategory);
        boolean execError = false;
        // Without a selected server no download URL can be built, since each action's URL is the
        // server URL plus a file name.
        if (null == memoryController.getSelectedServerUrl()) {
            //地域未選択
            showDownloadDialog(dialogKindDownloadError);
            return;
        } else {
            // Missing base info or category data makes version comparison impossible, so the
            // server error dialog is shown and nothing is queued.
            if ((null == memoryController.baseInfo) || (null == categoryStatus) || (null == categoryStatus.htmlDirectoryName)) {
                execError = true;
            } else {
                
                
                //DLQを初期化
                pendingActions.clear();
                
                {
                    boolean isNeed = false;
                    // A negative installed version means no base HTML is installed; onTypeFinished
                    // sets -1 when it deletes the old tree.
                    if (memoryController.htmlVersion < 0) {
                        isNeed = true;
                    } else {
                        if (FileManager.getInstance().isDirectory("HTML/basic")) {
                            //共通HTMLが存在する
                            
                            if ((memoryController.baseInfo.baseHtml.version > 0) && (memoryController.htmlVersion != memoryController.baseInfo.baseHtml.version)) {
                                isNeed = true;
                            } else {
                                //取得したversin情報が不正、かつ現在のバージョン情報と一緒であるなら(バージョンがありえないからマイナス・バージョンはパッケージ版など)
                                //エラーなのかもしれないけど、そのまま進み続ける
                            }
                        } else {
                            // A recorded version without the HTML/basic directory still counts as
                            // missing, so it is downloaded again.
                            isNeed = true;
                        }
                    }
                    if (isNeed) {
                        boolean err = false;
                        // The name is the path appended to the server URL in addDownloadAction;
                        // without it there is nothing to fetch, and that counts as a server error.
                        if (null != memoryController.baseInfo.baseHtml.name) {
                            //ダウンロードアクションを設定
                            addDownloadAction(downloadKindBase);
                        } else {
                            err = true;//ここに入るのは異常だとおもう。
                        }
                        if (err) {
                            execError = true;
                        }
                    }
                }
                
                {
                    String curDir = ("HTML/" + categoryStatus.htmlDirectoryName);
                    boolean isNeed = false;
                    // Same rules as the base block, using curVersion, newVersion and
                    // HTML/<htmlDirectoryName>.
                    if (categoryStatus.curVersion < 0) {
                        isNeed = true;
                    } else {
                        if (FileManager.getInstance().isDirectory(curDir)) {
                            //HTMLが存在する
                            
                            if ((categoryStatus.newVersion > 0) && (categoryStatus.curVersion != categoryStatus.newVersion)) {
                                isNeed = true;
                            } else {
                                //取得したversin情報が不正、かつ現在のバージョン情報と一緒であるなら(バージョンがありえないからマイナス・バージョンはパッケージ版など)
                                //エラーなのかもしれないけど、そのまま進み続ける
                            }
                        } else {
                            isNeed = true;
                        }
                    }
                    if (isNeed) {
                        boolean err = false;
                        // newVersionName is the path appended to the server URL in
                        // addDownloadAction.
                        if (null != categoryStatus.newVersionName) {
                            //ダウンロードアクションを設定
                            addDownloadAction(downloadKindCategory);
                        } else {
                            err = true;//ここに入るのは異常だとおもう。
                        }
                        if (err) {
                            execError = true;
                        }
                    }
                }
                
            }
        }

        // The error dialog is checked first, so even when one kind was queued, an error in the
        // other stops the whole run.
        if (!execError) {
            if (pendingActions.size() > 0) {
                //ダウンロード実行
                startDownloads();
            } else {
                //ダウンロードすることなし
                proceedByHtmlStatus();
            }
        } else {
            //異常発生
            showDownloadDialog(dialogKindServerError);
        }
    }

    /**
     * Usable installed HTML lets the user continue to the control screen; otherwise the user goes
     * to settings.
     */
    private void cancelDownloadAndLeave() {
        // ダウンロードを中止する.
        downloadController.stopZipDownload();

        // Hides the download progress content as soon as the download is stopped.
        contentLayout.setVisibility(View.INVISIBLE);
        eHtmlVersionStatus currentStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
        switch (currentStatus) {
        case HTML_STATUS_POSSIBLE_VERSION_UP:
        case HTML_STATUS_LATEST_VERSION: {
            // 既存のHTMLがある場合は通常動作にまかせる.
            proceedByHtmlStatus();
            break;
        }
        default: {
            showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
            break;
        }
        }
    }

    /**
     * Builds one queued action. The controller gets the full URL (server URL + name), the
     * directory name under DOWNLOAD as description, this activity as target, and four Method
     * objects looked up on the runtime class. getMethod finds only public methods whose names and
     * parameter types (Integer, not int) match exactly, so the Notify methods must keep their
     * signatures. If a lookup throws, the action is not added and that kind is not downloaded.
     */
    private void addDownloadAction(int actionId) {
        DownloadActionInfo info = new DownloadActionInfo();
        
        String serverUrl = memoryController.getSelectedServerUrl();
        if (actionId == downloadKindBase) {
            Common.DebugLog.debug("Download", "Download Entry : Base HTML ver"
                    + memoryController.baseInfo.baseHtml.version);
            String url = memoryController.baseInfo.baseHtml.name;
            info.actionId = downloadKindBase;
            info.title = serverUrl + url;
            info.description = "basic";
            info.target = this;
            try {
                // The field names don't match the roles: handlerMethod reports total size,
                // startMethod reports downloaded size, endMethod reports completion and
                // errorMethod reports the final result.
                info.handlerMethod = getClass().getMethod("NotifyBaseHtmlTotalSize_FromOtherClass",
                        new Class[] { Integer.class });
                info.startMethod = getClass().getMethod("NotifyBaseHtmlDownloadedSize_FromOtherClass",
                        new Class[] { Integer.class });
                info.endMethod = getClass().getMethod(
                        "NotifyBaseHtmlDownloadComplete_FromOtherClass", new Class[] {});
                info.errorMethod = getClass().getMethod("NotifyBaseHtmlDownloadFinish_FromOtherClass",
                        new Class[] { eDownloadResult.class });

                // Added only after all four lookups succeed, so every queued action has complete
                // callbacks.
                pendingActions.add(info);
            } catch (Exception ex) {
                info.handlerMethod = null;
                info.startMethod = null;
                info.endMethod = null;
                info.errorMethod = null;
            }
        } else if (downloadKindCategory == actionId) {
            // Non-null here, because checkDownloadNeeded queues this kind only after checking the
            // category status.
            DeviceCategoryStatus category = memoryController.findCategoryStatus(memoryController.selectedCategory);

            Common.DebugLog.debug("Download", "Download Entry : Category HTML ver"
                    + category.newVersion);

            String urlStr = category.newVersionName;
            info.actionId = downloadKindCategory;
            info.title = serverUrl + urlStr;
            // The description is the category's directory name, which the finish callback and
            // onTypeFinished look for under DOWNLOAD and HTML.
            info.description = category.htmlDirectoryName;
            info.target = this;
            try {
                info.handlerMethod = getClass().getMethod("NotifyCategoryHtmlTotalSize_FromOtherClass",
                        new Class[] { Integer.class });
                info.startMethod = getClass().getMethod("NotifyCategoryHtmlDownloadedSize_FromOtherClass",
                        new Class[] { Integer.class });
                info.endMethod = getClass().getMethod(
                        "NotifyCategoryHtmlDownloadComplete_FromOtherClass", new Class[] {});
                info.errorMethod = getClass().getMethod("NotifyCategoryHtmlDownloadFinish_FromOtherClass",
                        new Class[] { eDownloadResult.class });

                pendingActions.add(info);
            } catch (Exception ex) {
                info.handlerMethod = null;
                info.startMethod = null;
                info.endMethod = null;
                info.errorMethod = null;
            }
        }
    }

    /**
     * ダウンロードを開始する.
     */
    private void startDownloads() {
        // ダウンロード開始.
        contentLayout.setVisibility(View.VISIBLE);
        // Progress content becomes visible only when something is actually being downloaded.
        statusText.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        
        //DownloadStatusを初期化
        downloadStatuses.clear();
        //完了済みタイプ・リスト
        completedKinds.clear();
        //ダウンロード完了処理済みタイプ・リスト
        finishedKinds.clear();
        //失敗結果
        failureResults.clear();;
        
        // One status per queued action, created before startZipDownload so any callback finds its
        // entry; callbacks for a kind with no entry change nothing.
        for (int idx = 0; idx < pendingActions.size(); idx++){
            DownloadActionInfo iter = (DownloadActionInfo )pendingActions.get(idx);
            DownloadStatus downStatus = new DownloadStatus();
            downStatus.kind = iter.actionId;
            downStatus.totalSize = -1;
            downStatus.downloadedSize = 0;
            downStatus.result = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
            
            downloadStatuses.add(downStatus);
        }

        // 処理開始
        downloadController.startZipDownload(pendingActions);
    }
    
    /**
     * downloadKindのトータルサイズを設定する.
     */
    private synchronized void setTotalSize(int downloadKind, int totalSize) {
        for (int idx = 0; idx < downloadStatuses.size(); idx++){
            DownloadStatus iter = (DownloadStatus )downloadStatuses.get(idx);
            if (downloadKind == iter.kind) {
                iter.totalSize = totalSize;
                break;
            }
        }
    }

    /**
     * スレッドセーフにダウンロードタイプの完了設定をする
     */
    private synchronized void markKindComplete(int downloadKind) {
        // プログレスバー等非表示へ変更
        completedKinds.add(downloadKind);
        // The overlay is hidden on the UI thread once every queued kind has reported completion.
        if (completedKinds.size() >= downloadStatuses.size()) {
            // 全てのダウンロード完了時に、プログレスバーを表示している部分を隠す.
            handler.post(new Runnable() {
                public void run() {
                    progressOverlay.setVisibility(View.INVISIBLE);
                }
            });
        }        
    }
    
    /**
     * スレッドセーフにダウンロード済みサイズを設定し、進捗表示を更新する.
     * @return ダウンロード完了=true, 未完了=false
     */
    private synchronized boolean setDownloadedSize(int downloadKind, int downlodedSize) {
        boolean ret = false;
        
        //各タイプごとの進捗状況を設定
        for (int idx = 0; idx < downloadStatuses.size(); idx++){
            DownloadStatus iter = (DownloadStatus )downloadStatuses.get(idx);
            if (downloadKind == iter.kind) {
                iter.downloadedSize = downlodedSize;
                // A total of -1 (still unknown) never counts as reached, even when bytes have
                // arrived.
                if ((iter.totalSize >= 0) && (iter.downloadedSize >= iter.totalSize)) {
                    ret = true;
                }
            }
        }
        
        //進捗表示を更新
        handler.post(new Runnable() {
            public void run() {
                //総計サイズ（ダウンロード開始しているもののみ）
                int totalSum = 0;
                //ダウンロード済みサイズ
                int downloadedSum = 0;
                
                // Example: base total 1000 with 400 downloaded and category total 3000 with 0
                // gives max 4000 and progress 400; one total still at -1 gives 0 of 100.
                for (int idx = 0; idx < downloadStatuses.size(); idx++){
                    DownloadStatus iter = (DownloadStatus )downloadStatuses.get(idx);
                    
                    //ダウンロードfilesize取れないのは不正なのでプログレスバーはだせない。
                    if (iter.totalSize < 0) {
                        totalSum = -1;
                        downloadedSum = 0;
                        break;
                    } else {
                        totalSum += iter.totalSize;
                        downloadedSum += iter.downloadedSize;
                    }
                }
                
                if (totalSum < 0) {
                    //プログレスバー：内部不定
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                } else {
                    //プログレスバー：最大数、最小数がわかっているとき
                    progressBar.setMax(totalSum);
                    progressBar.setProgress(downloadedSum);
                }
            }
        });
        
        return ret;
    }

    /**
     * ダイアログの表示.
     */
    final void showDownloadDialog(int dialogKind) {
        String title = null;
        String message = null;
        boolean showDialog = true;

        switch (dialogKind) {
        case dialogKindDownloadError: {
            title = getString(R_string__download_error_title());
            message = getString(R_string__download_error_message()) + "\n\n"
                    + getString(R_string__download_server_error_message());

            customDialog.show(dialogKind, title, message, "OK");
            break;
        }
        case dialogKindNetworkError: {
            // If any failure is DOWNLOAD_ERROR_NETWORK, the network title and message are shown;
            // otherwise the generic download error text is used.
            boolean isNetworkError = false;
            for (int idx = 0; idx < failureResults.size(); idx++){
                eDownloadResult iter = (eDownloadResult )failureResults.get(idx);
                if (eDownloadResult.DOWNLOAD_ERROR_NETWORK == iter) {
                    isNetworkError = true;
                    break;
                }
            }
            if (isNetworkError) {
                title = getString(R_string__network_error_title());
                message = getString(R_string__network_error_message());
            } else {
                title = getString(R_string__download_error_title());
                message = getString(R_string__download_error_message());
            }

            eHtmlVersionStatus currentStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);

            // Three buttons only when the category was POSSIBLE_VERSION_UP both on entry and now;
            // onClick treats positive as retry, neutral as use-current and anything else as
            // cancel.
            if ((eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP == initialHtmlStatus)
                    && (eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP == currentStatus)) {
                // 新バージョンで、オンラインで動かすバージョンではリトライ、今のバージョン利用、キャンセルの3つ.
                customDialog.show(dialogKind, title, message, getString(R_string__retry()),
                        getString(R_string__use_current_version()), getString(R_string__cancel()));
            } else {
                // new, packageバージョンの場合, キャンセル、再ダウンロードの2つ.
                customDialog.show(dialogKind, title, message, getString(R_string__redownload()),
                        getString(R_string__cancel()));
            }

            break;

        }
        case dialogKindServerError: {
            title = getString(R_string__download_error_title());
            message = getString(R_string__download_error_message());

            customDialog.show(dialogKind, title, message, "OK");
            break;
        }
        case dialogKindVersionUp: {
            // バージョンアップダイアログを出す場合.
            eHtmlVersionStatus currentHtmlVersionStatus = memoryController
                    .getHtmlVersionStatus(memoryController.selectedCategory);

            // A new-version dialog is shown only for statuses that still need or allow a download.
            switch (currentHtmlVersionStatus) {
            case HTML_STATUS_NEED_FIRST_DOWNLOAD: {
                // 初期DL時に、一応ダイアログを表示しておく.
                title = getString(R_string__html_first_file_title());
                message = getString(R_string__time_caution_message()) + "\n"
                        + getString(R_string__charge_caution_message());
                break;
            }
            case HTML_STATUS_POSSIBLE_VERSION_UP: {
                // バージョンアップ版がある場合.
                title = getString(R_string__html_new_version_title());
                message = getString(R_string__html_new_version_message());
                break;
            }
            default: {
                // それ以外の場合はダイアログを全く表示しない.
                showDialog = false;
                break;
            }
            }
            
            if (showDialog) {
                customDialog.show(dialogKind, title, message, getString(R_string__redownload()),
                        getString(R_string__cancel()));
            }
            break;
        }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /****************************************************************************
     * for DownloadController
     ****************************************************************************/
    public void NotifyBaseHtmlTotalSize_FromOtherClass(Integer totalSize) {
        setTotalSize(downloadKindBase, totalSize);
    }

    public void NotifyBaseHtmlDownloadedSize_FromOtherClass(Integer lenght) {
        setDownloadedSize(downloadKindBase, lenght);
    }

    public void NotifyBaseHtmlDownloadComplete_FromOtherClass() {
        markKindComplete(downloadKindBase);
    }

    /**
     * A reported success is downgraded to DOWNLOAD_ERROR_DATA when DOWNLOAD/basic doesn't exist,
     * so onTypeFinished counts it as a failure instead of moving a missing tree.
     */
    public void NotifyBaseHtmlDownloadFinish_FromOtherClass(eDownloadResult result) {
        if (eDownloadResult.DOWNLOAD_SUCCESS == result) {
            if (!FileManager.getInstance().isDirectory("DOWNLOAD/basic")) {
                result = eDownloadResult.DOWNLOAD_ERROR_DATA;
            }
        }
        onTypeFinished(downloadKindBase, result);
    }

    /* ***************************************************************** */
    public void NotifyCategoryHtmlTotalSize_FromOtherClass(Integer totalSize) {
        setTotalSize(downloadKindCategory, totalSize);
    }

    public void NotifyCategoryHtmlDownloadedSize_FromOtherClass(Integer length) {
        setDownloadedSize(downloadKindCategory, length);
    }

    public void NotifyCategoryHtmlDownloadComplete_FromOtherClass() {
        markKindComplete(downloadKindCategory);
    }

    /**
     * The data check uses the category's own directory name. If the selected category can't be
     * found, the result is not passed on and this kind is not counted as finished.
     */
    public void NotifyCategoryHtmlDownloadFinish_FromOtherClass(eDownloadResult result) {
        DeviceCategoryStatus category = memoryController.findCategoryStatus(memoryController.selectedCategory);
        if (null != category) {
            if (eDownloadResult.DOWNLOAD_SUCCESS == result) {
                String path = "DOWNLOAD/" + category.htmlDirectoryName;
                if (!FileManager.getInstance().isDirectory(path)) {
                    result = eDownloadResult.DOWNLOAD_ERROR_DATA;
                }
            }

            onTypeFinished(downloadKindCategory, result);
        }
    }
    /* ***************************************************************** */

    private void showScreen(Common.eScreenState screenState) {
        setPendingTransition(2);

        switch (screenState) {
        case SCREEN_STATE_CONTROL: {
            // If memoryController.loaded is false, this screen is replaced with the web view
            // activity; otherwise finishing this activity returns to the screen under it.
            if (!memoryController.loaded) {
                // Controlに戻す（スタックトップの要素しか起動しない）.
                replaceScreen(getActivityClass__WebViewActivity());
            } else {
                finish();
                applyTransition();
            }
            break;
        }
        case SCREEN_STATE_SETTING:
        case SCREEN_STATE_SETTING_SELECT_CATEGORY:
        case SCREEN_STATE_SETTING_SELECT_TARGET:
        case SCREEN_STATE_SETTING_SELECT_SERVER: {
            // Settingに戻す（スタック上の要素全てを起動する）.
            startScreen(getActivityClass__SettingActivity());

            if (Common.eScreenState.SCREEN_STATE_SETTING_SELECT_SERVER == screenState) {
                // Setting Server選択に戻したい場合
                if ((null != memoryController.baseInfo) && (memoryController.baseInfo.servers.size() > 0)) {
                    startScreen(getActivityClass__SettingSelectRegionActivity());
                }
            } else if ((Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY == screenState)
                    || (Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET == screenState)) {
                // Setting Category選択に戻したい場合
                if (memoryController.categoryStatuses.size() > 0) { // Category List
                    // Category selection is opened only when there is more than one category to
                    // choose from.
                    if (memoryController.categoryStatuses.size() > 1) {
                        memoryController.busy = false;
                        startScreen(getActivityClass__SettingSelectCategoryActivity());
                    }

                    // Setting Product選択に戻したい場合
                    if (Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET == screenState) {
                        DeviceCategoryStatus categoryStatus = memoryController
                                .findCategoryStatus(memoryController.selectedCategory);
                        // Product selection needs the selected category as currentCategory, so it
                        // is skipped when the category can't be found.
                        if (null != categoryStatus) {
                            memoryController.stale = false;
                            memoryController.currentCategory = categoryStatus;
                            startScreen(getActivityClass__SettingSelectProductActivity());
                        }
                    }
                }
            }

            // This activity always finishes after the settings screens are started.
            finish();
            break;
        }
        default:
            break;
        }
    }
}
