/*
 * Runnable run on the main thread once a connection attempt ends. It refreshes the list but keeps
 * the current adapter, re-enables the memory controller, and reads the communication status for
 * the current category. On any non-zero status it clears the check mark and shows an error dialog.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

/**
 * 接続完了後にメインスレッドで行う処理 : ConnectFinishedTask.java
 */

class ConnectFinishedTask implements Runnable
{
	final SettingSelectProductActivity activity;

	ConnectFinishedTask(SettingSelectProductActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Keeps the current adapter and rebuilds listItems in place.
		activity.updateViews(false);
		
		activity.memoryController.enabled = true;
		int errorCode = activity.communication.getStatusCode(activity.deviceStatus.categoryNumber);
		// Any non-zero status, 4 included, clears the mark placed on tap and shows a dialog.
		// Status 1 gets the Wi-Fi message; all others get the connect-failure message.
		if(0 != errorCode)
		{
			activity.showCheckMark(null);
			
			activity.errorTitle = activity.getString(activity.R_string__network_error_title());
			activity.errorMessage = "";
			if(1 == errorCode)
			{
				activity.errorMessage = activity.errorMessage + activity.getString(activity.R_string__wifi_error_message());
			}
			else
			{
				activity.errorMessage = activity.errorMessage + activity.getString(activity.R_string__target_fail_connect_message());
			}
			
			// The detail text follows the chosen message after a blank line, for example the Wi-Fi
			// message, then "\n\n", then getErrorText().
			activity.errorMessage = activity.errorMessage + "\n\n" + activity.communication.getErrorText();
			activity.customDialog.show(0, activity.errorTitle, activity.errorMessage, "OK");
		}
	}
}
