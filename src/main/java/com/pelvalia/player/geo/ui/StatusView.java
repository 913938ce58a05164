package com.pelvalia.player.geo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvalia.util.ChangeListener;
import com.pelvalia.util.ItemBuilder;
import com.pelvalia.util.ItemRegistry;

/**
 * Displays a status string. When multiple statuses exist,
 * they rotate.
 */
public class StatusView extends TextView implements ChangeListener {

	private static final String TAG = StatusView.class.getSimpleName();
	
	@SuppressLint("HandlerLeak")
	final Handler handler = new StatusViewHandler(this);
	ItemRegistry statusSource;
	int index = 0;
	
	public StatusView(Context context) {
		this(context, null);
	}
	
	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(14);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(0xFFFFFFFF);
		setShadowLayer(5, 0f, 0f, 0xFF000000);
		setMaxLines(2);
	}
	
	/**
	 * An entry with no resource and no label is skipped: the text stays until the next tick. Text
	 * is set only when it changes, to avoid extra relayouts.
	 */
	final void updateText() {
		ItemBuilder item = statusSource.get(index);
		if (item != null) {
			if (item.textResId == 0 && item.label == null) {
				// nothing to show
			} else {
				String status;
				if (item.label != null) {
					status = item.label;
				} else {
					status = getResources().getString(item.textResId);
				}
				if (item.mode == 0) {
					status = status.replaceAll("%progress%", Integer.toString(item.size));
				}
				if (!getText().equals(status)) {
					setText(status);
				}
			}
		}
	}
	
	public void stop() {
		if (statusSource != null) {
			statusSource.removeListener(this);
			statusSource = null;
		}
		handler.removeMessages(1);
	}
	
	/**
	 * Always detaches from the previous source first, so a view never listens to two registries.
	 */
	public void setSource(ItemRegistry source) {
		stop();
		index = 0;
		statusSource = source;
		source.addListener(this);
	}
	
	@Override
	public void onChanged() {
		handler.removeMessages(1);
		// Message 1 drives rotation. Nothing is scheduled when the registry is empty, so the
		// handler never divides by a zero size.
		if (statusSource.size() > 0) {
			handler.sendEmptyMessage(1);
		}
	}

}
