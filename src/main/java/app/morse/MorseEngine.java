/*
 * Turns text into Morse strings and back, and plays Morse strings as vibration, beeps or
 * camera-torch flashes, all through static state shared across the app. init must run first: it
 * stores the context, loads the parallel letter and code arrays and calls loadTiming, which sets
 * the durations. buildPattern converts a dot-dash string into alternating gap and on times in
 * milliseconds. vibrate hands that array to the Vibrator, while playBeeps and playFlashMorse each
 * walk it on a new thread. release stops every output and frees the camera and tone generator.
 */
package app.morse;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnonor.morzlite.R;

public abstract class MorseEngine {

	//Vibration durations
	public static int dotDuration;
	/**
	 * Dot, dash and gap lengths in milliseconds, all written by loadTiming; buildPattern reads the
	 * dot and dash lengths and gapFor the three gaps.
	 */
	public static int dashDuration;
	private static int elementGap;
	private static int letterGap;
	private static int wordGap;
	
	//Utilities
	private static ToneGenerator toneGenerator;
	/**
	 * Opened by openCamera and held until release; torchActive records that torch mode was set, so
	 * torchOff only changes the flash mode when needed.
	 */
	private static Camera camera;
	private static boolean torchActive;
	/**
	 * Read by the beep thread before each pattern entry, hence volatile; release clears it to end
	 * that loop.
	 */
	private static volatile boolean beeping;
	/**
	 * Set after a camera error or by release, so the next torchOn goes through openCamera again.
	 */
	private static boolean cameraFailed;
	private static volatile boolean flashing;
	/**
	 * Words per minute that the dot length is derived from; under Farnsworth timing this is the
	 * character speed, at least 18.
	 */
	private static int wpm;
	
	//Context
	private static Context appContext;
	
	//Vibrator
	private static Vibrator vibrator;
	private static boolean vibrating;
	
	//Morse codes
	private static String[] alphabet;
	/**
	 * Parallel to alphabet: morseCodes[i] is the code for alphaAt(i), and both are loaded from
	 * string resources in init.
	 */
	private static String[] morseCodes;
	
	//Permission
	public static boolean cameraPermitted;
	
	/**
	 * torchActive is set before the parameters change, so torchOff still resets the flash after a
	 * partial failure. Any exception marks the camera failed and is otherwise swallowed.
	 */
	public static void torchOn() {
	    if((camera == null) || cameraFailed) openCamera();
	    if((camera != null) && !cameraFailed)
        {
            try
            {
                torchActive = true;
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
                cameraFailed = false;
            }
            catch(Exception ce)
            {
                cameraFailed = true;
            }
        }
	}
	
	/**
	 * Silences the current tone without clearing beeping; only release ends a running beep thread.
	 */
	public static void stopBeep() {
	    if(toneGenerator != null) 
	    {
	        try {
                toneGenerator.stopTone();
            } catch (Exception e) {
                e.printStackTrace();
            }
	    }
	}
	
	/**
	 * A failure here marks the camera failed, so the next torchOn goes through openCamera first.
	 */
	public static void torchOff() {
	    if(camera != null)
        {
	        if(torchActive) {
                try
                {
                    Camera.Parameters p = camera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                    torchActive = false;
                    camera.stopPreview();
                }
                catch(Exception ce)
                {
                    cameraFailed = true;
                }
            }
        }
    }
	
	public static void stopVibrate() {
	    if(vibrator != null) {
	        if(vibrating ) {
	            vibrating = false;
	            vibrator.cancel();
            }
        }
    }
	
	/**
	 * A Vibrator pattern starts with a wait and then alternates on and off times, the same layout
	 * buildPattern produces; -1 plays it once without repeating.
	 */
	public static void vibrate(String morse) {
	    initVibrator();
	    vibrating = true;
	    long[] pattern = buildPattern(morse);
	    vibrator.vibrate(pattern, -1);
    }
	
	/**
	 * Runs on a new thread so the caller is not blocked by the sleeps. Odd pattern entries sound a
	 * tone for their length, and even entries are silence.
	 */
	public static void playBeeps(final String morse) {
	    beeping = true;
	    new Thread(new Runnable() {
            @Override
            public void run() {
                long[] beeps = buildPattern(morse);
                for(int i = 0; i < beeps.length; i++) {
                    // The flag is checked only between entries, so clearing it takes effect after
                    // the current tone or pause ends.
                    if(beeping) {
                        if(i % 2 == 0) { // even entries are gaps
                            pause(beeps[i]);
                        } else {
                            playTone(beeps[i]);
                        }
                    } else {
                        stopBeep();
                        break;
                    }
                }
            }
        }).start();
    }
	
