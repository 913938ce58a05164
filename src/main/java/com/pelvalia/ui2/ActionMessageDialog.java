/*
 * Shows an action list's title, description and optional icon in an alert dialog with up to three
 * buttons, each driven by an ActionClickListener. When there are more than three actions, the
 * third button becomes an ellipsis that calls openActionList, which shows an ActionListDialog with
 * every action. The layer, poi and callbacks fields are package-visible so the listener can read
 * them. A system-recreated instance has no data and closes itself in onCreate.
 */
package com.pelvalia.ui2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.util.AppEnvironment;

/**
 * Displays the {@link ActionList} message from the POI.
 * 
 */
@SuppressLint("ValidFragment")
public class ActionMessageDialog extends DialogFragment {

	private static final String TAG = ActionMessageDialog.class
			.getSimpleName();

	final Layer20 layer;
	final POI poi;
	final ActionExecutor callbacks;

	private final ActionList actionMessage;

	public ActionMessageDialog(final Layer20 layer, final POI poi, final ActionList actionMessage,
			final ActionExecutor callbacks) {
		this.layer = layer;
		this.poi = poi;
		this.actionMessage = actionMessage;
		this.callbacks = callbacks;
	}

	/**
	 * Used when the system recreates the fragment; without its data the dialog closes.
	 */
	public ActionMessageDialog() {
		this(null, null, null, null);
	}

	/**
	 * Passes the whole actions array to the list dialog, including the actions that did not fit on
	 * buttons.
	 */
	final void openActionList() {
		dismiss();
		final ActionListDialog dialog = new ActionListDialog(
				this.layer, this.poi, this.actionMessage.actions,
				this.callbacks);
		dialog.showDialog(getFragmentManager());
	}

	public void showDialog(final FragmentManager fragmentManager) {
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		final Fragment prev = fragmentManager.findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		show(ft, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);
		// setShowsDialog(false) keeps onCreateDialog, which reads actionMessage, from running with
		// null data.
		if (this.actionMessage == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Action[] actions = this.actionMessage.actions;
		// Null actions count as zero, which gives a dialog with text and no buttons.
		final int count = actions == null ? 0 : actions.length;
		// With 5 actions, numButtons is 3 and needsMoreButton is true, so the buttons show actions
		// 0 and 1 plus an ellipsis. Exactly 3 actions give three plain action buttons.
		final int numButtons = Math.min(count, 3);
		final boolean needsMoreButton = count > 3;

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(
				R.layout.layar_dialog_message_with_icon, null);

		final View imageBox = dialogView.findViewById(R.id.imageBox);
		final ImageView iconView = (ImageView) imageBox
				.findViewById(R.id.messageIcon);
		final ProgressBar throbber = (ProgressBar) imageBox
				.findViewById(R.id.messageIconProgress);
		final TextView titleView = (TextView) dialogView
				.findViewById(R.id.message);

		titleView.setText(this.actionMessage.description);

		// The icon box is hidden when iconUrl is null or empty; otherwise the shared image loader
		// fills iconView and is also given the progress bar.
		if (!TextUtils.isEmpty(this.actionMessage.iconUrl)) {
			imageBox.setVisibility(View.VISIBLE);
			final ImageLoader dataStore = AppEnvironment.requireInstance().getImageLoader();
			dataStore.loadResized(this.actionMessage.iconUrl  , iconView, throbber);
		} else {
			imageBox.setVisibility(View.GONE);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(
				this.actionMessage.title).setView(dialogView);

		for (int i = 0; i < numButtons; i++) {
			final boolean isLast = i == (numButtons - 1);
			// Only the last button can be the ellipsis, and only when some actions were cut off.
			final boolean isMore = needsMoreButton && isLast;

			final Action action = actions[i];

			final ActionClickListener listener = new ActionClickListener(this, isMore,
					action);
			final CharSequence label = isMore ? getText(R.string.ellipsis)
					: action.getLabel();
			// The first and third slots switch between the negative and positive buttons depending
			// on whether the device runs Honeycomb or newer; the middle slot is always the neutral
			// button.
			switch (i) {
				case 0:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						builder.setNegativeButton(label, listener);
					} else {
						builder.setPositiveButton(label, listener);
					}
					break;
				case 1:
					builder.setNeutralButton(label, listener);
					break;
				case 2:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						builder.setPositiveButton(label, listener);
					} else {
						builder.setNegativeButton(label, listener);
					}
					break;
			}
		}
		return builder.create();
	}

}
