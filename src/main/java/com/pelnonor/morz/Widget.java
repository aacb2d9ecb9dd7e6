/*
 * Acts as the home-screen widget provider for sending Morse text with a chosen output. onUpdate
 * rebuilds every placed instance of this widget from its saved WidgetPrefs: it sets the label and
 * an icon matching the action, and wires the button to a broadcast that carries the text and
 * action. onDeleted removes the saved settings of widgets that have been deleted.
 */
package com.pelnonor.morz;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelnonor.morzlite.R;

import app.morse.WidgetPrefs;

public class Widget
extends AppWidgetProvider
{
    /**
     * WidgetReceiver compares against the same action and extra-key strings, so changes must be
     * made in both classes.
     */
    static private String actionName = "com.morz.MORZ_WIDGET_ACTION";
    static private String actionExtraKey = "WidgetAction";
    static private String textExtraKey = "WidgetText";

    /**
     * Uses the widget id as the request code, so each widget gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT makes a rebuilt intent replace the extras of an existing one.
     */
    public static PendingIntent buildPendingIntent(
            Context context,
            int appWidgetId,
            String widgetText,
            String widgetAction)
    {

        Intent intent = new Intent(actionName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(textExtraKey,widgetText);
        intent.putExtra(actionExtraKey,widgetAction);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    public void onDeleted(Context context,int[] appWidgetIds){
        for(int widgetId : appWidgetIds){
            WidgetPrefs.clearWidget(context,widgetId);
        }

    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Iterates every widget id this provider currently has, not only the appWidgetIds
        // argument, so a call for one widget refreshes them all.
        for (int widgetId : appWidgetManager.getAppWidgetIds(
                new ComponentName(context, Widget.class))) {

            // create the widget view
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            WidgetPrefs widgetPref = new WidgetPrefs();
            widgetPref.loadWidget(context, widgetId);

            views.setTextViewText(R.id.widgetText,widgetPref.text);
            // The launcher icon is the fallback. Each later test overrides the earlier result only
            // on a case-insensitive match, so an unknown action keeps that default.
            int resID = (widgetPref.action.equalsIgnoreCase("beep"))?
                    R.drawable.baseline_audiotrack_24:R.mipmap.ic_launcher;

            resID = (widgetPref.action.equalsIgnoreCase("flash"))?
                    R.drawable.baseline_lightbulb_24:resID;

            resID = (widgetPref.action.equalsIgnoreCase("vibrate"))?
                    R.drawable.baseline_vibration_24:resID;


            views.setImageViewResource(R.id.widgetButton,resID);

            // add an intent to the view
            views.setOnClickPendingIntent(
                    R.id.widgetButton,
                    Widget.buildPendingIntent(
                            context,
                            widgetId,
                            widgetPref.text,
                            widgetPref.action
                    )
            );

            // update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }


}
