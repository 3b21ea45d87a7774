/*
 * Abstract base for the app's screens: subclasses supply layout, view, animation ids and target
 * activity classes, and this class builds the custom title bar, starts screens with a queued
 * transition and shows reusable custom dialogs. onStart registers a foreground token with a shared
 * ForegroundManager and a screen-off/on/shutdown receiver, and onStop removes both. Those
 * callbacks drive onForeground, onBackground, onSleep and onWake, which write the app status into
 * MemoryController and open or drop the Communication connection. CustomDialog stores dialog texts
 * and then calls showDialog with a slot number, and Android answers by calling onCreateDialog,
 * which builds that slot's views from the stored texts.
 */
package jp.selvedex.avsoft.android.controlapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.CheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.DownLoadDescription;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

public abstract class BaseActivity extends Activity
  implements DialogInterface.OnKeyListener, View.OnClickListener
{
  /**
   * Static, so the value is shared by every screen: -1 means no override, 0 to 8 and -2 choose an
   * animation pair in applyTransition, which resets it after one use.
   */
  private static int pendingTransition = -1;
  /**
   * One manager shared by all instances, so its foreground state reflects every screen that has
   * registered a token, not just this one.
   */
  private static final ForegroundManager foregroundManager = new ForegroundManager();
  
  /**
   * Created in onCreate; onCreateDialog returns null until it has pending params.
   */
  public CustomDialog customDialog;

  /**
   * Built in onCreate and only registered between onStart and onStop.
   */
  private IntentFilter screenFilter = null;

  /**
   * Screen off puts the app to sleep, screen on wakes it, and device shutdown is handled like
   * going to the background.
   */
  private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			onSleep();
		}
		else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			onWake();
		}
		else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)){
			onBackground();
		}
	}
  };

  /**
   * Whether the manager reports foreground at register and unregister time decides whether this
   * screen's start or stop counts as the app entering or leaving the foreground.
   */
  private final ForegroundManager.Token foregroundToken = new ForegroundManager.Token(){

	@Override
	public final void onAcquired() {
	}
	
	// If no other registration already made the manager report foreground, this screen's onStart
	// is treated as the app returning from the background. hashCode here is the token's own hash,
	// logged as eight hex digits.
	@Override
	public final void onRegistered(ForegroundManager fm) {		
		if (!fm.isForeground()) {
			Common.DebugLog.info("ForegroundManager", String.format("%08x from Background", hashCode()));
			onForeground();
		} else {
			Common.DebugLog.info("ForegroundManager", String.format("%08x from Foreground", hashCode()));
		}
	}

	@Override
	public final void onReleased() {
	}
	
	// If the manager no longer reports foreground after this token leaves, the app is treated as
	// having gone to the background.
	@Override
	public final void onUnregistered(ForegroundManager fm) {
		if (!fm.isForeground()) {
			Common.DebugLog.info("ForegroundManager", String.format("%08x to Background", hashCode()));
			onBackground();
		} else {
			Common.DebugLog.info("ForegroundManager", String.format("%08x to Foreground", hashCode()));
		}
	}
  };
	
  /**
   * Set this before startScreen or replaceScreen, because the value is consumed by the next
   * applyTransition and then cleared.
   */
  public static void setPendingTransition(int pending)
  {
    BaseActivity.pendingTransition = pending;
  }

  protected abstract int R_id__BtnTopBarLeft();

  protected abstract Class getActivityClass__BootActivity();
  
  protected abstract Class getActivityClass__SettingDetailActivity();

  protected abstract Class getActivityClass__DownloadActivity();

  protected abstract Class getActivityClass__SettingActivity();
  
  protected abstract Class getActivityClass__SettingSelectCategoryActivity();

  protected abstract Class getActivityClass__SettingSelectProductActivity();

  protected abstract Class getActivityClass__SettingSelectRegionActivity();

  protected abstract Class getActivityClass__SettingVersionInfoActivity();

  protected abstract Class getActivityClass__SettingVersionNoticeActivity();

  protected abstract Class getActivityClass__WebViewActivity();

  /**
   * Releases or cancels the version check, the description download, all downloads and the
   * communication singleton, in that order.
   */
  protected static void initServices()
  {
    CheckVersionUp.getInstance().release();
    DownLoadDescription.getInstance().destroy();
    DownloadController.getInstance().cancelAllDownloads();
    Communication.getInstance().release();
  }

  protected abstract int R_id__frameLayoutTextViewBase();

  protected abstract int R_id__ImageLeftCover();
  
  protected abstract int R_layout__layout_common_custom_titlebar();
  
  protected abstract int R_anime__screen_fade_out();

  protected abstract int R_anime__screen_slide_in_bottom();

  protected abstract int R_anime__screen_slide_in_left();

  protected abstract int R_anime__screen_slide_in_right();

  protected abstract int R_anime__screen_slide_in_top();

  protected abstract int R_anime__screen_slide_out_left();

  protected abstract int R_anime__screen_slide_out_right();

  protected abstract int R_id__TextViewTitle();

  /**
   * Adds a ResizeTextView built around the existing title view to the title frame, so the custom
   * title layout has to be installed before this runs.
   */
  private void addResizedTitle()
  {
    ResizeTextView titleView = new ResizeTextView(this, getTitleView());
    FrameLayout titleFrame = (FrameLayout)findViewById(R_id__frameLayoutTextViewBase());
    titleFrame.addView(titleView);
  }

  /**
   * Android requires requestWindowFeature to come before setContentView. setFeatureInt then
   * installs the title bar layout, and only after that can the title view and back button be
   * found. Call it once, early in the subclass's onCreate.
   */
  protected final void setupTitleBarText(int layoutResId, String textViewTitle)
  {
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(layoutResId);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R_layout__layout_common_custom_titlebar());
    getTitleView().setText(textViewTitle);
    getBackButton().setOnClickListener(this);
    addResizedTitle();
  }

  /**
   * Same sequence as setupTitleBarText, except the title comes from a string resource id.
   */
  protected void setupTitleBarRes(int layoutResId, int stringResGroupId)
  {
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(layoutResId);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R_layout__layout_common_custom_titlebar());
    getTitleView().setText(stringResGroupId);
    getBackButton().setOnClickListener(this);
    addResizedTitle();
  }

  /**
   * Keeps this screen on the stack. The queued animation is applied right after startActivity,
   * which is the point where overridePendingTransition affects the switch.
   */
  public final void startScreen(Class clazz)
  {
    Intent intent = new Intent();
    intent.setClass(this, clazz);
    startActivity(intent);
    applyTransition();
  }

  /**
   * When enabled the cover is made INVISIBLE, so it keeps its layout space; when disabled it is
   * shown over the back button.
   */
  protected final void setBackEnabled(boolean enabled)
  {
    getBackButton().setEnabled(enabled);
    if (enabled)
      getLeftCover().setVisibility(View.INVISIBLE);
    else
      getLeftCover().setVisibility(View.VISIBLE);
  }

  /**
   * Clears MemoryController's loaded flag, and CLEAR_TOP removes the screens above an existing
   * instance of the target. This screen is then finished, so the user cannot return to it.
   */
  protected final void replaceScreen(Class clazz)
  {
    MemoryController.getInstance().loaded = false;
    Intent intent = new Intent();
    intent.setClass(this, clazz);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    applyTransition();
    finish();
  }

  /**
   * Marks the app as sleeping and drops the device connection while the screen is off.
   */
  protected void onSleep()
  {
    Common.DebugLog.info("AppStatus", "SLEEP ON");
    MemoryController.getInstance().appStatus = Common.eAppStatus.APL_STATUS_SLEEP;
    Communication.getInstance().disconnect();
  }

  /**
   * The status is restored from the shared manager rather than set to active, so waking while no
   * screen is started leaves the app in the background state.
   */
  protected void onWake()
  {
    Common.DebugLog.info("AppStatus", "SLEEP OFF");
    if (!foregroundManager.isForeground())
      MemoryController.getInstance().appStatus = Common.eAppStatus.APL_STATUS_BACKGROUND;
    else
      MemoryController.getInstance().appStatus = Common.eAppStatus.APL_STATUS_ACTIVE;
  }

  /**
   * Besides dropping the connection, persists MemoryController's state through saveFlash with this
   * screen as the context.
   */
  protected void onBackground()
  {
    Common.DebugLog.info("AppStatus", "BACKGROUND");
    MemoryController.getInstance().appStatus = Common.eAppStatus.APL_STATUS_BACKGROUND;
    Communication.getInstance().disconnect();
    MemoryController.getInstance().saveFlash(this);
  }

  /**
   * A negative subXmlVersion starts the version-check download each time the app comes to the
   * foreground.
   */
  protected void onForeground()
  {
    Common.DebugLog.info("AppStatus", "FOREGROUND");
    MemoryController.getInstance().appStatus = Common.eAppStatus.APL_STATUS_ACTIVE;
    if (MemoryController.getInstance().subXmlVersion < 0)
    {
      CheckVersionUp.getInstance().startDownload();
    }
  }

  /**
   * Looked up again on each call; the result is null if the current layout has no view with this
   * id.
   */
  protected final Button getBackButton()
  {
    return (Button)findViewById(R_id__BtnTopBarLeft());
  }

  private ImageView getLeftCover()
  {
    return (ImageView)findViewById(R_id__ImageLeftCover());
  }

  protected final TextView getTitleView()
  {
    return (TextView)findViewById(R_id__TextViewTitle());
  }

  protected abstract int R_anime__screen_zoom_enter();

  protected abstract int R_anime__screen_zoom_exit();

  protected abstract int R_anime__screen_fade_in();
  
  // Applies the queued screen transition animation once, then clears it.
  public final void applyTransition()
  {
    // 0 to 8 pick enter-only, exit-only or paired animations, and -2 turns the animation off on
    // both sides. -1 and any other value fall through, which leaves the system default in place.
    switch (pendingTransition)
    {
    case 0:
      overridePendingTransition(R_anime__screen_zoom_enter(), 0);
      break;
    case 1:
      overridePendingTransition(0, R_anime__screen_zoom_exit());
      break;
    case 2:
      overridePendingTransition(R_anime__screen_fade_in(), 0);
      break;
    case 3:
      overridePendingTransition(R_anime__screen_fade_in(), R_anime__screen_fade_out());
      break;
    case 4:
      overridePendingTransition(R_anime__screen_slide_in_right(), R_anime__screen_slide_out_left());
      break;
    case 5:
      overridePendingTransition(R_anime__screen_slide_in_left(), R_anime__screen_slide_out_right());
      break;
    case 6:
      overridePendingTransition(0, R_anime__screen_fade_out());
      break;
    case 7:
      overridePendingTransition(R_anime__screen_slide_in_top(), 0);
      break;
    case 8:
      overridePendingTransition(R_anime__screen_slide_in_bottom(), 0);
      break;
    case -2:
      overridePendingTransition(0, 0);
    }
    
    // Clearing the value stops a transition queued for one screen change from also applying to the
    // next one.
    pendingTransition = -1;
  }

  /**
   * Dialog buttons also send their clicks here, so subclasses override this to handle them and
   * call super to keep the back button closing the screen.
   */
  public void onClick(View v)
  {
    if (getBackButton() == v) {
      finish();
    }
  }

  /**
   * The dialog helper and the screen filter are prepared before the memory check, because that
   * check may immediately replace this screen with the boot screen.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.customDialog = new CustomDialog(this);
    screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	screenFilter.addAction(Intent.ACTION_SCREEN_ON);
	screenFilter.addAction(Intent.ACTION_SHUTDOWN);

    rebootIfMemoryReleased();
  }

  /**
   * Android calls this only the first time a given id is shown and reuses the dialog afterwards,
   * which is why the show methods refresh texts themselves once a slot's dialog exists. The id is
   * the slot: 1 gives two buttons, 2 gives three, and any other value uses the one-button layout.
   */
  protected Dialog onCreateDialog(int id)
  {
	Dialog dialog = null;
	int i;

	// With no pending content, for example after reset has cleared the params, no dialog is built.
	if ((this.customDialog == null) || 
      (this.customDialog.params == null)) {
      return dialog;
    }

    switch (id)
    {
    default:
      // Views are inflated once per slot and cached in its Member. Every button reports to this
      // activity's onClick, and key events on the dialog go to onKey.
      if (this.customDialog.members[id].dialog == null) {
        this.customDialog.members[id].dialog = new Dialog(this);

        this.customDialog.members[id].dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.members[id].dialog.setContentView(R_layout__layout_dialog_1button());
        this.customDialog.members[id].titleText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog1Title()));
        this.customDialog.members[id].messageText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog1Message()));
        this.customDialog.members[id].titleLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogTitle()));
        this.customDialog.members[id].messageLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogMessage()));
        this.customDialog.members[id].buttons[0] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog1Button());
        this.customDialog.members[id].dialog.setOnKeyListener(this);
        // The loop bound equals the number of buttons in this layout, so only filled entries of
        // the three-element array are touched.
        for (i = 0; i < 1; i++)
          this.customDialog.members[id].buttons[i].setOnClickListener(this);
      }

      // The one-button dialog reads its label from the "middle" key.
      CustomDialog.setTitleAndMessage(this.customDialog.members[id], (String)this.customDialog.params.get("title"), (String)this.customDialog.params.get("message"));
      CustomDialog.setSingleButtonText(this.customDialog.members[id], (String)this.customDialog.params.get("middle"));
      dialog = this.customDialog.members[id].dialog;
      break;
    case 1:
      if (this.customDialog.members[id].dialog == null){
        this.customDialog.members[id].dialog = new Dialog(this);

        this.customDialog.members[id].dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.members[id].dialog.setContentView(R_layout__layout_dialog_2button());
        this.customDialog.members[id].titleText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog2Title()));
        this.customDialog.members[id].messageText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog2Message()));
        this.customDialog.members[id].titleLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogTitle()));
        this.customDialog.members[id].messageLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogMessage()));
        this.customDialog.members[id].buttons[0] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog2ButtonLeft());
        this.customDialog.members[id].buttons[1] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog2ButtonRight());
        this.customDialog.members[id].dialog.setOnKeyListener(this);
        for (i = 0; i < 2; i++)
          this.customDialog.members[id].buttons[i].setOnClickListener(this);
      }

      CustomDialog.setTitleAndMessage(this.customDialog.members[id], (String)this.customDialog.params.get("title"), (String)this.customDialog.params.get("message"));
      // The two-button dialog reads its labels from the "left" and "right" keys.
      CustomDialog.setTwoButtonText(this.customDialog.members[id], (String)this.customDialog.params.get("left"), (String)this.customDialog.params.get("right"));
      dialog = this.customDialog.members[id].dialog;
      break;
    case 2:
      if (this.customDialog.members[id].dialog == null) {
        this.customDialog.members[id].dialog = new Dialog(this);

        this.customDialog.members[id].dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.customDialog.members[id].dialog.setContentView(R_layout__layout_dialog_3button());
        this.customDialog.members[id].titleText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog3Title()));
        this.customDialog.members[id].messageText = ((TextView)this.customDialog.members[id].dialog.findViewById(R_id__textViewDialog3Message()));
        this.customDialog.members[id].titleLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogTitle()));
        this.customDialog.members[id].messageLayout = ((ViewGroup)this.customDialog.members[id].dialog.findViewById(R_id__relativeLayoutDialogMessage()));
        this.customDialog.members[id].buttons[0] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog3ButtonTop());
        this.customDialog.members[id].buttons[1] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog3ButtonMiddle());
        this.customDialog.members[id].buttons[2] = (Button)this.customDialog.members[id].dialog.findViewById(R_id__buttonDialog3ButtonBottom());
        this.customDialog.members[id].dialog.setOnKeyListener(this);
        for (i = 0; i < 3; i++)
          this.customDialog.members[id].buttons[i].setOnClickListener(this);
      }

      CustomDialog.setTitleAndMessage(this.customDialog.members[id], (String)this.customDialog.params.get("title"), (String)this.customDialog.params.get("message"));
      // The three-button dialog reads "top", "middle" and "bottom", in that button order.
      CustomDialog.setThreeButtonText(this.customDialog.members[id], (String)this.customDialog.params.get("top"), (String)this.customDialog.params.get("middle"), (String)this.customDialog.params.get("bottom"));
      dialog = this.customDialog.members[id].dialog;
    }

    return dialog;
  }

  /**
   * Returning false lets the dialog's default key handling run, such as cancelling on back;
   * subclasses may override this.
   */
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return false;
  }

  /**
   * The shared manager is told before the platform pause runs.
   */
  protected void onPause() {
    ForegroundManager.onAppBackground();
	super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    ForegroundManager.onAppForeground();
  }

  /**
   * The token is registered before the receiver, and onStop undoes the two in reverse order.
   */
  protected void onStart()
  {
    super.onStart();
    foregroundManager.register(foregroundToken);
    System.out.println("onStart()");
    registerReceiver(screenReceiver, screenFilter);
  }

  /**
   * The receiver is removed first, so any background handling triggered by unregistering the token
   * does not overlap with screen broadcasts.
   */
  protected void onStop() {
	unregisterReceiver(screenReceiver);
	foregroundManager.unregister(foregroundToken);
    super.onStop();
  }

  protected abstract int R_id__buttonDialog1Button();

  protected abstract int R_id__buttonDialog2ButtonLeft();

  protected abstract int R_id__buttonDialog2ButtonRight();

  protected abstract int R_id__buttonDialog3ButtonBottom();

  protected abstract int R_id__buttonDialog3ButtonMiddle();

  protected abstract int R_id__buttonDialog3ButtonTop();

  protected abstract int R_layout__layout_dialog_1button();

  protected abstract int R_layout__layout_dialog_2button();

  protected abstract int R_layout__layout_dialog_3button();

  protected abstract int R_id__relativeLayoutDialogMessage();

  protected abstract int R_id__relativeLayoutDialogTitle();

  protected abstract int R_id__textViewDialog1Message();

  protected abstract int R_id__textViewDialog1Title();

  protected abstract int R_id__textViewDialog2Message();

  protected abstract int R_id__textViewDialog2Title();

  protected abstract int R_id__textViewDialog3Message();

  protected abstract int R_id__textViewDialog3Title();

  /**
   * A null baseInfo in MemoryController is taken to mean the saved app data is gone, so the app
   * restarts from the boot screen with the stack cleared.
   */
  protected void rebootIfMemoryReleased() {
	if(MemoryController.getInstance().baseInfo == null) {
		Log.i("Pioneer", "ControlApp reboot because memory released.");
		replaceScreen(getActivityClass__BootActivity());
		finish();
	}
  }

  /**
   * Manages three dialog slots indexed by button count minus one: 0 for one button, 1 for two, 2
   * for three. It stores the texts for onCreateDialog in params and remembers the last used slot
   * and the caller's id.
   */
  public static class CustomDialog
  {
    /**
     * Slot of the most recent show call; reset and the slot-relative buttons use it.
     */
    private int currentIndex;

    /**
     * Caller-chosen id, kept separately from the slot, so click handlers can tell dialogs apart;
     * reset sets it to -1.
     */
    private int dialogId;

    private final int maxButtons = 3;

    /**
     * Fixes the slot count at three, one for each dialog layout.
     */
    private final int memberCount = 3;

    /**
     * Keys are "title", "message" and the button keys; null means no dialog content is pending.
     */
    Map params;
    Member[] members;
    final BaseActivity owner;

    /**
     * Every Member is created here, so members is not null after construction even though each
     * slot's views stay null until onCreateDialog runs.
     */
    public CustomDialog(BaseActivity parent)
    {
      this.owner = parent;

      this.params = null;

      this.members = new Member[this.memberCount];

      for (int i = 0; i < this.memberCount; i++){
        this.members[i] = new Member(this);
      }
     }

    /**
     * reset runs first, so a dialog still showing in the previous slot is cancelled and keys from
     * an earlier dialog, such as "left", are not carried over.
     */
    private void setDialogContent(int dialogId, String title, String message)
    {
      reset();
      this.params = new HashMap();
      this.dialogId = dialogId;
      this.params.put("title", title);
      this.params.put("message", message);
    }

    /**
     * Only the member is null-checked; the button must already have been filled in by
     * onCreateDialog.
     */
    static void setSingleButtonText(Member customDialogMember, String text1)
    {
      if (customDialogMember == null){
        return;
      }

      customDialogMember.buttons[0].setText(text1);
    }

    static void setThreeButtonText(Member customDialogMember, String text1, String text2, String text3)
    {
      if (customDialogMember == null){
        return;
      }

      customDialogMember.buttons[0].setText(text1);
      customDialogMember.buttons[1].setText(text2);
      customDialogMember.buttons[2].setText(text3);
    }

    /**
     * A null title or message hides its region with GONE so it takes no space. For example, title
     * null and message "Done" shows only the message area.
     */
    static void setTitleAndMessage(Member dialogMember, String title, String message)
    {
      if (dialogMember == null){
        return;
      }

      if (title == null) {
        dialogMember.titleLayout.setVisibility(View.GONE);
      } else {
        dialogMember.titleLayout.setVisibility(View.VISIBLE);
        dialogMember.titleText.setText(title);
      }
      if (message == null) {
        dialogMember.messageLayout.setVisibility(View.GONE);
      } else {
        dialogMember.messageLayout.setVisibility(View.VISIBLE);
        dialogMember.messageText.setText(message);
      }
    }

    static void setTwoButtonText(Member customDialogMember, String text1, String text2)
    {
      if (customDialogMember == null){
        return;
      }

      customDialogMember.buttons[0].setText(text1);
      customDialogMember.buttons[1].setText(text2);
    }

    /**
     * Returns null only when members is null; otherwise the result is still null until the
     * three-button dialog has been built.
     */
    public final Button getDialog3ButtonTop()
    {
      Button button = null;
      if (this.members != null){
        button = this.members[2].buttons[0];
      }

      return button;
    }

    /**
     * The id is only stored for getDialogId, and slot 0 is what reaches showDialog. The text
     * refresh is needed when the slot already exists, because Android will not call onCreateDialog
     * again.
     */
    public final void show1ButtonDialog(int id, String title, String message, String text)
    {
      setDialogContent(id, title, message);
      this.params.put("middle", text);

      this.currentIndex = 0;

      if (this.members[this.currentIndex].dialog != null) {
        setTitleAndMessage(this.members[this.currentIndex], title, message);
        setSingleButtonText(this.members[this.currentIndex], text);
      }

      this.owner.showDialog(0);
    }

    /**
     * Stores the two labels under "left" and "right", refreshes an existing slot 1 and shows it.
     */
    public final void show2ButtonDialog(int id, String title, String message, String text1, String text2)
    {
      setDialogContent(id, title, message);
      this.params.put("left", text1);
      this.params.put("right", text2);

      this.currentIndex = 1;

      if (this.members[this.currentIndex].dialog != null) {
        setTitleAndMessage(this.members[this.currentIndex], title, message);
        setTwoButtonText(this.members[this.currentIndex], text1, text2);
      }

      this.owner.showDialog(1);
    }

    /**
     * Stores the three labels under "top", "middle" and "bottom", refreshes an existing slot 2 and
     * shows it.
     */
    public final void show3ButtonDialog(int id, String title, String message, String text1, String text2, String text3)
    {
      setDialogContent(id, title, message);
      this.params.put("top", text1);
      this.params.put("middle", text2);
      this.params.put("bottom", text3);

      this.currentIndex = 2;

      if (this.members[this.currentIndex].dialog != null) {
        setTitleAndMessage(this.members[this.currentIndex], title, message);
        setThreeButtonText(this.members[this.currentIndex], text1, text2, text3);
      }

      this.owner.showDialog(2);
    }

    public final Button getDialog3ButtonMiddle()
    {
      Button button = null;
      if (this.members != null){
        button = this.members[2].buttons[1];
      }

      return button;
    }

    public final Button getDialog3ButtonBottom()
    {
      Button button = null;
      if (this.members != null){
        button = this.members[2].buttons[2];
      }

      return button;
    }

    public final Button getDialog2ButtonLeft()
    {
      Button button = null;
      if (this.members != null){
        button = this.members[1].buttons[0];
      }
      return button;
    }

    public final Button getDialog2ButtonRight()
    {
      Button button = null;

      if (this.members != null){
        button = this.members[1].buttons[1];
      }

      return button;
    }

    public final Button getDialog1Button()
    {
      Button button = null;
      if (this.members != null){
        button = this.members[0].buttons[0];
      }

      return button;
    }

    /**
     * Returns the dialog of the most recently used slot, which stays null until that slot has been
     * shown once.
     */
    public final Dialog getCurrentDialog()
    {
      Dialog dialog = null;

      if (this.members == null) {
        return dialog;
      }

      dialog = this.members[this.currentIndex].dialog;

      return dialog;
    }

    public final int getDialogId()
    {
      return this.dialogId;
    }

    /**
     * Only the current slot's dialog is cancelled, and only if it is showing; the params are
     * emptied and dropped, and the id becomes -1.
     */
    public final void reset()
    {
      Member member;
      if (this.members != null) {
        member = this.members[this.currentIndex];
        if ((member.dialog != null) && (member.dialog.isShowing())){
          member.dialog.cancel();
        }
      }
      if (this.params != null) {
        this.params.clear();
        this.params = null;
      }
      this.dialogId = -1;
    }

    /**
     * Names the screens use for the members above. Positive is the first button of the current
     * slot, neutral the middle of three and negative the last.
     */
    public final void show(int id, String title, String message, String text) { show1ButtonDialog(id, title, message, text); }
    public final void show(int id, String title, String message, String text1, String text2) { show2ButtonDialog(id, title, message, text1, text2); }
    public final void show(int id, String title, String message, String text1, String text2, String text3) { show3ButtonDialog(id, title, message, text1, text2, text3); }
    public final void showDialog(int id, String title, String message, String text) { show1ButtonDialog(id, title, message, text); }
    public final void showOkDialog(int id, String title, String message, String text) { show1ButtonDialog(id, title, message, text); }
    public final void showConfirmDialog(int id, String title, String message, String text1, String text2) { show2ButtonDialog(id, title, message, text1, text2); }
    /**
     * dismiss and close both do a full reset, so the pending texts are dropped as well as the
     * dialog being cancelled.
     */
    public final void dismiss() { reset(); }
    public final void close() { reset(); }
    public final Dialog getDialog() { return getCurrentDialog(); }
    public final int getDialogType() { return getDialogId(); }
    public final Button getOkButton() { return getDialog1Button(); }
    public final Button getButton() { return getDialog1Button(); }
    public final Button getSingleButton() { return getDialog1Button(); }
    public final Button getTwoButtonLeft() { return getDialog2ButtonLeft(); }
    public final Button getTwoButtonRight() { return getDialog2ButtonRight(); }
    public final Button getFirstButton() { return getDialog3ButtonTop(); }
    public final Button getSecondButton() { return getDialog3ButtonMiddle(); }
    public final Button getThirdButton() { return getDialog3ButtonBottom(); }
    public final Button getThreeButtonLeft() { return getDialog3ButtonTop(); }
    public final Button getThreeButtonCenter() { return getDialog3ButtonMiddle(); }
    public final Button getThreeButtonRight() { return getDialog3ButtonBottom(); }
    /**
     * Follows the last used slot, so it can return a button of any of the three dialogs.
     */
    public final Button getPositiveButton() { return this.members[this.currentIndex].buttons[0]; }
    public final Button getNeutralButton() { return getDialog3ButtonMiddle(); }
    /**
     * Slot i holds i + 1 buttons, so index currentIndex is the last one: slot 2 gives the bottom
     * button, and slot 0 gives the same single button as getPositiveButton.
     */
    public final Button getNegativeButton() { return this.members[this.currentIndex].buttons[this.currentIndex]; }

    /**
     * Holds the cached views of one slot, filled in lazily by onCreateDialog.
     */
    static class Member
    {
      public TextView titleText;
      public TextView messageText;
      public ViewGroup titleLayout;
      public ViewGroup messageLayout;
      public Button[] buttons;
      public Dialog dialog;
      final CustomDialog owner;

      public Member(CustomDialog parent)
      {
        this.owner = parent;
        // Sized for three buttons in every slot; entries beyond the slot's own button count stay
        // null.
        this.buttons = new Button[3];
        this.dialog = null;
      }
    }
  }
}
