/*
 * Builds a title bar from an inflated layout with a title text, a star button, an extras button
 * and an up button. All three buttons send their clicks to one listener, which forwards them to a
 * Callbacks object given later through setCallbackMethods. The star's on/off state is kept in its
 * view tag as a Boolean. init sets that tag to false, setStarred keeps it in step with the
 * drawable, and isStarred reads it back.
 */
package com.garrelor.android.momplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelor.android.momplus.R;

public class TitleBar extends LinearLayout
{
	private ImageView starButton, extraButton;
	private TextView title;
	private LinearLayout prevButton;
	private Callbacks callback;

	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

	}

	public void setUpEnabled(boolean b)
	{
		setUpEnabled(prevButton, b);
	}

	/**
	 * Static so it can toggle any layout that has an upButtonArrow child; INVISIBLE keeps the
	 * arrow's space so nothing shifts, and turning off clickable and enabled stops clicks.
	 */
	public static final void setUpEnabled(LinearLayout button, boolean enabled)
	{
		if(enabled)
		{
			button.findViewById(R.id.upButtonArrow).setVisibility(VISIBLE);
			button.setClickable(true);
			button.setEnabled(true);
		}
		else
		{
			button.findViewById(R.id.upButtonArrow).setVisibility(INVISIBLE);
			button.setClickable(false);
			button.setEnabled(false);
		}
	}

	public TitleBar(Context context)
	{
		super(context);

		init(context);
	}

	private void init(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.titlebar, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		extraButton = (ImageView)view.findViewById(R.id.extrasButton);
		extraButton.setOnClickListener(listener);

		starButton = (ImageView)view.findViewById(R.id.starButton);
		starButton.setOnClickListener(listener);
		starButton.setTag(Boolean.FALSE); //the non fave star

		title = (TextView)view.findViewById(R.id.titleView);
		prevButton = (LinearLayout)view.findViewById(R.id.leftTitleButton);
		prevButton.setOnClickListener(listener);

		addView(view);
	}

	public void setTitle(String title)
	{
		this.title.setText(title);
	}

	public void setStarred(boolean starred)
	{
		if(starred)
		{
			starButton.setImageResource(R.drawable.star_on);
			starButton.setTag(Boolean.TRUE);
		}
		else
		{
			starButton.setImageResource(R.drawable.star_off);
			starButton.setTag(Boolean.FALSE);
		}
	}

	public boolean isStarred()
	{
		// Unboxes the tag, which relies on init having set it to a Boolean before the first call.
		return (Boolean)starButton.getTag();
	}

	private final OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Until setCallbackMethods is called, clicks are dropped.
			if(callback != null)
			{
				if(v == starButton)
					callback.starClicked();
				else if(v == extraButton)
					callback.extraClicked();
				else if(v == prevButton)
					callback.goToParent();
			}
		}
	};

	public void setCallbackMethods(Callbacks c)
	{
		callback = c;
	}

	public static interface Callbacks
	{
		public void backClicked();
		public void fwdClicked();
		public void starClicked();
		public void extraClicked();
		public void goToParent();
	}
}
