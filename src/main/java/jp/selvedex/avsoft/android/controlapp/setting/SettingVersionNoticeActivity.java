/*
 * Shows two notice texts. The first view gets the bundled asset notice.txt. The second gets the
 * file named by MemoryController's noticePath under the HTML directory, read through FileManager,
 * preceded by two line breaks and left empty when that file is absent or the read returns null.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

import org.apache.http.util.EncodingUtils;

public abstract class SettingVersionNoticeActivity extends BaseActivity {

	protected abstract int R_layout__layout_setting_version_notice();
	protected abstract int R_id__settingVerNoticeTxt();
	protected abstract int R_id__settingVerNoticeTxt2();
	
    private TextView noticeText;
    private TextView noticeText2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is passed as fixed text rather than a string resource id.
		setupTitleBarText(R_layout__layout_setting_version_notice(), "Notice");
		
        noticeText = (TextView)findViewById(R_id__settingVerNoticeTxt());
        noticeText.setText(readAssetText("notice.txt"));
        
        noticeText2 = (TextView)findViewById(R_id__settingVerNoticeTxt2());
        StringBuffer buffer = new StringBuffer("");
        
        // noticePath is looked up as a file name under the HTML directory, and the existence check
        // and the read use the same pair.
        if(FileManager.getInstance().isFile(MemoryController.getInstance().noticePath, "HTML")){
        	byte[] b = FileManager.getInstance().readFile(MemoryController.getInstance().noticePath, "HTML");
			if(b != null){
				buffer.append("\n\n");
				buffer.append(EncodingUtils.getString(b, "UTF-8"));
			}
        }
        noticeText2.setText(new String(buffer));
	}

	@Override
	public void onClick(View v) {
		//戻る
        if (v == getBackButton()) {
            setPendingTransition(5);
			finish();
            applyTransition();
		} else {
			//Toolbarの共通ボタン処理
			super.onClick(v);
		}
	}

    /**
     * Returns the asset's contents decoded as UTF-8, or an empty string if opening or reading
     * throws; try-with-resources closes the stream either way.
     */
    private String readAssetText(String filename) {
    	// Assetsからテキスト取得
        String text = "";
        try (InputStream is = this.getResources().getAssets().open(filename))
        {
            // Sizes the buffer from available() and fills it with a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            text = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
