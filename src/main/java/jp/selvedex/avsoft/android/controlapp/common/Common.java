/*
 * Holds app-wide settings as public static fields, the state enums that the communication and
 * screen code switch on, and a lazily created singleton that answers Wi-Fi and network questions.
 * Those answers come from managers injected through the setters and are read afresh on every call.
 * The setters must run before the checks mean anything, and reset returns both checks to false.
 */
package jp.selvedex.avsoft.android.controlapp.common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Settings and types shared by the whole app, and the network state seen through the Wi-Fi and
 * connectivity managers that the boot screen hands over. The static values are the release ones.
 */
public class Common
{
  public static int logLevel = 0;
  public static int appVariant = 0;
  public static int debugLevel = 0;
  public static int debugLogLevel = 0;
  public static int testModeFlag = 0;
  public static int releaseModeFlag = 0;
  public static int activityTransitionCount = 0;
  public static boolean isDebug = false;
  /**
   * Public and not final, so any code can point the app at another address at run time.
   */
  public static String basicInfoUrl = "http://update.example/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml";

  private static Common instance = null;

  private WifiManager wifiManager = null;

  private ConnectivityManager connectivityManager = null;

  /**
   * The first call creates the instance and later calls return that same one; nothing here ever
   * clears it.
   */
  public static Common getInstance()
  {
    if (instance == null) {
      instance = new Common();
    }
    return instance;
  }

  public void setWifiManager(WifiManager manager)
  {
    this.wifiManager = manager;
  }

  public void setConnectivityManager(ConnectivityManager manager)
  {
    this.connectivityManager = manager;
  }

  public WifiManager getWifiManager()
  {
    return this.wifiManager;
  }

  /**
   * True while the Wi-Fi radio is on; false before a manager is set.
   */
  public boolean isWifiEnabled()
  {
    return (this.wifiManager != null) && this.wifiManager.isWifiEnabled();
  }

  /**
   * True while an active network is connected; false before a manager is set.
   */
  public boolean isNetworkAvailable()
  {
    if (this.connectivityManager == null) {
      return false;
    }
    // getActiveNetworkInfo gives null when no network is active, which is treated like a
    // disconnected network.
    NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
    return (info != null) && info.isConnected();
  }

  /**
   * Drops both managers; the checks above then answer false until they are set again.
   */
  public void reset()
  {
    this.wifiManager = null;
    this.connectivityManager = null;
  }

  /**
   * These wrappers log unconditionally and consult neither logLevel nor isDebug. Callers that want
   * filtering check the level themselves, as the communication code does with logLevel.
   */
  public static class DebugLog
  {
    public static void debug(String tag, String msg)
    {
      Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
      Log.i(tag, msg);
    }

    public static void error(String tag, String msg)
    {
      Log.e(tag, msg);
    }
  }

  public enum eAppStatus
  {
    APL_STATUS_ACTIVE, APL_STATUS_FOREGROUND, APL_STATUS_BACKGROUND, APL_STATUS_SLEEP
  }

  /**
   * The communication code resets found and connected flags to UNKNOWN at the start of each
   * request and sets YES or NO as results come in.
   */
  public enum eFlgStatus
  {
    UNKNOWN, YES, NO
  }

  public enum eSettingIpAddress
  {
    IP_ADDRESS_AUTO, IP_ADDRESS_MANUAL
  }

  public enum eScreenState
  {
    SCREEN_STATE_OPENING, SCREEN_STATE_DOWNLOAD, SCREEN_STATE_CONTROL, SCREEN_STATE_SETTING,
    SCREEN_STATE_SETTING_SELECT_CATEGORY, SCREEN_STATE_SETTING_SELECT_TARGET,
    SCREEN_STATE_SETTING_SELECT_DEVICE_DETAIL, SCREEN_STATE_SETTING_SELECT_SERVER,
    SCREEN_STATE_SETTING_VERSION_INFO, SCREEN_STATE_SETTING_VERSION_NOTICE
  }

  public enum eHtmlVersionStatus
  {
    HTML_STATUS_NEED_FIRST_DOWNLOAD, HTML_STATUS_POSSIBLE_VERSION_UP, HTML_STATUS_LATEST_VERSION,
    HTML_STATUS_DELIMIT
  }

  public enum eServerLocationType
  {
    SERVER_LOCATION_JAPAN, SERVER_LOCATION_AMERICA, SERVER_LOCATION_EUROPE, SERVER_LOCATION_OTHER
  }
}
