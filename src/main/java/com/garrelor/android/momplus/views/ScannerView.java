/*
 * Extends the library scanner view to record when its window becomes visible and to set up a
 * tutorial button on the first layout. The button is hidden when either of two string resources is
 * empty. Otherwise a click opens the how-it-works screen and records a tracking event.
 */
package com.garrelor.android.momplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.talbemex.activities.HowItWorksActivity;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Tracker;

/**
 * Override necessary things on the scanner
 */
public class ScannerView extends com.dorromex.android.scanner.ScannerView
{
	/**
	 * The time when the scanner view last became visible
	 */
	public static long scannerStartedTimestamp = -1;

	public ScannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void init()
	{
		super.init();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		// The timestamp is static, so it is shared by all instances; it stays -1 until the first
		// time the window is visible and is updated each time it becomes visible again.
		if(visibility == View.VISIBLE)
			scannerStartedTimestamp = System.currentTimeMillis();
	}

	private View tutorialButton = null;

	private final OnClickListener tutorialClickedListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Context c = getContext();
			HowItWorksActivity.show(c);
			new Tracker(c).trackTalbemexTut(c);
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);


		// onLayout runs many times, so the null check limits the lookup and the setup to the first
		// pass.
		if(tutorialButton == null)
		{
			tutorialButton = findViewById(R.id.tutorialButton);

			//Hide button if there are no values inside strings.xml
			String key = tutorialButton.getContext().getString(R.string.talbemex_key);
			String name = tutorialButton.getContext().getString(R.string.talbemex_name);

			if(key == null || key.length() == 0 || name == null || name.length() == 0)
			{
				tutorialButton.setVisibility(GONE);
			}
			else
			{
				tutorialButton.setOnClickListener(tutorialClickedListener);
			}
		}
	}

}
