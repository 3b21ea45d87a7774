/*
 * Holds the app's in-memory state as one shared instance: the base configuration XML and its
 * parsed form, per-category device settings, the selected category and region, HTML versions and a
 * list of connected device names. loadFlash restores this state from several SharedPreferences
 * files, and saveFlash writes it back. Per-category device settings are stored as a small XML
 * document that loadCategoryInfo parses. After the base XML is parsed, reconcileCategories brings
 * categoryStatuses into the set and order of categories it lists, and loadCategoryInfo then fills
 * in only categories present after that step. Other methods pick the target device for a category,
 * choose the server URL for the region derived from the time zone, and judge whether downloaded
 * HTML is current.
 */
package jp.selvedex.avsoft.android.controlapp.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.DeviceCategoryInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.ServerInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * シングルトン
 * メモリコントローラ
 * データキャッシュ
 * 
 */
public class MemoryController {
	/**
	 * Starts as active; no method of this class changes it.
	 */
	public Common.eAppStatus appStatus = Common.eAppStatus.APL_STATUS_ACTIVE;// 現在のアプリケーションステータス
	
	public boolean		demoMode 		= false;	// true:デモモード false:通常モード
	/**
	 * Set to true by setSelectedCategory and setDemoMode; no method of this class sets it back to
	 * false.
	 */
	public boolean		needsRefresh 	= true;
	public boolean		downloading 	= false;
	public boolean		initialized 	= false;

	// Base XML Info
	public boolean		loaded			= false;
	/**
	 * -1 when no base XML was parsed. loadFlash stores the value returned by XmlBaseInfo.parse and
	 * treats any negative result as failure, and reconcileCategories leaves the category list
	 * alone unless this is 0 or more.
	 */
	public int			baseXmlVersion	= -1;		// Baseコンフィグファイルバージョン
	public XmlBaseInfo	baseInfo		= null;		// Baseコンフィグ情報
	/**
	 * Raw base XML text as kept in SharedPreferences; loadFlash parses it into baseInfo and clears
	 * both when parsing fails.
	 */
	public String		baseXmlFile 	= null;		// Base XmlFile

	public int			subXmlVersion	= -1;		
	public XmlBaseInfo	subInfo			= null;		
	public String		subXmlText 		= null;		

	// Cache
	public long		baseXmlDownloadDate		= -1;// 最終Baseコンフィグファイルダウンロード日時
	/**
	 * Milliseconds since the epoch; -1 until it is loaded or set by setBaseSubDownloadDate, and
	 * saveFlash writes it back.
	 */
	public long		baseSubXmlDownloadDate	= -1;// 最終Baseサブコンフィグファイルダウンロード日時

	// =< Connect Devices >=
	public String connectDeviceJson = null;		// Json 形式の Connect Device
	/**
	 * Working list of connected device names. connectDeviceJson is its text form: loadFlash parses
	 * that text into this list, and only saveFlash regenerates the text from the list.
	 */
	private JSONArray connectDevices = new JSONArray();	// Json 形式から変換された Connect Device 一覧

	// Base HTML
	public int htmlVersion = -1;				// Base Html バージョン
	public String noticePath = null;			// Base Notice Path

	// Setting
	public String selectedRegion = null;		// Server 地域の選択
	/**
	 * A category number, not a list index; -1 means none is chosen. reconcileCategories resets it
	 * to -1 when no category has that number.
	 */
	public int selectedCategory = -1;			// 選択されたカテゴリ情報
	/**
	 * This is the value saveFlash persists. setSelectedCategory updates it only outside demo mode,
	 * so choices made in demo mode are not saved.
	 */
	public int savedCategory = -1;				// 最終保存された選択されたカテゴリ情報

	// デバイスカテゴリ情報一覧
	public ArrayList<DeviceCategoryStatus> categoryStatuses = new ArrayList<DeviceCategoryStatus>();

	public DeviceCategoryStatus currentCategory = null;

	public TargetDeviceInfo currentDevice = null; 

	public boolean ready		= false;
	public boolean enabled 		= true;
	public boolean paused		= false;
	public boolean busy			= false;
	public boolean connected	= true;

	public boolean modified	= false;
	public boolean stale	= false;
	public boolean verified	= false;

	/**
	 * Set by getInstance and cleared by release.
	 */
	private static MemoryController instance = null;

	/*
	 * コンストラクタ
	 */
	private MemoryController(){
	}
	
	/*
	 * Single Instance
	 */
	public static MemoryController getInstance() {
		// Created lazily on the first call; the same object is returned until release sets
		// instance back to null.
		if (instance == null) {
			instance = new MemoryController();
		}
		return instance;
	}

