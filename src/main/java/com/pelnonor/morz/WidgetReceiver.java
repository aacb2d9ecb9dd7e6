/*
 * Receives the broadcast sent by a widget button and plays its stored text as Morse. It acts only
 * on the shared action string, reads the action and text extras, initialises MorseEngine, and
 * dispatches to vibration, beeps or flash. Flash runs only when the engine reports camera
 * permission.
 */
package com.pelnonor.morz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.morse.MorseEngine;

public class WidgetReceiver
        extends BroadcastReceiver
{
    /**
     * Must match the strings in Widget.buildPendingIntent, or clicks are ignored and the extras
     * are not found.
     */
    static private String actionName = "com.morz.MORZ_WIDGET_ACTION";
    static private String actionExtraKey = "WidgetAction";
    static private String textExtraKey = "WidgetText";

    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();

        if (actionName.equals(action)) {
            Bundle extras = intent.getExtras();
            // Missing extras give empty strings, which match no action below, so nothing plays. A
            // missing key returns null and is stopped by the check that follows.
            String morseAction =  (extras!= null)?extras.getString(actionExtraKey):"";
            String morseText =  (extras!= null)?extras.getString(textExtraKey):"";

            if((morseAction != null)&&(morseText != null)) {

                MorseEngine.init(context);

                if(morseAction.equalsIgnoreCase("vibrate")){
                    MorseEngine.vibrate(MorseEngine.textToMorse(morseText));
                }

                if(morseAction.equalsIgnoreCase("beep")){
                    MorseEngine.playBeeps(MorseEngine.textToMorse(morseText));
                }

                if (morseAction.equalsIgnoreCase("flash")){
                    // Without camera permission a flash request is dropped silently.
                    if(MorseEngine.cameraPermitted) {
                        MorseEngine.playFlashMorse(MorseEngine.textToMorse(morseText));
                    }
                }
            }
        }
    }
}
