/*
 * Shows a POI's or layer's actions in an alert dialog built around a PoiActionAdapter. Data comes
 * only through the four-argument constructor. A fragment that the system recreates through the
 * no-argument constructor therefore has null actions and closes itself in onCreate. Picking an
 * action dismisses the dialog through ActionSelectHandler.
 */
package com.pelvalia.ui2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvalia.actions.PoiActionAdapter;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

/**
 * Displays a list of all {@link Action} as a dialog.
 * 
 */
@SuppressLint("ValidFragment")
public class ActionListDialog extends DialogFragment {

	private static final String TAG = ActionListDialog.class
			.getSimpleName();

	private final Layer20 layer;
	private final POI poi;
	private final ActionExecutor callbacks;
	private final Action[] actions;

	public ActionListDialog(final Layer20 layer, final POI poi, final Action[] actions, final ActionExecutor callbacks) {
		this.layer = layer;
		this.poi = poi;
		this.actions = actions;
		this.callbacks = callbacks;
	}

	/**
	 * Used when the system recreates the fragment; without its data the dialog closes.
	 */
	public ActionListDialog() {
		this(null, null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// actions is null only when the no-argument constructor ran; setShowsDialog(false) keeps
		// onCreateDialog from building a dialog from missing data.
		if (this.actions == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	public void showDialog(final FragmentManager fragmentManager) {
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		final Fragment prev = fragmentManager.findFragmentByTag(TAG);
		// Removing any earlier instance under the same tag keeps two copies from stacking, and the
		// back stack entry lets Back close the dialog.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		show(ft, TAG);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final PoiActionAdapter adapter = new PoiActionAdapter(getActivity(), this.layer, this.poi, this.actions, this.callbacks);
		adapter.setActionListener(new ActionSelectHandler(this));

		// The adapter's own action listener handles selection, so setAdapter gets a null listener.
		// The title reads as layer actions when no POI was given.
		return new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setAdapter(adapter, null)
			.setTitle(this.poi == null ? R.string.layer_actions : R.string.spot_actions)
			.create();
	}
}
