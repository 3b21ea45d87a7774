/*
 * Builds the version string shown on the version-info screen and opens the notice screen from its
 * button. The text starts with the app version name, followed by the build version in parentheses
 * when Common.isDebug is set. It then appends one segment per HTML bundle: the basic bundle first,
 * then one for each entry in MemoryController's categoryStatuses, in list order. Each segment is
 * read through FileManager from that bundle's Version.js.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

import org.apache.http.util.EncodingUtils;

/**
 * バージョン情報画面
 */
public abstract class SettingVersionInfoActivity extends BaseActivity {
	protected abstract int R_layout__layout_setting_version_info();
	protected abstract int R_string__setting_version_info();
	protected abstract int R_id__ImageButtonSettingVerInfoNotice();
	protected abstract int R_id__TextViewSoftVersion();
	protected abstract int R_string__app_version_name();
	protected abstract int R_string__app_build_version();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitleBarRes(R_layout__layout_setting_version_info(), R_string__setting_version_info());

		// Notice
		noticeButton = (ImageButton)findViewById(R_id__ImageButtonSettingVerInfoNotice());
		noticeButton.setOnClickListener(this);

		// ver
		TextView versionView = (TextView)findViewById(R_id__TextViewSoftVersion());
		StringBuilder version = new StringBuilder();
		StringBuilder path = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		Boolean result = false;
		
		version.append(getString(R_string__app_version_name()));
		if (Common.isDebug) {
			version.append(String.format("(%s)", getString(R_string__app_build_version())));
		}
		
		// デバイスごとのバージョンを、"-"で繋げる
		for(int i = 0; i < MemoryController.getInstance().categoryStatuses.size() + 1; i++) {
			
			// The loop runs categoryStatuses.size() + 1 times: pass 0 reads HTML/basic/js, and
			// pass i reads HTML/<htmlDirectoryName of entry i-1>/js/common.
			String fileName = "Version.js";
			
			// path and result are reset on every pass, so a failed read cannot reuse the previous
			// bundle's path or success flag.
			path.setLength(0);
			result = false;
			if(i == 0){
				path.append("HTML").append("/")
				.append("basic").append("/js");
			} else {
				String htmlDirName = MemoryController.getInstance().categoryStatuses.get(i-1).htmlDirectoryName;
				path.append("HTML").append("/").append(htmlDirName)
					.append("/js").append("/common");
			}

			FileManager fileManager = FileManager.getInstance();
			if(fileManager.isFile(fileName, path.toString())){
				byte[] b = fileManager.readFile(fileName, path.toString());

				buffer.setLength(0);
				if(b != null){

					buffer.append(EncodingUtils.getString(b, "UTF-8"));

					final String valueStart = "=\"";
					final String valueEnd = "\"";
					// Keeps the text between the last =" and the last quote after it. For
					// VERSION="1.2.3"; the first delete leaves 1.2.3"; and the second cuts at that
					// quote, appending -1.2.3.
					int index = buffer.lastIndexOf(valueStart);
					if(index >= 0){
						buffer.delete(0,index + valueStart.length());
						index = buffer.lastIndexOf(valueEnd);
						if(index >= 0){
							buffer.delete(index, buffer.length());
							version.append("-");
							version.append(buffer);
							result = true;
						}
					}
				}
			}
			// A missing file, a null read or an absent quote pair yields the placeholder -XX, so
			// every bundle contributes exactly one segment; for example, 1.0-2.1-3.0-XX when the
			// last of two categories is unreadable.
			if(result == false){
				version.append("-XX");
			}
		}
		versionView.setText(version.toString());
	}

	@Override
	public void onClick(View v) {
		// 戻る
		if (v == getBackButton()) {
			setPendingTransition(5);
			finish();
			applyTransition();
			// Noticeボタン
		} else if (v == noticeButton) {
			// The transition is queued before startScreen, just as the back branch queues its
			// transition before finish.
			setPendingTransition(4);
			startScreen(getActivityClass__SettingVersionNoticeActivity());
		} else {
			// Toolbarの共通ボタン処理
			super.onClick(v);
		}
	}
	
	private ImageButton noticeButton;
}
