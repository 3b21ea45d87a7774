/*
 * Runs once the initial page has loaded and pushes the native context into the page as a fixed
 * series of JavaScript calls. These carry the base device, the selected device's addresses and
 * names, the display area and the language. They also carry the orientation, the OS and app
 * versions, the demo and debug flags and the HTML directory of the target category. The category
 * comes from MemoryController's selectedCategory, and JumpEachHomeScreen is called last, after
 * every setter.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.os.Build;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

class InitialPageLoadedTask implements Runnable {
    final CustomWebViewClient client;

    InitialPageLoadedTask(CustomWebViewClient client) {
        super();
        this.client = client;
    }

    public void run() {
        DeviceCategoryStatus status = MemoryController.getInstance().findCategoryStatus(
                MemoryController.getInstance().selectedCategory);
        // Without a status for the selected category the page gets no setup at all, not even
        // SetTargetDevice or JumpEachHomeScreen.
        if (status == null) {
            return;
        }
        this.client.activity.runScript("javascript:SetBaseDevice('Android')");
        // Device strings pass through escapeJsString because they sit inside single-quoted
        // JavaScript literals; without a selected device, placeholders are sent and SetMacAddress
        // is not called.
        if (status.selectedDevice != null) {
            this.client.activity.runScript("javascript:SetIpAddress('" + WebViewActivity.escapeJsString(status.selectedDevice.ipAddress) + "')");
            this.client.activity.runScript("javascript:SetMacAddress('" + WebViewActivity.escapeJsString(status.selectedDevice.macAddress) + "')");
            this.client.activity.runScript("javascript:SetModelName('" + WebViewActivity.escapeJsString(status.selectedDevice.modelName) + "')");
            this.client.activity.runScript("javascript:SetFriendlyName('" + WebViewActivity.escapeJsString(status.selectedDevice.friendlyName) + "')");
        } else {
            this.client.activity.runScript("javascript:SetIpAddress('0.0.0.0')");
            this.client.activity.runScript("javascript:SetModelName('')");
            this.client.activity.runScript("javascript:SetFriendlyName('')");
        }
        
        // Keep only the leading digits and dots of the version name
        String versionText = this.client.activity.getString(this.client.activity.R_string__app_version_name());
        // ii is declared outside the loop so it keeps the index of the first character that is
        // neither a digit nor a dot. For example, 2.1.0-beta stops at the dash (index 5) and gives
        // 2.1.0, while v2 stops at index 0, gives an empty prefix and so 0.0.0.
        int ii = 0;

        int versionTextLength = versionText.length();
        for(ii = 0; ii < versionTextLength; ii++) {
            char ch = versionText.charAt(ii);
            if(0x30 <= ch && ch <= 0x39) {
                continue;
            } else if(ch == 0x2e) {
                continue;
            }
            else {
                break;
            }
        }
        String nativeVersion = versionText.substring(0, ii);
        if(nativeVersion.length() == 0 ) {
            nativeVersion = "0.0.0";
        }
        
        this.client.activity.runScript("javascript:SetDisableAreaByPercent(0, 0)");
        
        // The language string resource picks the locale code; any value not listed, English
        // included, keeps en_US.
        String strLanguage = this.client.activity.getString(this.client.activity.R_string__language());
        String local = "en_US";
        if(strLanguage.equals("Japanese")) {
            local = "jp_JP";
        }else if(strLanguage.equals("French")) {
            local = "fr-FR";
        }else if(strLanguage.equals("Spanish")) {
            local = "es-ES";
        }else if(strLanguage.equals("German")) {
            local = "de-DE";
        }else if(strLanguage.equals("Italian")) {
            local = "it-IT";
        }else if(strLanguage.equals("Dutch")) {
            local = "nl-NL";
        }else if(strLanguage.equals("Russian")) {
            local = "ru-RU";
        }else if(strLanguage.equals("SimplifiedChinese")) {
            local = "zh-CN";
        }else if(strLanguage.equals("TraditionalChinese")) {
            local = "zh-TW";
        }else if(strLanguage.equals("Thai")) {
            local = "th-TH";
        }else if(strLanguage.equals("Portuguese")) {
            local = "pt-PT";
        }
        this.client.activity.runScript("javascript:SetLanguage('"+local+"')");
        
        this.client.activity.runScript("javascript:NotifyOrientation(0)");
        
        this.client.activity.runScript("javascript:SetAndroidOsVersion('"+ Build.VERSION.RELEASE +"')");

        this.client.activity.runScript("javascript:SetAndroidSdkVersion('"+ Build.VERSION.SDK_INT +"')");
        
        this.client.activity.runScript("javascript:SetNativeVersion('"+ nativeVersion +"')");
        
        // demoMode is a boolean, so the page receives the literal true or false, with no quotes.
        this.client.activity.runScript("javascript:SetDemoMode("+ MemoryController.getInstance().demoMode +")");
        
        this.client.activity.runScript("javascript:SetDebugMode(0)");

        this.client.activity.runScript("javascript:SetTargetDevice('"+ status.htmlDirectoryName +"')");

        this.client.activity.runScript("javascript:JumpEachHomeScreen()");
    }
}