	/*
	 * ローカルDB情報からロード
	 */
	private void loadCategoryInfo(Context context) {
		String dcXml = null;
		Common.eSettingIpAddress ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
		int curVersion = -1;
		int categoryNumber = -1;
		String elemText = null;
		TargetDeviceInfo manualIpDevice = null;
		TargetDeviceInfo lastMemoryDevice = null;

		String elemName;
		int eventType;
		XmlPullParser parser;
		TargetDeviceInfo netDevice = null;
		// Reads the XML that saveFlash writes under CATEGORY_INFO_XML. Values found inside each
		// CategoryInfo element are collected in the locals above and applied to the matching entry
		// of categoryStatuses at its end tag. Categories must therefore already exist in the list,
		// which is why loadFlash runs reconcileCategories first.
		SharedPreferences pref = context.getSharedPreferences(
				"CATEGORY", Context.MODE_PRIVATE);
		// (1) preference file から前回保存したカテゴリ設定を読み込む 
		dcXml = pref.getString("CATEGORY_INFO_XML", null);
	
		// カテゴリ情報のパース
		if (dcXml != null) {
			ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
	
			StringReader sr = new StringReader(dcXml);
			try {
				XmlPullParserFactory xppFactory =
						XmlPullParserFactory.newInstance();
				xppFactory.setNamespaceAware(true);
				parser = xppFactory.newPullParser();
				parser.setInput(sr);
				eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						elemName = parser.getName();
						// Each CategoryInfo start resets the collected values, so one category's
						// settings never carry into the next.
						if (elemName.compareTo("CategoryInfo") == 0) {
							// カテゴリ情報
							ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
							categoryNumber = -1;
							manualIpDevice = null;
							lastMemoryDevice = null;
							netDevice = null;
							curVersion = -1;
							
							//attribute
							if(parser.getAttributeCount() > 0 && parser.getAttributeName(0).compareTo("number") == 0){
								String numberText = parser.getAttributeValue(0);
								if(numberText != null){
									categoryNumber = Integer.valueOf(Integer.parseInt(numberText));
								}
							}
						} else if (elemName.compareTo("ManualIp") == 0) {
							// マニュアルIP
							netDevice = new TargetDeviceInfo();
							netDevice.serviceVersion = 1;
							manualIpDevice = netDevice;
						} else if (elemName.compareTo("LastMemory") == 0) {
							// 最後に接続したディスカバリ
							netDevice = new TargetDeviceInfo();
							netDevice.serviceVersion = 1;
							lastMemoryDevice = netDevice;
						}
						// 開始タグごとにテキストを破棄する
						elemText = null;
						break;
					case XmlPullParser.TEXT:
						// Only the last text event before an end tag is kept. Whitespace between
						// tags also arrives here, but the next start tag clears it.
						elemText = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						String elemNameText = parser.getName();
						if (elemText == null) {
							// nullは禁止なのでブランクを設定する
							elemText = "";
						}
						int textLength = elemText.length();
						if (elemNameText.compareTo("CategoryInfo") == 0) {
							DeviceCategoryStatus dc = findCategoryStatus(
									categoryNumber);
							// Stored devices are copies, and a slot is replaced only when the XML
							// had a block for it. A category with no ManualIp or LastMemory block
							// keeps whatever device it already had.
							if (dc != null) {
								dc.ipAddressSetting = ipAddressSetting;
									if (manualIpDevice != null) {
										dc.manualIpDevice = null;
										dc.manualIpDevice = manualIpDevice.copy();
									}
									
									if (lastMemoryDevice != null) {
										dc.lastMemoryDevice = null;
										dc.lastMemoryDevice = lastMemoryDevice.copy();
									}
									
									// Stays -1 unless a non-empty VersionHtml was read for this
									// category.
									dc.curVersion = curVersion;
							}
						} else if (elemNameText.compareTo("SettingAddress") ==
								0) {
							// Any text other than MANUAL, including an empty element, leaves the
							// setting as AUTO.
							if (elemText.compareTo("MANUAL") ==
									0) {
								ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_MANUAL;
							}
						} else if (elemNameText.compareTo("ModelName") == 0) {							
							// Empty elements are skipped, so the device keeps its defaults. Tag
							// names map to differently named fields: ProductName fills uuid,
							// CompanyName fills deviceType and, further down, Manufacture fills
							// location, matching how saveFlash writes them.
							if (netDevice != null && 0 < textLength) {
								netDevice.modelName = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("ProductName") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.uuid = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("CompanyName") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.deviceType = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("IpAddress") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.ipAddress = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("MacAddress") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.macAddress = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("Device") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.deviceId = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("Manufacture") == 0){
							if (netDevice != null && 0 < textLength){
								netDevice.location = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("FriendlyName") == 0) {
							if (netDevice != null && 0 < textLength) {
								netDevice.friendlyName = new String(
										elemText);
							}
						} else if (elemNameText.compareTo("PortNumber") == 0) {
							if (netDevice != null && 0 < textLength) {
								// Non-numeric text throws here, and the catch below ends the whole
								// parse; categories whose end tag was already reached keep the
								// values applied to them.
								netDevice.portNumber = Integer.valueOf(
										Integer.parseInt(elemText));
							}
						} else if (elemNameText.compareTo("ManualIp") == 0 ||
								elemNameText.compareTo("LastMemory") == 0 ){
							netDevice = null;
						} else if (elemNameText.compareTo("VersionHtml") == 0
								&& 0 < textLength) {
							curVersion = Integer.valueOf(
									Integer.parseInt(elemText));
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
			}
			// Reached whether or not parsing failed, because every exception is caught just above.
			sr.close();
		}
	}

	/*
	 * 地域のサーバ情報の存在チェック
	 */
	private boolean hasServerNamed(String serverName) {
		// Compares names without regard to case. With no baseInfo there are no servers, and the
		// result is false.
		if (baseInfo != null) {
			for (int i = 0; 
					i < baseInfo.servers.size(); i++) {
				ServerInfo serverInfo = (ServerInfo) baseInfo.servers.get(i);
				if (serverInfo.serverName.equalsIgnoreCase(serverName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 *  デバイスカテゴリをデバッグ出力
	 */
	private void logCategories() {
		// Prints nothing unless debugLevel is above zero.
		if (0 < Common.debugLevel) {
			int sz = categoryStatuses.size();
			for (int i = 0; i < sz; i++) {
				DeviceCategoryStatus dc = 
						categoryStatuses.get(i);
				Log.d("", "---------------------------------------------------" +
						"---------------------------");
				dc.logDetails();
			}
			Log.d("", "---------------------------------------------------" +
					"---------------------------");
		}
	}

	/*
	 * デバイスカテゴリのIPアドレス設定状況を取得
	 */
	public final TargetDeviceInfo getTargetDevice(
			DeviceCategoryStatus category) {
		TargetDeviceInfo targetDevice = null;

		// Returns null for a null category. Demo mode takes precedence; otherwise the category's
		// IP setting picks either the manual device or the last remembered automatic one, and
		// either of these may itself be null.
		if (category != null) {
			if (demoMode) {
				targetDevice = category.demoDevice;
			} else if (category.ipAddressSetting == Common.eSettingIpAddress.IP_ADDRESS_MANUAL) {
				targetDevice = category.manualIpDevice;
			} else {
				targetDevice = category.lastMemoryDevice;
			}
		}
		return targetDevice;
	}

	/*
	 * カテゴリ選択の保持
	 */
	public final void setSelectedCategory(int category) {
		// Flags a refresh and stores the number as the current selection; savedCategory follows it
		// only outside demo mode.
		needsRefresh = true;
		this.selectedCategory = category;
		if (!demoMode) {
			savedCategory = category;
		}
	}

	/*
	 * ローカルDBのロード
	 */
	public final void loadFlash(Context context) {

		Common.DebugLog.info("Memory", "Load Flash Start");

		SharedPreferences pref;

		// XMLDataの読み出し
		pref = context.getSharedPreferences("BASE_XML", Context.MODE_PRIVATE);
		// Base values are cleared before reading, so a missing or unparsable file leaves no stale
		// base data behind.
		baseXmlVersion = -1;
		baseInfo = null;
		baseXmlFile = null;
		baseXmlFile = pref.getString("BASE_XML_FILE", null);
		baseXmlDownloadDate = pref.getLong("BASE_XML_DL_DATE", -1);

		// Sub Xml の読み出し
		pref = context.getSharedPreferences("BASE_SUB_XML", Context.MODE_PRIVATE);
		baseSubXmlDownloadDate = pref.getLong("BASE_SUB_XML_DL_DATE", -1);
		// connectDevices is replaced only when the stored JSON parses; on a parse error the list
		// held before this call stays in place.
		connectDeviceJson = pref.getString("BASE_SUB_XML_CONNECT_DEVICE", null);
		if(connectDeviceJson != null){
			try {
				connectDevices = new JSONArray(connectDeviceJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// baseInfo の生成
		if (baseXmlFile != null) {
			baseInfo = new XmlBaseInfo();
			try {
				// A negative version from the parser and an encoding failure both mark the file as
				// unusable, and the block below then discards it.
				baseXmlVersion = XmlBaseInfo.parse(baseXmlFile.getBytes("UTF-8"),
						baseInfo);
			} catch (UnsupportedEncodingException e) {
				baseXmlVersion = -1;
			}
			if (baseXmlVersion < 0) {
				baseInfo = null;
				baseXmlFile = null;
			}
		}

		// Base HTML Info の生成
		if (baseInfo != null) {
			pref = context.getSharedPreferences(
					"BASE_HTML", Context.MODE_PRIVATE);
			htmlVersion = pref.getInt("BASE_HTML_VERSION", -1);
			noticePath = pref.getString("NOTICE_PATH", null);

			pref = context.getSharedPreferences("SETTING",
					Context.MODE_PRIVATE);
			// The saved category also becomes the current selection; reconcileCategories, called
			// next, checks it against the real categories.
			savedCategory = pref.getInt("SELECTED_CATEGORY", -1);
			selectedRegion = pref.getString("SELECTED_REGION",
					null);
			selectedCategory = savedCategory;

			// カテゴリ一覧を Base XML に合わせる
			reconcileCategories();
		} else {
			// Without a base configuration, no category or region selection is kept in memory.
			htmlVersion = -1;
			noticePath = null;
			selectedRegion = null;
			savedCategory = -1;
			selectedCategory = savedCategory;
		}

		// カテゴリ情報の読み出し
		loadCategoryInfo(context);

		// Category settings are loaded after reconcileCategories so that their entries exist. When
		// no base configuration loaded, the list is left as it was, and settings reach only
		// categories already in it.
		Common.DebugLog.info("Memory", "Load Flash End");

 	    //Flashからロードしたシステムステータスをアプリログに記録
  	    logStatus();		
	}

	/*
	 * 接続CP情報の保持
	 */
	public final void addConnectDevice(String deviceName){
		// Appends without checking for duplicates; the list is persisted only when saveFlash runs.
		connectDevices.put(deviceName);
	}

	/*
	 *  Baseサブコンフィグの保持
	 */
	public final void setBaseSubDownloadDate(Calendar c) {
		// Only the instant in milliseconds is kept; the Calendar's time zone is not stored.
		baseSubXmlDownloadDate = c.getTimeInMillis();
	}

	/*
	 * 設定の保持
	 */
	public final void setDemoMode(boolean demo) {
		// Every category loses its discovered devices and its selection. In demo mode, a category
		// that has a demo device gets it as its only found device and a copy of it as the
		// selection.
		int sz = categoryStatuses.size();
		for (int i = 0; i < sz; i++) {
			DeviceCategoryStatus dc = categoryStatuses.get(i);
			dc.autoFoundDevices.clear();
			dc.selectedDevice = null;
			if (demo && dc.demoDevice != null) {
				dc.autoFoundDevices.add(dc.demoDevice);
				dc.selectedDevice = dc.demoDevice.copy();
			}
		}
		// With two or more categories, entering demo mode clears the choice, and leaving it
		// restores savedCategory, or clears the choice when none was saved. With zero or one
		// category, selectedCategory is left as it is. For example, with three categories and
		// savedCategory 5, setDemoMode(false) sets selectedCategory to 5.
		if (demo) {
			if (1 < sz) {
				// カテゴリ未選択
				selectedCategory = -1;
			}
		} else {
			if (0 <= savedCategory) {
				selectedCategory = savedCategory;
			} else {
				if (1 < sz) {
					// カテゴリ未選択
					selectedCategory = -1;
				}
			}
		}
		needsRefresh = true;
		// demoMode changes last, after the lists above were rebuilt for the new mode.
		demoMode = demo;
	}
	
	/*
	 *  デバイスIDを含んでいるか調べる
	 */
	public final boolean containsDevice(int categoryNumber, TargetDeviceInfo disc) {
		DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
		// Matches only a device whose deviceId is exactly two characters and whose serviceVersion
		// is 1, comparing against the category's ids without regard to case. An unknown category
		// gives false.
		if (dc != null && 2 == disc.deviceId.length()
				&& 1 == disc.serviceVersion) {
			for (int i = 0; i < dc.categoryIds.size(); i++) {
				if (disc.deviceId.equalsIgnoreCase(
						(String) dc.categoryIds.get(i))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 *  カテゴリを取得
	 */
	public final DeviceCategoryStatus findCategoryStatus(int categoryNumber) {
		// Negative numbers are never looked up, so -1 always yields null; otherwise the first
		// entry with that number is returned.
		if (0 <= categoryNumber) {
			int sz = categoryStatuses.size();
			for (int i = 0; i < sz; i++) {
				DeviceCategoryStatus dc = 
						categoryStatuses.get(i);
				if (dc.categoryNumber == categoryNumber) {
					return dc;
				}
			}
		}
		return null;
	}

	/*
	 * ローカルデータベースへの保存
	 */
    public final void saveFlash(Context context) {
		Common.DebugLog.info("Memory", "Save Flash : Start");
		
		SharedPreferences pref;

		// Indent for the device field tags nested two levels inside CategoryInfo. This whitespace
		// only formats the stored text, and loadCategoryInfo discards it.
		String indent = "\n\t\t\t";

		// XMLDataの保存
		pref = context.getSharedPreferences(
				"BASE_XML", Context.MODE_PRIVATE);
		// Each key is written through its own edit and synchronous commit.
		pref
		.edit()
		.putString("BASE_XML_FILE", this.baseXmlFile)
		.commit();

		pref.edit()
		.putLong("BASE_XML_DL_DATE", baseXmlDownloadDate)
		.commit();

		// Base HTML Infoの保存
		pref = context
				.getSharedPreferences("BASE_HTML",
						Context.MODE_PRIVATE);
		pref.edit()
		.putInt("BASE_HTML_VERSION", htmlVersion)
		.commit();
		pref.edit().putString("NOTICE_PATH", noticePath).commit();

		// Setting Infoの保存
		pref = context.getSharedPreferences("SETTING",
				Context.MODE_PRIVATE);
		// savedCategory, not selectedCategory, is persisted, so a selection made in demo mode is
		// not kept.
		pref.edit()
		.putInt("SELECTED_CATEGORY", savedCategory).commit();
		pref.edit()
		.putString("SELECTED_REGION", selectedRegion)
		.commit();

		// カテゴリ情報の保存
		StringWriter sw = new StringWriter();
		// Builds the document that loadCategoryInfo reads: one CategoryInfo per category, each
		// with its number attribute, SettingAddress, optional ManualIp and LastMemory blocks, and
		// VersionHtml.
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(sw);
			serializer.startDocument("UTF-8", true);
			serializer.text("\n");
			serializer.startTag("", "SaveCategoryInfo");
			String settingAddress;
			int sz = categoryStatuses.size();
			for (int i = 0; i < sz; i++) {
				TargetDeviceInfo targetDevice = null;
				String tagName = null;
				DeviceCategoryStatus dc = 
						categoryStatuses.get(i);
				
				serializer.text("\n\t");
				serializer.startTag("", "CategoryInfo");
				serializer.attribute("", "number", "" + dc.categoryNumber);
				// Any setting other than manual is written as AUTO, which is also what the loader
				// assumes when the tag is missing.
				switch (dc.ipAddressSetting) {
				case IP_ADDRESS_MANUAL:
					settingAddress = "MANUAL";
					break;
				case IP_ADDRESS_AUTO:
				default:
					settingAddress = "AUTO";
					break;
				}
				serializer.text("\n\t\t");
				serializer.startTag("", "SettingAddress");
				serializer.text(settingAddress);
				serializer.endTag("", "SettingAddress");

				// Two passes write the manual device and then the last memory device under their
				// own tags. A null device writes no block, and the loader then leaves that slot of
				// the category untouched.
				for (int j = 0; j < 2; j++) {
					switch (j) {
					case 0:
						tagName = "ManualIp";
						targetDevice = dc.manualIpDevice;
						break;
					case 1:
						tagName = "LastMemory";
						targetDevice = dc.lastMemoryDevice;
						break;
					}
				

					// デバイス情報の保存

					if(targetDevice != null){
						serializer.text("\n\t\t");
						serializer.startTag("", tagName);

						serializer.text(indent);
						// Field tags use the names loadCategoryInfo expects, including ProductName
						// for uuid, CompanyName for deviceType and Manufacture for location.
						serializer.startTag("", "ModelName");
						serializer.text(targetDevice.modelName);
						serializer.endTag("", "ModelName");

						serializer.text(indent);
						serializer.startTag("", "ProductName");
						serializer.text(targetDevice.uuid);
						serializer.endTag("", "ProductName");

						serializer.text(indent);
						serializer.startTag("", "CompanyName");
						serializer.text(targetDevice.deviceType);
						serializer.endTag("", "CompanyName");

						serializer.text(indent);
						serializer.startTag("", "IpAddress");
						serializer.text(targetDevice.ipAddress);
						serializer.endTag("", "IpAddress");

						serializer.text(indent);
						serializer.startTag("", "MacAddress");
						serializer.text(targetDevice.macAddress);
						serializer.endTag("", "MacAddress");

						serializer.text(indent);
						serializer.startTag("", "Device");
						serializer.text(targetDevice.deviceId);
						serializer.endTag("", "Device");

						serializer.text(indent);
						serializer.startTag("", "Manufacture");
						serializer.text(targetDevice.location);
						serializer.endTag("", "Manufacture");

						serializer.text(indent);
						serializer.startTag("", "FriendlyName");
						serializer.text(targetDevice.friendlyName);
						serializer.endTag("", "FriendlyName");

						serializer.text(indent);
						serializer.startTag("", "PortNumber");
						// Written as decimal text; the loader reads it back with Integer.parseInt.
						serializer.text("" + targetDevice.portNumber);
						serializer.endTag("", "PortNumber");

						serializer.text("\n\t\t");
						serializer.endTag("", tagName);
					}
				}

				serializer.text("\n\t\t");
				serializer.startTag("", "VersionHtml"); // Current version (読み込み専用)
				serializer.text("" + dc.curVersion);
				serializer.endTag("", "VersionHtml");
				serializer.text("\n\t");
				serializer.endTag("", "CategoryInfo");
				serializer.text("\n");
			}
			serializer.text("\n"); 
			serializer.endTag("", "SaveCategoryInfo");
			serializer.endDocument();
			serializer.flush();
			// The CATEGORY preference is written only after the whole document is built. An
			// exception during serialization skips this write and leaves the previously stored XML
			// in place.
			pref = context.getSharedPreferences(
					"CATEGORY", Context.MODE_PRIVATE);
			pref
			.edit()
			.putString("CATEGORY_INFO_XML",
					sw.toString())
					.commit();
		} catch (Exception e) {
		}

		// Base Sub Info の保存
		pref = context.getSharedPreferences(
				"BASE_SUB_XML", Context.MODE_PRIVATE);
		pref
				.edit()
				.putLong("BASE_SUB_XML_DL_DATE",
						baseSubXmlDownloadDate).commit();
		// The JSON text is regenerated from connectDevices here, so connectDeviceJson reflects
		// additions only after saveFlash runs.
		connectDeviceJson = connectDevices.toString();
		pref.edit()
				.putString("BASE_SUB_XML_CONNECT_DEVICE",
						connectDeviceJson)
				.commit();

		Common.DebugLog.info("Memory", "Save Flash : End");
	}
	
	/*
	 *  マニュアルIPの使用可能チェック
	 */
	public final boolean isManualIpEnabled() {
		// Demo mode always allows manual IP; otherwise the answer depends on the Wi-Fi check in
		// Common.
		if (demoMode) {
			return true;
		}
		return Common.getInstance().isWifiEnabled();
	}

	/*
	 *  接続したデバイスが含まれているか調べる
	 */
	public final boolean containsConnectDevice(String productName){
		boolean found = false;
		String productNameBuffer = "";

		// Scans every entry without stopping early, and an entry that cannot be read is compared
		// as an empty string. The comparison is exact and case-sensitive.
		for(int i=0; i < connectDevices.length(); i++){
			try {
				productNameBuffer = (String)connectDevices.get(i);
			} catch (JSONException e) {
				productNameBuffer = "";
				e.printStackTrace();
			}
			if(productName.equals(productNameBuffer)){
				found = true;
			}
		}

		return found;
	}
	
	/*
	 * 接続したデバイスが含まれているカテゴリを調べる
	 */
	public final int findCategoryByDevice(String deviceId) {
		// Returns the list index of the first category whose ids contain deviceId, not its
		// categoryNumber, and -1 when none matches. Ids are compared case-sensitively here, unlike
		// in containsDevice.
		for (int i = 0; i < categoryStatuses.size(); i++) {
			DeviceCategoryStatus dc = categoryStatuses.get(i);
			for (int k = 0; k < dc.categoryIds.size(); k++) {
				String id = (String) dc.categoryIds.get(k);
				if (deviceId.equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}

	/*
	 * 保存されたカテゴリのデバイス情報を取得
	 */
	public final TargetDeviceInfo getTargetDeviceByCategory(int categoryNumber) {
		TargetDeviceInfo targetDevice = null;

		// Applies the same selection rule as getTargetDevice, but looks the category up by number;
		// negative or unknown numbers give null.
		if (0 <= categoryNumber) {
			DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
			if (dc != null) {
				if (demoMode) {
					targetDevice = dc.demoDevice;
				} else if (dc.ipAddressSetting == Common.eSettingIpAddress.IP_ADDRESS_MANUAL) {
					targetDevice = dc.manualIpDevice;
				} else {
					targetDevice = dc.lastMemoryDevice;
				}
			}
		}
		return targetDevice;
	}

	/*
	 *  Base XML のダウンロード日時を保存
	 */
	public final void markDownloadedNow() {
		Calendar c = Calendar.getInstance();
		// Stored as epoch milliseconds; only the log line uses the calendar fields.
		baseXmlDownloadDate = c.getTimeInMillis();
		Common.DebugLog.debug("Download", "XML Downloaded date : " + 
		String.format("%d-%02d-%02d %02d:%02d:%02d", 
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH) + 1, 
				c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), 
				c.get(Calendar.MINUTE), 
				c.get(Calendar.SECOND)));
	}

	/*
	 *  取得済みのサブコンフィグ取得日時を取得
	 */
	public final Calendar getBaseSubDownloadCalendar() {
		Calendar c = Calendar.getInstance();
		// With the default -1 this gives the instant one millisecond before the epoch, so a state
		// that was never downloaded shows as a very old date.
		c.setTimeInMillis(baseSubXmlDownloadDate);
		return c;
	}

	/*
	 * 対応HTMLバージョンの判定
	 */
	public final Common.eHtmlVersionStatus getHtmlVersionStatus(int categoryNumber) {
		// Starts as DELIMIT, which is the result returned when the category is unknown or no base
		// configuration is loaded.
		Common.eHtmlVersionStatus status = Common.eHtmlVersionStatus.HTML_STATUS_DELIMIT;

		DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
		if (dc != null && baseInfo != null) {
			// The common HTML and the category HTML each count as present only when a version was
			// recorded and their directory exists. If either is missing, a first download is
			// needed.
			final boolean basicHtml = htmlVersion >= 0 && 
					FileManager.getInstance().isDirectory( "HTML/basic");
			final boolean categoryHtml = dc.curVersion >= 0 && 
					FileManager.getInstance().isDirectory( "HTML/" + dc.htmlDirectoryName);

			if (basicHtml && categoryHtml) {
				// A newer common HTML is checked first, then the category HTML, and a server
				// version of zero or less never counts as an update. For example, htmlVersion 3
				// with base version 4 gives POSSIBLE_VERSION_UP, while base version 0 falls
				// through to the category check.
				if (0 < baseInfo.baseHtml.version && htmlVersion != baseInfo.baseHtml.version) {
					// コモンHTMLに新しい版がある
					status = Common.eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP;
				} else {
					if (0 < dc.newVersion && dc.curVersion != dc.newVersion) {
						// カテゴリ別HTMLに新しい版がある
						status =Common.eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP;
					} else {
						status = Common.eHtmlVersionStatus.HTML_STATUS_LATEST_VERSION;
					}
				}
			} else {
				status = Common.eHtmlVersionStatus.HTML_STATUS_NEED_FIRST_DOWNLOAD;
			}
		}
		return status;
	}

	/*
	 *  JSON Array をリセットする
	 */
	public final void clearConnectDevices() {
		// Replaces the array rather than emptying it; connectDeviceJson keeps its old text until
		// saveFlash runs.
		connectDevices = new JSONArray();
	}

	/*
	 * Last Memoryのリフレッシュ
	 */
	public final void refreshLastMemory(int categoryNumber) {
		// Acts only outside demo mode and only for categories using automatic addressing. The
		// currently selected device is copied into lastMemoryDevice, and a null selection leaves
		// the old value in place.
		if (!demoMode) {
			DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
			if (dc != null && Common.eSettingIpAddress.IP_ADDRESS_AUTO == dc.ipAddressSetting) {
				if (dc.selectedDevice != null) {
					if (dc.lastMemoryDevice != null) {
						dc.lastMemoryDevice = null;
					}
					dc.lastMemoryDevice = dc.selectedDevice.copy();
				}
			}
		}
	}

	/*
	 * タイムゾーンから地域サーバを選択
	 */
	public final void detectServerRegion() {
		Common.eServerLocationType locationType = Common.eServerLocationType.SERVER_LOCATION_OTHER;
		// The first path segment of the zone id is matched first, then substrings of the whole id.
		// For example, Europe/Paris matches Europe on its prefix, Asia/Tokyo falls through to the
		// Tokyo substring and becomes Japan, and Etc/GMT matches the GMT test. Any other id stays
		// OTHER.
		String timeZoneId = TimeZone.getDefault().getID();
		if (TimeZone.getAvailableIDs() != null) {
			String[] parts = timeZoneId.split("/");
			if (parts[0].compareTo("America") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_AMERICA;
			} else if (parts[0].compareTo("US") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_AMERICA;
			} else if (parts[0].compareTo("Canada") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_AMERICA;
			} else if (parts[0].compareTo("Mexico") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_AMERICA;
			} else if (parts[0].compareTo("Brazil") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_AMERICA;
			} else if (parts[0].compareTo("Europe") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (parts[0].compareTo("Africa") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (parts[0].compareTo("Atlantic") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (parts[0].compareTo("Japan") == 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_JAPAN;
			} else if (timeZoneId.indexOf("GMT") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("London") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Paris") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Madrid") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Berlin") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Rome") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Amsterdam") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Moscow") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_EUROPE;
			} else if (timeZoneId.indexOf("Tokyo") >= 0) {
				locationType = Common.eServerLocationType.SERVER_LOCATION_JAPAN;
			}
		}

		String regionName;
		switch (locationType) {
		case SERVER_LOCATION_AMERICA:
			regionName = "North America";
			break;
		case SERVER_LOCATION_EUROPE:
			regionName = "Europe";
			break;
		case SERVER_LOCATION_JAPAN:
			regionName = "Japan";
			break;
		default:
			regionName = null;
			break;
		}

		// A detected region is used only when the base configuration lists a server with that
		// name; otherwise detection is downgraded to OTHER.
		if (regionName != null) {
			if (hasServerNamed(regionName)) {
				selectedRegion = new String(regionName);
			} else {
				locationType = Common.eServerLocationType.SERVER_LOCATION_OTHER;
			}
		}

		// 該当する地域サーバがない場合は "Other" または先頭のサーバを選択
		if (Common.eServerLocationType.SERVER_LOCATION_OTHER == locationType) {
			// The fallback order is a server named Other, then the first listed server.
			// selectedRegion stays null when neither exists.
			if (hasServerNamed("Other")) {
				selectedRegion = new String("Other");
			} else {
				selectedRegion = null;
				if (baseInfo.servers.size() > 0) {
					selectedRegion = ((ServerInfo) baseInfo.servers.get(0)).serverName;
				}
			}
		}
	}

	/*
	 * Last Memory のクリア
	 */
	public final void clearLastMemory(int categoryNumber) {
		// Unknown category numbers are ignored; the manual device and the IP setting are left
		// unchanged.
		DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
		if (dc != null) {
			if (dc.lastMemoryDevice != null) {
				dc.lastMemoryDevice = null;
			}
		}
	}

	/*
	 * 地域サーバーのパス情報を取得
	 */
	public final String getSelectedServerUrl() {
		String selectedServerUrl = null;
		// Returns the path of the first server whose name matches selectedRegion without regard to
		// case. The result is null when there is no region, no base configuration or no match.
		if (selectedRegion != null && baseInfo != null) {
			for (int i = 0; i < baseInfo.servers.size(); i++) {
				ServerInfo serverInfo = (ServerInfo) baseInfo.servers.get(i);
				if (serverInfo.serverName.equalsIgnoreCase(selectedRegion)) {
					selectedServerUrl = serverInfo.serverPath;
					break;
				}
			}
		}
		return selectedServerUrl;
	}

	/*
	 * IPアドレス設定リセット
	 */
	public final void resetToAutoAddress(int categoryNumber) {
		// Drops the manual device as well as switching back to automatic, so a later switch to
		// manual starts with no stored device.
		DeviceCategoryStatus dc = findCategoryStatus(categoryNumber);
		if (dc != null) {
			if (dc.manualIpDevice != null) {
				dc.manualIpDevice = null;
			}
			dc.ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
		}
	}

	/*
	 *=======================================================================
	 * 共通関数
	 *=======================================================================
	 */
	public final void reconcileCategories() {
		// Runs only when a valid base configuration is loaded. The first loop removes statuses
		// whose category is gone from it or whose id list changed. The second loop inserts new
		// categories and moves existing ones so the list follows the base order. The index
		// advances only when nothing was removed, because a removal shifts the next entry into
		// slot i.
		boolean bNeedRemove = false;
		DeviceCategoryStatus dc = null;
		if (0 <= baseXmlVersion && baseInfo != null) {
			// deal with categories that went away, first
			int sz = categoryStatuses.size();
			for (int i = 0; i < sz;) {
				dc = categoryStatuses.get(i);
				DeviceCategoryInfo di = baseInfo.getDeviceCategory(dc.categoryNumber);
				if (di != null) {
					// This category is still there.

					// HTMLﾌｫﾙﾀﾞが変更されていれば全入れ替えする。
					if(dc.htmlDirectoryName != null && di.htmlDirectoryName != null && dc.htmlDirectoryName.compareTo(di.htmlDirectoryName) != 0) {
						String localHtml = "HTML/" + dc.htmlDirectoryName;
						FileManager.getInstance().deleteDirectory(localHtml);
						dc.curVersion = -1;
					}
					// A changed id list removes the entry entirely, and the second loop then
					// recreates it as a new status.
					if (!dc.matchesCategoryIds(di.categoryIds)) {
						bNeedRemove = true;
					}else{
						bNeedRemove = false;
					}
				} else {
					// あるカテゴリがBaseXmlから消えている。ローカルのHTMLフォルダを削除する	
					if (dc.htmlDirectoryName != null) {
						String localHtml = "HTML/" + dc.htmlDirectoryName;
						FileManager.getInstance().deleteDirectory(localHtml);
					}
					bNeedRemove = true;
				}
				if (bNeedRemove) {
					// remove this category
					categoryStatuses.remove(i);
					sz--;
					bNeedRemove = false;
				} else {
					i++;
				}
			}

			// now let's see about categories that are new
			sz = baseInfo.deviceCategories.size();
			for (int i = 0; i < sz; i++) {
				DeviceCategoryInfo di = (DeviceCategoryInfo) baseInfo.deviceCategories.get(i);
				int found = -1;
				int sz2 = categoryStatuses.size();
				for (int j = 0; j < sz2; j++) {
					dc = categoryStatuses.get(j);
					if (dc.categoryNumber == di.categoryNumber) {
						found = j;
						break;
					}
				}
				if (0 <= found) {
					// dc is still the entry the search loop stopped at, so updateFrom refreshes
					// the matching status.
					dc.updateFrom(di);
					if (found != i) {
						// Swaps the entries at i and found using copies. The list size stays the
						// same, so both indexes remain valid between the remove and add calls. For
						// example, with statuses [B, A] and base order [A, B], A is found at 1
						// when i is 0, and the list becomes [A, B].
						if (i < sz2) {
							DeviceCategoryStatus foundEntry =
									categoryStatuses.get(found).copy();
							DeviceCategoryStatus currentEntry =
									categoryStatuses.get(i).copy();
							categoryStatuses.remove(i);
							categoryStatuses.add(i, foundEntry);
							categoryStatuses.remove(found);
							categoryStatuses.add(found, currentEntry);
						}
					}
				} else {
					// A category new to the base configuration is inserted at position i, matching
					// its place in the base order.
					dc = new DeviceCategoryStatus();
					dc.categoryNumber = di.categoryNumber;
					dc.updateFrom(di);
					if (demoMode && dc.demoDevice != null) {
						dc.autoFoundDevices.add(dc.demoDevice);
					}
					categoryStatuses.add(i, dc);
				}
			}
		}

		// Runs even when no base configuration is loaded. Selections that name no existing
		// category fall back to -1, and a single remaining category becomes the selection
		// automatically.
		if (findCategoryStatus(savedCategory) == null) {
			savedCategory = -1;
		}
		if (findCategoryStatus(selectedCategory) == null) {
			selectedCategory = -1;
		}
		if (1 == categoryStatuses.size()) {
			selectedCategory =
					categoryStatuses.get(0).categoryNumber;
		}
	}

	/*
	 * システムステータスの詳細をアプリログに記録
	 */
	public final void logStatus() {
		// Logs only when debugLevel is above zero; loadFlash calls this after loading.
		if (0 < Common.debugLevel) {
			Log.d("", "-----------------------------------------------------" +
					"-------------------------\n");
			Log.d("", "Base XML Info Version : " + this.baseXmlVersion);
			Log.d("", "-----------------------------------------------------" +
					"-------------------------\n");
			Log.d("", "Base HTML");
			Log.d("", "  Cur Version : " + this.htmlVersion);
			if (baseInfo != null) {
				if (baseInfo.baseHtml != null) {
					if (baseInfo.baseHtml.path != null) {
						Log.d("", "  New Version : " + 
								baseInfo.baseHtml.version + ", <" + 
								baseInfo.baseHtml.path + ">");
					}
					if (baseInfo.baseHtml.path != null) {
						Log.d("", "  NOTICE      : " + 
								baseInfo.baseHtml.path);
					}
				}
			}
			logCategories();
		}
	}

	/*
	 * リセット
	 */
	public final void resetAll() {
		// Called first, so every category's found devices and selection are cleared while the list
		// still exists.
		setDemoMode(false);
		baseXmlVersion = -1;
		baseInfo = null;
		baseXmlFile = null;
		subXmlVersion = -1;
		subInfo = null;
		subXmlText = null;
		baseXmlDownloadDate = -1;
		baseSubXmlDownloadDate = -1;
		connectDeviceJson = null;
		connectDevices = new JSONArray();
		htmlVersion = -1;
		// Downloaded HTML on disk is deleted, the common folder here and each category's folder in
		// the loop below, before the list that holds the folder names is cleared.
		// SharedPreferences are not touched, so stored values remain until saveFlash writes the
		// cleared ones.
		FileManager.getInstance().deleteDirectory("HTML/basic");
		noticePath  = null;
		selectedRegion = null;
		selectedCategory = -1;
		savedCategory = -1;

		int sz = categoryStatuses.size();
		for (int i = 0; i < sz; i++) {
			DeviceCategoryStatus dc = 
					categoryStatuses.get(i);
			dc.curVersion = -1;
			if(dc.htmlDirectoryName != null) {
				String localHtml = "HTML/" + dc.htmlDirectoryName;
				FileManager.getInstance().deleteDirectory(localHtml);
			}
		}
		categoryStatuses.clear();
	}

	/*
	 * Fin Controller
	 */
	public final void release() {
		// Leaves this object with a null category list and drops the shared instance, so the next
		// getInstance builds a fresh controller with defaults; callers still holding the old
		// reference see the cleared fields.
		baseInfo = null;
		subInfo = null;
		noticePath = null;
		selectedRegion = null;
		categoryStatuses = null;
		instance = null;
		Common.getInstance().reset();
	}
	
	

}
