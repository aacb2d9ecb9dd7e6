/*
 * Drives DecodeActivity from the Encode screen through the drawer: the converted Morse is carried
 * over, decoded, copied and cleared. Then Morse is built with the key buttons, decoded and shared,
 * and last the input length cap is checked.
 */
package com.pelnonor.morz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonor.morzlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DecodeActivityTest {

    @Test
    public void decodesTheMorseFromTheEncodeScreenAndFromTheKeys() throws Exception {
        EncodeActivity encode = TestSupport.startApp();
        ((EditText) encode.findViewById(R.id.alphaText)).setText("sos");
        encode.findViewById(R.id.convertButton).performClick();
        DecodeActivity decode = TestSupport.openFromDrawer(encode, R.id.nav_decode, DecodeActivity.class);

        EditText input = decode.findViewById(R.id.decodeMorseText);
        TextView output = decode.findViewById(R.id.decodedMorseText);
        // The Decode input opens holding the Encode screen's output, with its trailing space.
        assertEquals("... --- ... ", input.getText().toString());
        decode.findViewById(R.id.decodeButton).performClick();
        assertEquals("sos", output.getText().toString());
        decode.findViewById(R.id.copyDecodedButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) decode.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sos", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        decode.findViewById(R.id.clearMorseButton).performClick();
        // An empty input leaves the decode button disabled.
        assertFalse(decode.findViewById(R.id.decodeButton).isEnabled());
        // Space and slash are separate keys, so the word break here is typed as space, slash,
        // space.
        for (int key : new int[]{R.id.dashButton, R.id.dotButton, R.id.dashButton, R.id.dotButton,
                R.id.spaceButton, R.id.slashButton, R.id.spaceButton, R.id.dotButton}) {
            decode.findViewById(key).performClick();
        }
        assertEquals("-.-. / .", input.getText().toString());
        decode.findViewById(R.id.decodeButton).performClick();
        // The slash between the two letters becomes one space in the text.
        assertEquals("c e", output.getText().toString());

        decode.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Share starts a chooser, and the SEND intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(decode.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("c e", send.getStringExtra(Intent.EXTRA_TEXT));

        // The lite build caps the Morse input at 100 characters.
        input.setText(new String(new char[150]).replace('\0', '.'));
        // Setting 150 dots keeps only 100 of them.
        assertEquals(100, input.getText().length());
    }
}
