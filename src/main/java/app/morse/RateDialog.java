/*
 * Asks for an app-store rating once the app has seen some use, keeping its state in the "rateapp"
 * preferences. checkRateReminder counts launches and records the first launch time, then shows the
 * dialog from the third launch once two days have passed. The dialog's buttons open the store page
 * and stop future prompts, stop them without opening it, or just close.
 */
package app.morse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.pelnonor.morzlite.R;

public abstract class RateDialog {

	public static void checkRateReminder(Context context) {
		
		long launch_count;
		long date_firstLaunch;
		
		final SharedPreferences prefs = context.getSharedPreferences("rateapp", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for at least 3 launches and 2 days since the first launch
		if (launch_count >=  3) {
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(2l * 24l * 60l * 60l * 1000l)) {
				showRateDialog(context, editor);
			}
		}

		editor.commit();
	}
	
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.rate_title));
		
		dialog.setContentView(R.layout.dialog_rate);
		
		Button rateButton = dialog.findViewById(R.id.button_rate);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try	{		
					// Opens the store listing through a market: URI. If the launch throws, the
					// exception is printed and the prompt is still turned off.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getString(R.string.app_name_com))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		Button remindButton = dialog.findViewById(R.id.button_remind);
		remindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button noButton = dialog.findViewById(R.id.button_nothanks);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();		
	}
	
}
