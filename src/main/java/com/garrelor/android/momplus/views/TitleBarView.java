/*
 * Builds a title bar with a left image and a right image from an inflated layout. Each image
 * forwards its clicks to its own ICallback with a null value. The callbacks are fixed at
 * construction and can't be changed later. Images are set by resource id afterwards, and
 * showRightImage makes the right one visible.
 */
package com.garrelor.android.momplus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrelor.android.momplus.R;

public class TitleBarView extends RelativeLayout {

	private ImageView leftImage;
	private ImageView rightImage;

	public TitleBarView(Context context, AttributeSet attrs,
			ICallback leftCallback, ICallback rightCallback) {
		super(context, attrs);
		init(context, leftCallback, rightCallback);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle,
			ICallback leftCallback, ICallback rightCallback) {
		super(context, attrs, defStyle);
		init(context, leftCallback, rightCallback);
	}

	public TitleBarView(Context context, ICallback leftCallback,
			ICallback rightCallback) {
		super(context);
		init(context, leftCallback, rightCallback);
	}

	private void init(Context context, ICallback leftCallback,
			ICallback rightCallback) {
		// Inflated without a parent, then added as the child of this RelativeLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.title_bar_view, null);

		leftImage = (ImageView) view.findViewById(R.id.left_img);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is always null, so the callback only learns that the left image was
				// clicked.
				leftCallback.call(null);
			}
		});

		rightImage = (ImageView) view.findViewById(R.id.right_img);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightCallback.call(null);
			}
		});

		addView(view);
	}

	public void setLeftImage(int image_id) {
		leftImage.setImageResource(image_id);
	}

	public void setRightImage(int image_id) {
		rightImage.setImageResource(image_id);
	}

	public void showRightImage() {
		rightImage.setVisibility(VISIBLE);
	}
}
