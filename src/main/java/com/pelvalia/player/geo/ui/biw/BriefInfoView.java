/*
 * Shows the brief info panel for the selected POI of a PoiLayerController. Selection and state
 * changes from the controller's POI source become messages to BriefInfoViewHandler, which fills in
 * the text, distance and image and calls updateView. The state becomes mode, which picks the
 * layout: 2 is full with actions, 0 compact with the right panel, 3 compact without it, and
 * anything else hidden. Listeners are added when a controller is set or the view attaches, and
 * removed on detach or controller change.
 */
package com.pelvalia.player.geo.ui.biw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.layer.PoiLayerController;
import com.pelvalia.poi.PoiListener;
import com.pelvalia.poi.RadiusListener;
import com.pelvalia.ui.LayerMetrics;
import com.pelvalia.util.AppEnvironment;

import java.util.ArrayList;
import java.util.List;

public class BriefInfoView extends LinearLayout implements View.OnClickListener, PoiListener, RadiusListener, ActionExecutor {

	private static final String TAG = BriefInfoView.class.getSimpleName();
	
	PoiLayerController controller;
	POI poi;
	/**
	 * Last state received from the POI source; it stays -1 until the first one arrives, and
	 * updateView treats -1 as hidden.
	 */
	int mode = -1;
	/**
	 * Distance last written to distanceView, compared by the handler's one-second tick.
	 */
	int lastDistance = -100;
	