	/**
	 * cameraFailed is set so the next torchOn reopens the camera. Clearing flashing and beeping
	 * ends running playback threads at their next entry.
	 */
	public static void release() {
	    torchOff();
	    if(camera != null) {
	        camera.stopPreview();
	        camera.setPreviewCallback(null);
	        camera.release();
	        camera = null;
        }
        cameraFailed = true;
	    flashing = false;
	    
	    stopVibrate();
	    vibrator = null;

	    stopBeep();
	    if(toneGenerator != null) {
	        toneGenerator.release();
	        toneGenerator = null;
        }
        beeping = false;
	}
	
	public static void copyToClipboard(String text)
    {
        ClipboardManager clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("MorZ", text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(appContext, R.string.clipboard_toast, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Mirrors playBeeps with the torch: odd entries turn it on for their length and even entries
	 * keep it off. The torch is switched off after every entry and when the flag is cleared.
	 */
	public static void playFlashMorse(final String text)
    {
        flashing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long[] flashes = buildPattern(text);
                for(int i = 0; i < flashes.length; i++) {
                    if(flashing) {
                        if(i % 2 == 0) { // even entries are gaps
                            torchOff();
                            pause(flashes[i]);
                        } else {
                            torchOn();
                            pause(flashes[i]);
                            torchOff();
                        }
                        torchOff();
                    } else {
                        torchOff();
                        break;
                    }
                }
            }
        }).start();
    }
	
	/**
	 * Gives the lowercased first character of alphabet entry i, the form textToMorse compares
	 * input against and morseToText outputs.
	 */
	public static char alphaAt(int i) {
		if(i <= alphabet.length) {
			return alphabet[i].toLowerCase().charAt(0);
		} else {
			return 0;
		}
	}
	
	/**
	 * Words split on runs of newlines or slashes and letters on single spaces. Each letter is
	 * found by linear search in morseCodes and replaced by alphaAt of the same index. Tokens that
	 * match no code are dropped, and words are joined by one space. For example, with codes A, B
	 * and C, the input "A B / C" splits into "A B" and "C", giving the letters for A and B, a
	 * space, then the letter for C.
	 */
	public static String morseToText(String input) {
        String text = "";
        String morseWords[];

        morseWords = input.trim().split("[\\n/]+");
        // split on words
        for (String morseWord : morseWords) {
            String morseLetters[] = morseWord.trim().split(" ");
            // split on letter in a word
            for (String morseLetter : morseLetters) {
                for (int j = 0; j < morseCodes.length; j++) {
                    String s = morseAt(j);
                    if (morseLetter.equals(s)) {
                        text += alphaAt(j);
                        break;
                    }
                }
            }
            text += " ";
        }
        return text.trim();
    }
	
