/*
 * Builds a bottom tab bar by inflating a tab layout, wiring seven buttons to one shared click
 * listener and fading the bar in. The listener tells the buttons apart by identity and starts the
 * matching activity through Intents. On the capture screen the scanner and history buttons are
 * disabled. The scanner button opens either a combined scan-browse screen or the plain scanner,
 * depending on BaseMethods.browserOverScanner(). When it opens the scan-browse screen from a web
 * view screen, it also closes that screen.
 */
package com.garrelor.android.momplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gzscanner.client.android.CaptureActivity;
import com.microsoft.tag.api.WebViewActivity3AI;
import com.garrelor.android.momplus.Intents;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.BaseMethods;
import com.garrelor.android.momplus.viewTools.Animations;

public class BottomBar extends LinearLayout
{
	public BottomBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	public BottomBar(Context context)
	{
		super(context);

		init(context);
	}

	private View browser1, browser2, browser3, browser4, scan, hist, fave;

	private void init(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.tabbar, null);
		// Starts invisible so fadeInView can reveal it; fadeInView makes it visible only when it
		// starts the animation on the view's thread.
		view.setVisibility(View.INVISIBLE);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		browser1 = getButton(view, R.id.browser1Button);
		browser2 = getButton(view, R.id.browser2Button);
		browser3 = getButton(view, R.id.browser3Button);
		browser4 = getButton(view, R.id.browser4Button);
		scan = getButton(view, R.id.scannerButton);
		hist = getButton(view, R.id.historyButton);
		fave = getButton(view, R.id.favoritesButton);

		// These two buttons would lead to the screen already showing, so they are disabled and
		// give no clicks.
		if(context instanceof CaptureActivity)
		{
			scan.setEnabled(false);
			hist.setEnabled(false);
		}

		addView(view);

		Animations.fadeInView(view);
	}

	/**
	 * The listener field is set as soon as the superclass constructor returns, so it is already
	 * non-null when init calls this.
	 */
	private View getButton(View view, int id)
	{
		View btn = view.findViewById(id);
		btn.setOnClickListener(listener);
		return btn;
	}

	private final OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Context context = view.getContext();
			if(view == browser1)
				context.startActivity(Intents.getIntentForBrowser1(context));
			else if(view == scan)
			{
				if(BaseMethods.browserOverScanner())
				{
					context.startActivity(Intents.getScanBrowseIntent(context));
					//finish the current web view activity without a transition
					if(context instanceof WebViewActivity3AI)
					{
						WebViewActivity3AI activity = ((WebViewActivity3AI)context);
						activity.finish();
						// Passing 0, 0 removes the exit transition, so the change to the
						// scan-browse screen shows no animation.
						activity.overridePendingTransition(0, 0);
					}
				}
				else
					context.startActivity(Intents.getScannerIntent(context));
			}
			else if(view == hist)
				context.startActivity(Intents.getHistoryIntent(context));
			else if(view == fave)
				context.startActivity(Intents.getFavesIntent(context));
			else if(view == browser2)
				context.startActivity(Intents.getIntentForBrowser2(context));
			else if(view == browser3)
				context.startActivity(Intents.getIntentForBrowser3(context));
			else if(view== browser4)
				context.startActivity(Intents.getIntentForBrowser4(context));
		}
	};
}
