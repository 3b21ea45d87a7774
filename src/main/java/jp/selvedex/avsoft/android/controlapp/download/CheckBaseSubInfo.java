package jp.selvedex.avsoft.android.controlapp.download;

import android.text.format.DateFormat;

import java.lang.reflect.Method;
import java.util.Calendar;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * Singleton that fetches the base and substitute XML for the query "?c=<category>&g=<generation>".
 * Each query is fetched at most once per calendar day, unless the download fails.
 */
public class CheckBaseSubInfo {

	////////////////////////////////////////////////////////////////////
	// Instance
	////////////////////////////////////////////////////////////////////
	/** uniq instance. */
	private static CheckBaseSubInfo instance = null;

	/**
	 * Get instance.
	 * @return unique instance.
	 */
	public static CheckBaseSubInfo getInstance(){
		if(instance == null){
			instance = new CheckBaseSubInfo();
		}
		return instance;
	}

	/** Information for connect device */
	private String query = "";

	// Callback Class and method
	private Object callbackTarget = null;
	private Method callback = null;

	/** DownloadComplete Callback */
	private Method finishMethod = null;

	/**
	 * To add parameter in query string, check base and substitute xml file.<br>
	 *
	 * @param region path containing the generation number.
	 */
	public final void checkGeneration(String region){
		// Downloading BaseSubXML file.
		if(DownloadController.eDownloadStatus.DOWNLOAD_RUNNING == DownloadController.getInstance().baseSubXmlStatus) {
			return;
		}

		// Skip at Manual mode.
		if(MemoryController.getInstance().demoMode) {
			return;
		}

		int categoryId = MemoryController.getInstance().selectedCategory;
		if(categoryId < 0){
			return;
		}

		// Check Parameter.
		int generation = 0;

		// Example: a region "x/generation12/y" with category 3 gives the query "?c=3&g=12".
		// Returns without downloading when there is no "generation", no number or no '/' after it.
		if( region.lastIndexOf("generation") != -1 ) {
			String generationText = "";

			// Collect the characters after "generation" up to the next '/'.
			int offset = 0;
			while(true) {
				if(region.lastIndexOf("generation") + "generation".length() + offset >= region.length()) {
					return;
				}
				char ch = region.charAt(region.lastIndexOf("generation") + "generation".length() + offset++);

				if(ch == '/') {
					break;
				}
				generationText += ch;
			}

			if(generationText != "") {
				try {
					generation = Integer.parseInt(""+generationText);
				} catch (NumberFormatException e) {
					return;
				}
			}else {
				return;
			}
		}else {
			return;
		}

		// Create string for Query.
		query = "?c="+categoryId+"&g="+generation;

		// For Time Beyond.
		Calendar current = Calendar.getInstance();	// 現在日付
		Calendar cal = MemoryController.getInstance().getBaseSubDownloadCalendar();	// DL日時

		// Dates are compared as day strings, not as elapsed time. A download at 23:59 counts as
		// stale one minute later.
		String curStr = (String) DateFormat.format("yyyy/MM/dd", current);
		String dlStr = (String) DateFormat.format("yyyy/MM/dd", cal);

		if(dlStr.compareTo(curStr) != 0)	{// Clear Connect Device if date beyond.
			MemoryController.getInstance().clearConnectDevices();
		}

		// Basic and substituted xml download.
		// Download Xml File.
		boolean isOfferToUser = !MemoryController.getInstance().containsConnectDevice(query);

		// Skipped when this exact query was recorded on the current download day.
		if(isOfferToUser) {
			// Start Download
			try {
				// The method is looked up by name, so renaming the handler breaks this lookup. On
				// failure the handler runs at once with finishMethod null.
				finishMethod = this.getClass().getMethod("FinishDlBaseSubXmlFile_FromOtherClass");
				DownloadController.getInstance().addBaseSubXmlListener(this, finishMethod);
				DownloadController.getInstance().startBaseSubXmlDownload(query);
			} catch (Exception e) {
				// Shouldn't Through
				finishMethod = null;
				// BaseSubXML ダウンロード完了
				FinishDlBaseSubXmlFile_FromOtherClass();
			}

		}
	}

	/**
	 * base and substitute xml download finished.
	 */
	public void FinishDlBaseSubXmlFile_FromOtherClass(){

		// finishMethod is null only when listener registration failed, so there is nothing to
		// remove.
		if(finishMethod != null){
			DownloadController.getInstance().removeBaseSubXmlListener(this, finishMethod);
			finishMethod = null;
		}

		// Call Back Downloader
		if(DownloadController.eDownloadResult.DOWNLOAD_SUCCESS == DownloadController.getInstance().baseSubXmlResult){
			// Update Connected Device and Expiration
			Calendar cal = Calendar.getInstance();
			// The date and query are recorded only on success, so a failed query is retried on the
			// next call.
			MemoryController.getInstance().setBaseSubDownloadDate(cal);

			MemoryController.getInstance().addConnectDevice(query);
		}

		if(callbackTarget != null && callback != null){
			try{
				callback.invoke(callbackTarget);
			}catch(Exception e){
				; // Shouldn't Through.
			}
		}
	}
}
