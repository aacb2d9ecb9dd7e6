/*
 * Holds the text and action of one home-screen widget, stored per widget id in the "MorZWidget"
 * preferences under WidgetText and WidgetAction keys with the id appended. The defaults "MorZ" and
 * "vibrate" apply to a new instance and to any id with nothing saved. clearWidget removes both
 * keys for an id, and saveWidget writes both.
 */
package app.morse;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefs {

	public String text;
	public String action;
	
	public WidgetPrefs() {
		text = "MorZ";
		action = "vibrate";
	}

	public static void clearWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("MorZWidget", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();		
			if(editor != null) {
				editor.remove("WidgetText" + String.valueOf(appWidgetId));
				editor.remove("WidgetAction" + String.valueOf(appWidgetId));
				editor.commit();
			}
		}
	}
	
	public void loadWidget(Context context, int appWidgetId) {		
		SharedPreferences prefs = context.getSharedPreferences("MorZWidget", Context.MODE_PRIVATE);
		text = prefs.getString("WidgetText" + String.valueOf(appWidgetId), "MorZ");
		action = prefs.getString("WidgetAction" + String.valueOf(appWidgetId), "vibrate");
	}
	
	/**
	 * Writes only to preferences: the parameters shadow the fields, which stay unchanged until
	 * loadWidget runs.
	 */
	public void saveWidget(Context context, int appWidgetId, String text, String action) {
		SharedPreferences prefs = context.getSharedPreferences("MorZWidget", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();		
			if(editor != null) {
				editor.putString("WidgetText" + String.valueOf(appWidgetId), text);
				editor.putString("WidgetAction" + String.valueOf(appWidgetId), action);
				editor.commit();
			}
					
		}
	}
}