	/**
	 * Opens only when no camera is held and requestCameraPermission reports a grant. An open
	 * failure is shown through showError, since this can run on the flash thread. Holding a camera
	 * clears cameraFailed.
	 */
	private static void openCamera() {
	    if(camera == null) {
            if(requestCameraPermission()) {
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    showError(appContext.getString(R.string.camera_error) + e.getMessage());
                    cameraFailed = true;
                }
            }
        }
        if(camera != null) cameraFailed = false;
    }
	
	public static void loadCameraPermission() {
	    cameraPermitted = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_camera_permitted", false);
    }
	
	/**
	 * Picks the silence after an element from the two characters that follow it: a dot or dash
	 * gives the element gap, a space then a dot or dash gives the letter gap, and a space then a
	 * slash gives the word gap. Any other pair falls through to 0. At 10 wpm, in "-- ." the first
	 * dash is followed by 120 ms and the second by 360 ms.
	 */
	private static int gapFor(char c, char next_c) {
        switch (c) {
            case '.':
            case '-':
                return elementGap;
            case ' ':
                switch (next_c) {
                    case '.':
                    case '-':
                        return letterGap;
                    case '/':
                        return wordGap;
                }
            default:
                return 0;
        }
    }
	
	public static String morseAt(int i) {
		if(i <= alphabet.length) {
			return morseCodes[i];
		} else {
			return "";
		}
	}
	
	/**
	 * Each input character, lowercased, is looked up in alphabet, and a match appends its code and
	 * a space. A space or newline that differs from the previous character appends "/ ", so a run
	 * of one kind of whitespace gives one break; other unmatched characters are skipped. For
	 * example "ab c" gives the codes for a and b, each followed by a space, then "/ ", then the
	 * code for c and a space.
	 */
	public static String textToMorse(String input) {
		String morse = "";
		int ptext = 0;
		char lastchar = 0;
		while(ptext < input.length()) {
			char c = input.toLowerCase().charAt(ptext);		
			for(int i = 0; i < alphabet.length; i++) {
				if(c == alphaAt(i) ) {
					//We have a match
					morse += morseAt(i);
					if(ptext < input.length()) morse += " ";
					// Moving i past the end stops the search at the first match.
					i = alphabet.length;
				} 				
				if((c == ' ') || (c == '\n')) {
					if(c != lastchar) {
						//Token word break
						morse += "/ ";
						break;
					}
				}
			}
			ptext++;
			lastchar = c;
		}
		return morse;
	}
	
	/**
	 * Created at volume 100 on the DTMF stream. If construction fails, the generator stays null,
	 * the error is shown, and the next call tries again.
	 */
	private static void initTone() {
		if(toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
			} catch (RuntimeException e) {
				showError(appContext.getString(R.string.tone_error) + e.getMessage());
			}
		}
	}
	
	private static void initVibrator() {
        if(vibrator == null) {
            try {
                vibrator = (Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE);
            } catch (RuntimeException re) {
                Toast.makeText(appContext, appContext.getString(R.string.vibrate_error) + re.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	public static boolean isTextIncluded() {
		return(PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_include_text", false));
	}
	
	/**
	 * With an Activity context, it stores the current grant state in preferences and, if the
	 * permission is not granted, starts the asynchronous system request; the answer is then read
	 * back from preferences. A call that triggers the request therefore returns false even if the
	 * user grants it, and a later call sees the grant. Other contexts just get the stored value.
	 */
	public static boolean requestCameraPermission() {
        if(appContext instanceof Activity) {
            boolean permitted;
            SharedPreferences sharedPref;
            if(ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity)appContext, new String[]{Manifest.permission.CAMERA}, 1);
                permitted = false;
                sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_camera_permitted", permitted);
                editor.commit();
            } else {
                permitted = true;
                sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("pref_camera_permitted", permitted);
                editor.commit();
            }
        }
        loadCameraPermission();
	    return(cameraPermitted);
    }
	
	public static boolean isLiteBuild() {
		String packageName = appContext.getPackageName();
		return packageName.toLowerCase().contains("lite");
	}
	
	/**
	 * Entry 0 is the 500 ms lead-in, and each dot or dash adds its length plus the gap after it.
	 * Other characters add nothing, so the array is sized for the case where every character is an
	 * element and trimmed at the end.
	 */
	public static long[] buildPattern(final String input) {
        long pattern[] = new long[(2 * input.length()) + 1];
        int i = 0;
        pattern[i++] = 500; // 0.5 second startup delay
        char c = 0;
        char next_c = 0;
        char after_next_c = 0;
        for(int ptext = 0; ptext < input.length(); ptext++) {
            c = input.toLowerCase().charAt(ptext);
            // Look-ahead for gapFor; at the last character both are 0, so the final element gets a
            // 0 gap, which the trim removes.
            if(ptext < input.length() - 1) {
                next_c = input.toLowerCase().charAt(ptext + 1);
                if(ptext < input.length() - 2) {
                    after_next_c = input.toLowerCase().charAt(ptext + 2);
                }
            } else {
                after_next_c = 0;
                next_c = 0;
            }
            switch (c)
            {
                case '.':
                pattern[i++] = dotDuration;
                pattern[i++] = gapFor(next_c, after_next_c);
                break;
                case '-':
                pattern[i++] = dashDuration;
                pattern[i++] = gapFor(next_c, after_next_c);
                break;
                default:
            }
        }
        //Keep the leading entries up to the last non-zero one
        int patternLength = 0;
        // At 10 wpm ". -" fills [500, 120, 360, 360, 0, 0, 0], and [500, 120, 360, 360] is kept,
        // cutting the zero gap after the last element.
        for(int jt = 0; jt <= pattern.length - 1; jt++) {
            if(pattern[jt] != 0) patternLength = jt + 1;
        }
        long[] trimmed = new long[patternLength];
        for(int it = 0; it <= trimmed.length - 1; it++) {
            trimmed[it] = pattern[it];
        }
        return trimmed;
    }
	
	/**
	 * Shows the toast on the main thread, since the playback threads have no Looper.
	 */
	private static void showError(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * An interrupt is printed and ends the wait early, and playback carries on with the next
	 * entry.
	 */
	public static void pause(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startTone gets the duration, and the thread also sleeps that long so the loop stays in step.
	 * Any exception from stopTone, including a missing generator, is caught and printed.
	 */
	private static void playTone(long duration) {	
		initTone();
		if(toneGenerator != null) toneGenerator.startTone(ToneGenerator.TONE_DTMF_D, (int) duration);
		pause(duration);
		try {
		    toneGenerator.stopTone();
        } catch (Exception e) {
		    e.printStackTrace();
        }
	}
	
	/**
	 * A tone with no end time: it keeps sounding until stopBeep or release.
	 */
	public static void startTone() {
		initTone();
		if(toneGenerator != null) toneGenerator.startTone(ToneGenerator.TONE_DTMF_D);
	}
	
	/**
	 * Only the first call takes effect, so the first context passed is used for resources,
	 * preferences and toasts from then on.
	 */
	public static void init(Context context) {
		if(appContext == null) {
			appContext = context;
			alphabet = context.getResources().getStringArray(R.array.alpha_codes);
			morseCodes = appContext.getResources().getStringArray(R.array.morse_codes);
			loadTiming();
		}
	}
	
	/**
	 * A dot lasts 1200 / wpm ms: at 10 wpm the dot and element gap are 120 ms, the dash and letter
	 * gap 360 ms and the word gap 840 ms. With Farnsworth timing, elements use the character speed
	 * from pref_sspeed, and only the letter and word gaps stretch to meet the overall pref_wpm
	 * speed. Both settings are parsed as integers, so a non-numeric value throws and 0 divides by
	 * zero.
	 */
	public static void loadTiming() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
		String wpmSettingVal = sharedPref.getString("pref_wpm", "10");
		String sspeedSettingVal = sharedPref.getString("pref_sspeed", "10");
		boolean useFarnsworthVal = sharedPref.getBoolean("pref_use_farnsworth", false);
		if(!useFarnsworthVal) {
			wpm = Integer.parseInt(wpmSettingVal);
			dotDuration = 1200 / wpm; //Based on standard word PARIS
			dashDuration = dotDuration * 3;
			elementGap = dotDuration;
			letterGap = dashDuration;
			wordGap = dotDuration * 7;
		} else {
			wpm = Integer.parseInt(sspeedSettingVal);
			if(wpm < 18) wpm = 18;
			int overallWpm = Integer.parseInt(wpmSettingVal);
			dotDuration = 1200 / wpm; //Based on standard word PARIS
			dashDuration = dotDuration * 3;
			elementGap = dotDuration;
			// At 18 and 10 wpm the dot is 66 ms, and (1080 - 372) / 18 / 10 * 100 ≈ 393.3. That
			// makes the letter gap 621 ms and the word gap 1449 ms, so PARIS takes 6 s.
			double letterGapAdjusted = ((wpm * 60.0) - (37.2 * overallWpm)) / wpm; //based on Farnsworth timing
			letterGapAdjusted *= 100.0 / overallWpm;
			// 70/19 and 30/19 split the adjusted spacing between word and letter gaps in the 7:3
			// ratio of standard timing.
			double wordSpaceAdjusted = (letterGapAdjusted * 70 / 19); //based on Farnsworth timing
			letterGapAdjusted = (30 * letterGapAdjusted / 19); //based on Farnsworth timing
			letterGap = (int)letterGapAdjusted;
			wordGap = (int)wordSpaceAdjusted;
		}
	}
	
	/**
	 * When pref_include_text is on, the plain text is appended after a blank line before the share
	 * chooser opens.
	 */
	public static void shareText(String morseString, String alphaString) {
		String mytext = morseString;
		if(isTextIncluded()) {
			mytext += "\n\n" + alphaString;
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,appContext.getString(R.string.share_subject));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mytext);
		appContext.startActivity(Intent.createChooser(shareIntent, appContext.getString(R.string.share_via_label)));
	}
}
