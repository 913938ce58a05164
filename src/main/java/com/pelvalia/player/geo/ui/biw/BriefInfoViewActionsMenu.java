/*
 * Builds the action rows of the brief info view for one POI. Visible actions are laid out three
 * per row with separators, and slot 5 becomes a More item when further actions remain. Each item
 * gets a click listener that reads actionHandler or fragmentManager from this menu when tapped.
 * clear empties and hides the menu. showActions empties it and shows it again only once rows are
 * built.
 */
package com.pelvalia.player.geo.ui.biw;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionIcons;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

public class BriefInfoViewActionsMenu extends LinearLayout {

	private static final String TAG = BriefInfoViewActionsMenu.class.getSimpleName();
	/**
	 * Read by ActionClickListener at click time; while null, action taps do nothing.
	 */
	ActionExecutor actionHandler;
	/**
	 * Read by MoreClickListener at click time; while null, the More item does nothing.
	 */
	FragmentManager fragmentManager;
	private final int iconPadding;
	private final Context context;
	private final int itemHeight;

	public BriefInfoViewActionsMenu(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in density-independent pixels: at density 2.0 an item is 84 px tall with 8 px
		// icon padding.
		itemHeight = (int) (42 * density);
		iconPadding = (int) (4 * density);
		setOrientation(VERTICAL);
	}
	
	private View createActionItem(final Layer20 layer, final POI poi, final Action action) {
		LinearLayout layout = new LinearLayout(context);
		// Width 0 with weight 1 shares a row equally among its items.
		layout.setLayoutParams(new LinearLayout.LayoutParams(0, itemHeight, 1));
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundResource(R.drawable.layar_biw_action_item_background);
		layout.setClickable(true);
		layout.setOnClickListener(new ActionClickListener(this, layer, poi, action));
		
		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setImageResource(ActionIcons.getIconRes(action.getActivityType()));
		icon.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

		TextView text = new TextView(context);
		text.setText(action.getLabel());
		text.setLayoutParams(new LinearLayout.LayoutParams(0, 
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		text.setTextColor(Color.BLACK);
		text.setMaxLines(2);
		text.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(icon);
		layout.addView(text);
		return layout;
	}
	
	private View createMoreItem(final Layer20 layer, final POI poi) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(0, itemHeight, 1));
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundResource(R.drawable.layar_biw_action_item_background);
		layout.setClickable(true);
		layout.setOnClickListener(new MoreClickListener(this, layer, poi));

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setImageResource(ActionIcons.getIconRes(18));
		icon.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		
		TextView text = new TextView(context);
		text.setText(context.getString(R.string.poi_action_more));
		text.setLayoutParams(new LinearLayout.LayoutParams(0, 
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		text.setTextColor(Color.BLACK);
		text.setMaxLines(2);
		text.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(icon);
		layout.addView(text);
		return layout;
	}
	
	private View getHorizontalSeparator() {
		View separator = new View(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		separator.setBackgroundResource(R.drawable.layar_divider_horizontal_bright);
		return separator;
	}
	
	private View getVerticalSeparator() {
		View separator = new View(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(1, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		separator.setBackgroundColor(Color.GRAY);
		return separator;
	}
	
	public void clear() {
		removeAllViews();
		setVisibility(View.GONE);
	}
	
	public void showActions(final Layer20 layer, POI poi) {
		removeAllViews();
		if (poi == null) {
			return;
		}
		// The row count comes from PoiActionUtils.getActionTier. The loop indexes visible actions
		// by j and the raw actions array by j plus actionOffset.
		final int actionCount = PoiActionUtils.countVisibleActions(poi);
		if (actionCount == 0) {
			return;
		}
		int lines = PoiActionUtils.getActionTier(poi);
		LinearLayout[] layouts = new LinearLayout[lines];
		int actionsOnLine = 0;
		int firstAction = 0;
		int actionOffset = 0;
		// Each row covers at most three visible actions: with 5 actions, row 0 takes 0 to 2 and
		// row 1 takes 3 and 4.
		int lastAction = Math.min(actionCount, 3);
		for (int i = 0; i < layouts.length; ++i) {
			LinearLayout row = new LinearLayout(context);
			row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			layouts[i] = row;
			for (int j = firstAction; j < lastAction; ++j, ++actionsOnLine) {
				// A vertical separator goes before every item but the first on a row.
				if (actionsOnLine > 0) {
					row.addView(getVerticalSeparator());
				}
				// Slot 5 becomes the More item, ending the row, only when there are more than six
				// visible actions. With exactly six, it shows the sixth action.
				if (j == 5 && j < actionCount - 1) {
					row.addView(createMoreItem(layer, poi));
					break;
				}
				if (j < actionCount) {
					Action action;
					boolean visible;
					// skip actions that are not visible
					do {
						// actionOffset is cumulative across rows, so hidden actions found earlier
						// shift every later lookup. Example: with A, hidden H, B there are 2
						// visible actions; j 1 first reads H, raises the offset to 1, then reads
						// B.
						action = poi.actions[j + actionOffset];
						visible = PoiActionUtils.isActionVisible(poi, action);
						if (!visible) {
							++actionOffset;
						}
					} while (!visible);
					row.addView(createActionItem(layer, poi, action));
				}
			}
			firstAction = lastAction;
			lastAction = Math.min(actionCount - firstAction, 3) + firstAction;
			actionsOnLine = 0;
		}
		// Every row, the first included, gets a horizontal separator above it.
		for (int i = 0; i < layouts.length; ++i) {
			addView(getHorizontalSeparator());
			addView(layouts[i]);
		}
		setVisibility(View.VISIBLE);
	}
	
	public void setActionHandler(ActionExecutor actionHandler) {
		this.actionHandler = actionHandler;
	}

	public void setFragmentManager(
			FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}
}
