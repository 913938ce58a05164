/*
 * Renders a layout resource to a bitmap without attaching it to a window. It inflates the layout
 * against a throwaway parent, applies the bundled font to its TextViews, and fills in text by view
 * id. It then measures and lays out at exactly width by height and draws onto an ARGB_8888 bitmap
 * of that size.
 */
package com.pelvalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

public class ViewSnapshot {
	public static Bitmap renderViewToBitmap( Context context, int id, int width, int height ) {
		return renderViewToBitmap(context, id, width, height, Collections.<Integer, String>emptyMap());
	}
	
	public static Bitmap renderViewToBitmap( Context context, int id, int width, int height, Map<Integer, String> text ) {
		View targetView;
		LinearLayout fakeParent = new LinearLayout(context);
		fakeParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(context);
		// inflate against a parent so the root layout params are applied
		targetView = inflater.inflate(id, fakeParent, false);
		applyFontToViews(targetView);

		// Each key must be the id of a TextView inside the inflated layout.
		for (int elemId : text.keySet()) {
			((TextView)targetView.findViewById(elemId)).setText(text.get(elemId));
		}
		
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		// Measure and layout must run before draw, or the views have zero size and nothing is
		// drawn.
		targetView.measure(widthSpec, heightSpec);
		targetView.layout(0, 0, width, height);

		Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );
		targetView.draw( c );
		return b;
	}

	/**
	 * Recurses depth-first through ViewGroups; any TextView subclass, such as Button, also gets
	 * the font.
	 */
	public static void applyFontToViews(View view) {
		if (view instanceof TextView) {
			FontHelper.applyFont((TextView)view);
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i=0; i < group.getChildCount(); i++) {
				applyFontToViews(group.getChildAt(i));
			}
		}
	}
}
