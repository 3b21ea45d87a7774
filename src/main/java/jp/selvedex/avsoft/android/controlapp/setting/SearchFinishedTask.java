/*
 * Runnable run on the main thread when a device search ends. It rebuilds the list with a fresh
 * adapter, re-enables the memory controller and reports any search error for the current category
 * in a dialog.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

/**
 * 検索完了後にメインスレッドで行う処理 : SearchFinishedTask.java
 */

class SearchFinishedTask implements Runnable
{
	final SettingSelectProductActivity activity;

	SearchFinishedTask(SettingSelectProductActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Sets a new adapter so the new search results are listed.
		activity.updateViews(true);
		
		activity.memoryController.enabled = true;
		// ConnectFinishedTask reports status 4 as a failure, but this task stays silent on it.
		// Status 2 falls through to the general communication message.
		int errorCode = activity.communication.getStatusCode(activity.deviceStatus.categoryNumber);
		// Status 0 and 4 show no dialog. Status 1 and 3 each have their own message, and any other
		// code gets the general one. getErrorText is appended after a blank line.
		if(0 != errorCode && 4 != errorCode)
		{
			activity.errorTitle = activity.getString(activity.R_string__network_error_title());
			activity.errorMessage = "";
			if(1 == errorCode)
			{
				activity.errorMessage = activity.errorMessage + activity.getString(activity.R_string__wifi_error_message());
			}
			else if(3 == errorCode)
			{
				activity.errorMessage = activity.errorMessage + activity.getString(activity.R_string__target_not_found_message());
			}
			else
			{
				activity.errorMessage = activity.errorMessage + activity.getString(activity.R_string__communication_error_message());
			}
			
			activity.errorMessage = activity.errorMessage + "\n\n" + activity.communication.getErrorText();
			activity.customDialog.show(0, activity.errorTitle, activity.errorMessage, "OK");
		}
	}
}