	/**
	 * Loads the POI image into poiImageView; the handler cancels it before each new POI.
	 */
	final BriefInfoViewImageHandler imageLoader = new BriefInfoViewImageHandler(this);
	private final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-2, -2); 
	private Handler handler = new BriefInfoViewHandler(this);
	TextView titleView;
	TextView line2View;
	TextView attributionView;
	ImageView poiImageView;
	private View topView;
	private View rightView;
	private ImageView logoView;
	private View logoContainer;
	TextView distanceView;
	private BriefInfoViewActionsMenu actionsMenu;
	private Bitmap placeholderBitmap;
	private LayerMetrics style;
	private String layerName;

	public BriefInfoView(Context context) {
		this(context, null);
	}
	
	public BriefInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(View.GONE);
		LayoutInflater.from(context).inflate(R.layout.layar_view_biw, this, true);
		titleView = (TextView) findViewById(R.id.briefTitle);
		line2View = (TextView) findViewById(R.id.briefLine2);
		attributionView = (TextView) findViewById(R.id.attribution);
		poiImageView = (ImageView) findViewById(R.id.poiImage);
		topView = findViewById(R.id.biwTop);
		rightView = findViewById(R.id.biwRight);
		logoView = (ImageView) findViewById(R.id.logo);
		logoContainer = findViewById(R.id.logoContainer);
		distanceView = (TextView) findViewById(R.id.distance);
		actionsMenu = (BriefInfoViewActionsMenu) findViewById(R.id.biwActions);
		actionsMenu.setActionHandler(this);
		setClickable(true);
		setOnClickListener(this);
	}

	// called from the handler to update the view
	final void updateView() {
		// Reads the layer from controller, so a controller must be set. Mode 2 gives the title two
		// lines and builds the action rows. Modes 0 and 3 use one line and clear the menu, and
		// mode 3 also hides the right panel and logo.
		if (poi == null) {
			setVisibility(View.GONE);
		} else {
			applyLayerStyle(controller.getLayer());
			if (mode == 2) {
				titleView.setMaxLines(2);
				actionsMenu.showActions(controller.getLayer(), poi);
				if (style != null) rightView.setBackgroundColor(style.biwBgColor);
				showActions();
				setVisibility(View.VISIBLE);
			} else if (mode == 0) { 
				if (style != null) rightView.setBackgroundColor(style.biwBgColor);
				titleView.setMaxLines(1);
				actionsMenu.clear();
				showActions();
				setVisibility(View.VISIBLE);
			} else if (mode == 3) {
				if (style != null) rightView.setBackgroundColor(style.biwBgColor);
				titleView.setMaxLines(1);
				actionsMenu.clear();
				hideActions();
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Restyles only when the layer's name differs from the last one styled, so repeated passes for
	 * the same layer skip the metrics lookup and icon load. It holds the view's monitor, the same
	 * one executeAction takes.
	 */
	void applyLayerStyle(Layer20 layer) {
		synchronized (this) {
			if (layer == null) {
				return;
			}
			String name = layer.getName();
			if (!name.equals(layerName)) {
				layerName = name;
				setStyle(LayerMetrics.fromLayer(layer));
			}
		}
	}

	private void hideActions() {
		rightView.setVisibility(View.GONE);
		logoContainer.setVisibility(View.GONE);
		if (style != null) {
			topView.setBackgroundColor(style.bannerBgColor);
			rightView.setBackgroundColor(style.biwBgColor);
		}
	}
	
	private void showActions() {
		rightView.setVisibility(View.VISIBLE);
		logoContainer.setVisibility(View.VISIBLE);
		if (style != null) {
			topView.setBackgroundColor(style.bannerBgColor);
			rightView.setBackgroundColor(style.biwBgColor);
		}
	}

	@SuppressWarnings("unused")
	private List getActionsForMoreItem() {
		ArrayList actionList = new ArrayList();
		for (int i = 5; i < poi.actions.length; ++i) {
			actionList.add(poi.actions[i]);
		}
		return actionList;
	}
	
	final void setPoiImage(Bitmap bitmap) {
		// A null bitmap shows the placeholder, which is itself null before attach and after
		// detach.
		Bitmap useBitmap = bitmap == null ? placeholderBitmap : bitmap;
		poiImageView.setImageBitmap(useBitmap);
	}

	private void setStyle(LayerMetrics widgetStyle) {
		this.style = widgetStyle;
		if (this.style != null) {
			titleView.setTextColor(this.style.bannerTxtColor);
			line2View.setTextColor(this.style.textColor);
			attributionView.setTextColor(this.style.titleColor);
			distanceView.setTextColor(this.style.titleColor);
			line2View.setLayoutParams(wrapParams);
			attributionView.setLayoutParams(wrapParams);
			topView.setBackgroundColor(style.bannerBgColor);
			rightView.setBackgroundColor(style.biwBgColor);
			if (layerName != null) {
				// The banner icon is looked up by layer name, so it is fetched only once a name is
				// known.
				AppEnvironment.requireInstance().getImageLoader().loadCachedImage(layerName, "banner_icon", logoView, null);
			}
		}
	}

	@Override
	public void onRadiusChanged(int newMode) {
		// once in mode 4, only a change to mode 5 is accepted
		if (mode == newMode || (mode == 4 && newMode != 5)) {
			return;
		}
		mode = newMode;
		// Pending mode messages are dropped, so only the latest mode is applied.
		handler.removeMessages(2);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onPoiChanged(POI p, boolean manualAction) {
		// Selection changes within 50 ms collapse into one refresh, and that refresh reads the
		// current POI from the source, not the argument.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 50);
	}
	
	@Override
	public void executeAction(Layer20 layer, POI poi, Action action) {
		synchronized (this) {
			// A closing action clears the selection before the controller runs the action.
			if (action != null && action.isCloseBiw()) {
				controller.getPoiSource().notifyPoi(null, false);
			} 
			controller.handlePoiAction(poi, action);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		placeholderBitmap = BitmapFactory.decodeResource(
			getResources(), R.drawable.layar_no_poi_image
		);
		if (poiImageView.getDrawable() == null) {
			setPoiImage(null);
		}
		// Detach removes these listeners, so re-attaching with the same controller subscribes
		// again here.
		if (controller != null) {
			controller.getPoiSource().addPoiListener(this);
			controller.getPoiSource().addRadiusListener(this);
		}
		// register listeners
	}
	
	@Override
	public void onClick(View v) {
		// Tapping toggles the selection: an explicit one is released, and an automatic one becomes
		// explicit. In notifyPoi that can move state to 2 when the POI opens on click.
		POI poi = controller.getPoiSource().getCurrentPoi();
		if (poi != null) {
			if (controller.getPoiSource().isActive()) {
				controller.getPoiSource().notifyPoi(null, false);
			} else {
				controller.getPoiSource().notifyPoi(poi, true);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (placeholderBitmap != null) {
			// The bitmap is recycled on detach and decoded again on the next attach, which shows
			// it again; the image view lets go of it first.
			if (poiImageView.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) poiImageView.getDrawable()).getBitmap() == placeholderBitmap) {
				poiImageView.setImageDrawable(null);
			}
			placeholderBitmap.recycle();
			placeholderBitmap = null;
		}
		// remove listeners
		if (controller != null) {
			controller.getPoiSource().removePoiListener(this);
			controller.getPoiSource().removeRadiusListener(this);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setFragmentManager(
			FragmentManager fragmentManager) {
		actionsMenu.setFragmentManager(fragmentManager);
	}
	
	public void setLayerController(PoiLayerController controller) {
		if (this.controller != null) {
			this.controller.getPoiSource().removePoiListener(this);
			this.controller.getPoiSource().removeRadiusListener(this);
			// Its POI is hidden and no longer followed; the next controller's mode applies anew.
			handler.removeCallbacksAndMessages(null);
			setVisibility(View.GONE);
			mode = -1;
		}
		// The new controller's source is subscribed in place of the old one; passing null only
		// unsubscribes.
		this.controller = controller;
		if (this.controller != null) {
			controller.getPoiSource().addPoiListener(this);
			controller.getPoiSource().addRadiusListener(this);
		}
	}
}
