package com.talbemex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garrelor.android.momplus.R;

/**
 * Tutorial screen telling how to scan a watermarked page.
 */
public class HowItWorksActivity extends Activity {

	/**
	 * Opens the tutorial screen from the given context.
	 */
	public static void show(Context c) {
		c.startActivity(new Intent(c, HowItWorksActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is a single TextView built in code, with no layout.
		TextView text = new TextView(this);
		// Padding is in pixels, not dp.
		text.setPadding(20, 20, 20, 20);
		text.setText(R.string.how_it_works_text);
		setContentView(text);
	}
}
