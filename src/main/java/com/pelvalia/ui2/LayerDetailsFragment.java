/*
 * Shows one layer's details: title, publisher, an HTML description in a WebView, a copyable link,
 * a screenshot and an icon. onStart reads the layer name from the "info:layername" argument.
 * Unless that layer is already held, it shows a cancelable progress dialog and loads the layer
 * asynchronously; LayerLoadCallback then dismisses the dialog and calls showLayer. The fragment is
 * retained, so a loaded layer survives configuration changes and onCreateView draws it into the
 * new views.
 */
package com.pelvalia.ui2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalia.clipboard.ClipboardHelper;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.LayerReporter;
import com.pelvalia.player.R;
import com.pelvalia.request.LayerDetailLoader;
import com.pelvalia.request.ResultCallback;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.WebViewCompat;

public class LayerDetailsFragment extends Fragment implements
		DialogInterface.OnCancelListener, View.OnClickListener {

	private static final String TAG = LayerDetailsFragment.class
			.getSimpleName();

	protected Layer20 layer;
	/**
	 * Package-visible so that LayerLoadCallback can dismiss it and set it back to null.
	 */
	ProgressDialog progressDialog;

	private View rootView;
	private WebView descriptionView;
	private ImageView screenshotView;
	private TextView publisherView;
	private TextView titleView;
	private ImageView iconView;

	private ProgressBar throbber;
	private ResultCallback loadListener = new LayerLoadCallback(this);

	private TextView urlText;

	private void copyLinkToClipboard() {
		// Reads the URL from the text view, which showLayer filled from the layer's link URL;
		// empty text shows the failure toast instead of copying.
		final String url = this.urlText.getText().toString();
		if (!TextUtils.isEmpty(url)) {
			ClipboardHelper.copyToClipboard(this.getActivity(), url);
			final Toast toast = Toast.makeText(
					this.getActivity().getApplicationContext(),
					R.string.copy_message, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			final Toast toast = Toast
					.makeText(this.getActivity().getApplicationContext(),
							R.string.copy_message_fail, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * A subclass can override this to inflate another layout, which must still contain every view
	 * id that onCreateView and showLayer look up.
	 */
	protected int getLayoutResId() {
		return R.layout.layar_fragment_layer_details;
	}

	protected void showLayer(final Layer20 layer) {
		// A null layer leaves the views as inflated, which happens when onCreateView runs before
		// any layer has loaded.
		if (layer != null) {
			this.layer = layer;

			this.titleView.setText(layer.getTitle());
			this.publisherView.setText(layer.getPublisher());

			this.rootView.findViewById(R.id.linkBar)
					.setVisibility(View.VISIBLE);
			this.rootView.findViewById(R.id.layer_header).setVisibility(
					View.VISIBLE);
			
			this.rootView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);

			final String htmlTextForWebview = layer.getDescription();

			// The description is placed inside the body as HTML and loaded with a fixed base URL
			// and UTF-8 encoding.
			this.descriptionView.loadDataWithBaseURL("http://app.example",
					"<?xml version='1.0' encoding='utf-8'?><html><body>"
							+ htmlTextForWebview + "</body></html>",
					"text/html", "utf-8", null);
			
			this.urlText.setText(this.layer.getLinkUrl());

			final ImageLoader dataStore = AppEnvironment.requireInstance().getImageLoader();
			// If there is no screenshot URL, the screenshot view is hidden.
			if (layer.screenshotUrl != null) {
				dataStore.loadPoiImage(layer.screenshotUrl,
						this.screenshotView, null);
			} else {
				this.screenshotView.setVisibility(View.GONE);
			}

			// The icon is loaded by the layer's name with the "icon" key, and the throbber is also
			// passed to the loader.
			dataStore.loadCachedImage(layer.getName(), "icon", this.iconView,
					this.throbber);
		}
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Cancelling the loading dialog leaves nothing to show, so the whole activity closes.
		getActivity().finish();
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.copy_link_button) {
			copyLinkToClipboard();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps layer and progressDialog across rotation, so onStart skips
		// reloading when the same layer is already held.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onPrepareOptionsMenu(menu);
		// The report item is added only once a layer has loaded, and its id 4 must match the case
		// in onOptionsItemSelected.
		if (this.layer != null) {
			final MenuItem reportLayerMenu = menu.add(Menu.NONE,
					4, 0,
					R.string.layer_report_problem);

			reportLayerMenu.setIcon(R.drawable.layar_ic_menu_report_problem);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		this.rootView = inflater.inflate(getLayoutResId(), container, false);

		this.throbber = (ProgressBar) this.rootView.findViewById(R.id.throbber);
		this.publisherView = (TextView) this.rootView
				.findViewById(R.id.layer_list_publisher);

		this.titleView = (TextView) this.rootView
				.findViewById(R.id.layer_list_title);
		this.iconView = (ImageView) this.rootView
				.findViewById(R.id.layer_list_icon);
		this.screenshotView = (ImageView) this.rootView
				.findViewById(R.id.layer_screenshot);

		this.descriptionView = (WebView) this.rootView
				.findViewById(R.id.layer_description);
		// Color 0 is fully transparent, so the layout's background shows through the description.
		this.descriptionView.setBackgroundColor(0);

		View copyButton = this.rootView
				.findViewById(R.id.copy_link_button);
		copyButton.setOnClickListener(this);

		this.urlText = (TextView) this.rootView
				.findViewById(R.id.layer_url_text);

		// A retained fragment gets new views after rotation; they show the layer already loaded.
		showLayer(this.layer);
		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean rc = false;
		switch (menuItem.getItemId()) {
			case 4:
				LayerReporter.reportProblem(getActivity(), this.layer);
				rc = true;
				break;
			default:
				rc = super.onOptionsItemSelected(menuItem);
				break;
		}
		return rc;
	}

	@Override
	public void onPause() {
		WebViewCompat.pauseWebView(this.descriptionView);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		final String layerName = getArguments().getString("info:layername");

		// A load starts when no layer is held yet or when the argument names a different layer
		// than the retained one; a matching layer is already shown by onCreateView.
		if (this.layer == null || !layerName.equals(this.layer.getName())) {
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setMessage(getResources().getText(
					R.string.progress_loading));
			this.progressDialog.setIndeterminate(true);
			// Cancelling this dialog calls onCancel, which finishes the activity.
			this.progressDialog.setOnCancelListener(LayerDetailsFragment.this);
			this.progressDialog.show();

			final LayerDetailLoader task = new LayerDetailLoader(layerName);
			task.loadAsync(this.loadListener);
		}
	}
}
