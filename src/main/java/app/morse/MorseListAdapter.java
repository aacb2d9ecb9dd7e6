/*
 * Fills a list with one row per letter, showing the letter, its Morse code, an icon, and four
 * buttons that copy, flash, beep or vibrate that code through MorseEngine. Rows are recycled
 * through a ViewHolder stored in the view's tag. Listeners are attached once, when a row is
 * inflated, and read holder.morseCode, which getView rewrites on every bind, so a reused row acts
 * on the code it currently shows. The dark-theme flag chooses the button backgrounds and icon
 * names.
 */
package app.morse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnonor.morzlite.R;

public class MorseListAdapter extends ArrayAdapter {

	Context context; 
	boolean darkTheme;
	
	/**
	 * Cached child views of one row, plus the code the row currently shows, which its button
	 * listeners read.
	 */
	public class ViewHolder {	      
		TextView alphaView;		       
		TextView morseView;
		ImageView picView;
		ImageButton copyButton;
        ImageButton flashButton;
        ImageButton beepButton;
        ImageButton vibrateButton;
		String morseCode;
		
    }
	
	public MorseListAdapter(Context context, int resource, int textViewResourceId, String[] objects, boolean isDark) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		darkTheme = isDark;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater;
		// Both arrays are reloaded from resources on every call, and position indexes them
		// directly. The row count comes from the array given to the constructor, so that array
		// must not be longer than these.
		String[] morseStrings = context.getResources().getStringArray(R.array.morse_codes);
        final String[] alphaStrings = context.getResources().getStringArray(R.array.alpha_codes);
		if(convertView == null) {			
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.letterlist_layout, parent, false);
			holder = new ViewHolder();
			holder.alphaView = convertView.findViewById(R.id.letterlistA);
			holder.morseView = convertView.findViewById(R.id.letterListM);
			holder.picView = convertView.findViewById(R.id.letterListP);
			holder.copyButton = convertView.findViewById(R.id.image_copy_btn);
            holder.flashButton = convertView.findViewById(R.id.image_flash_btn);
            holder.beepButton = convertView.findViewById(R.id.image_beep_btn);
            holder.vibrateButton = convertView.findViewById(R.id.image_vibrate_btn);
			if(darkTheme) {
				holder.copyButton.setBackgroundResource(R.drawable.img_btn_bkg_dark);
                holder.flashButton.setBackgroundResource(R.drawable.img_btn_bkg_dark);
                holder.beepButton.setBackgroundResource(R.drawable.img_btn_bkg_dark);
				holder.vibrateButton.setBackgroundResource(R.drawable.img_btn_bkg_dark);
			} else {
                holder.copyButton.setBackgroundResource(R.drawable.btn_bkg);
                holder.flashButton.setBackgroundResource(R.drawable.btn_bkg);
                holder.beepButton.setBackgroundResource(R.drawable.btn_bkg);
                holder.vibrateButton.setBackgroundResource(R.drawable.btn_bkg);
            }
			// The anonymous listeners capture this final copy and read morseCode when clicked, not
			// when created.
			final ViewHolder finalHolder = holder;
			holder.copyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MorseEngine.copyToClipboard(finalHolder.morseCode);
					Toast.makeText(context, finalHolder.morseCode, Toast.LENGTH_SHORT).show();
				}
			});
			holder.flashButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MorseEngine.playFlashMorse(finalHolder.morseCode);
					Toast.makeText(context, finalHolder.morseCode, Toast.LENGTH_SHORT).show();
				}
			});
            holder.beepButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MorseEngine.playBeeps(finalHolder.morseCode);
                    Toast.makeText(context, finalHolder.morseCode, Toast.LENGTH_SHORT).show();
                }
            });
            holder.vibrateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MorseEngine.vibrate(finalHolder.morseCode);
                    Toast.makeText(context, finalHolder.morseCode, Toast.LENGTH_SHORT).show();
                }
            });
			convertView.setTag(holder);			
		}else {
			holder = (ViewHolder) convertView.getTag();		
		}
        holder.alphaView.setText(alphaStrings[position]);	 
		holder.morseView.setText(morseStrings[position]);
		holder.morseCode = morseStrings[position];
		holder.picView.setImageResource(getIconResId(alphaStrings[position].toLowerCase()));
		return convertView;
	}

	/**
	 * Looks up a drawable named morsepic_ or dark_morsepic_ followed by the lowercased letter.
	 * getIdentifier returns 0 when no such drawable exists, and that 0 replaces the morsepic_empty
	 * default; the default is kept only if the lookup throws.
	 */
	private int getIconResId(String res) {
		int result = R.drawable.morsepic_empty;
		try {
			if(darkTheme) {
				result = context.getResources().getIdentifier("dark_morsepic_" + res, "drawable", context.getPackageName());
			} else {
				result = context.getResources().getIdentifier("morsepic_" + res, "drawable", context.getPackageName());
			}
		} catch (Exception ignored) {}
		return result;
	}
}
