package com.pelvalia.player.geo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.WebActivity;
import com.pelvalia.data.Filter;
import com.pelvalia.data.cache.CacheManager;
import com.pelvalia.data.cache.LoadCallback;
import com.pelvalia.data.cache.ScaleMode;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.TrackedActivity;
import com.pelvalia.player.R;
import com.pelvalia.util.ClassTags;
import com.pelvalia.util.LocaleParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for editing customFilter settings
 */
public class FilterSettingsActivity extends TrackedActivity {

	private static final String TAG = ClassTags.getLogTag(FilterSettingsActivity.class);
	
	/**
	 * Set in onStart from the launching intent's "extra:layer"; when it is null the activity
	 * finishes before any filter view is built.
	 */
	public Layer20 layer = null;
	ViewGroup filtersContainer;

	/**
	 * Flag to see if any of the filters (excl. radius customFilter) were changed
	 */
	boolean filtersChanged = false;
	
	/**
	 * Flag to see if the radius customFilter was changed
	 */
	boolean rangeChanged = false;
	
	/**
	 * Indexed like layer.getFilters(), so filterViews[i] belongs to filter i; entries for standard
	 * or unrecognised filter types stay null.
	 */
	FilterView[] filterViews;
	
	public View.OnClickListener saveListener = new SaveClickListener(this);

	public View.OnClickListener cancelListener = new CancelClickListener(this);

	/**
	 * Loads the layer logo
	 */
	private void loadLayerLogo () {
		
		final ImageView layerLogo = (ImageView) findViewById(R.id.layerLogo);

		LoadCallback callback = new LayerLogoCallback(this, layerLogo);
		// ScaleMode.NONE asks the cache for the icon at its own size; the callback sets it on the
		// logo view, or clears the view on error.
		new CacheManager(getBaseContext()).load(layer.getIcon(), callback, ScaleMode.NONE );
	
	}
	
	
	
	/**
	 * Clear the activities' FilterViews
	 */
	private void clearFilterViews () {
		filtersContainer.removeAllViews();
		// Dropped so a rebuild never keeps views that no longer match the current layer's filters.
		filterViews = null;
	}
	
	/**
	 * create AuthUrl for the Layer and open in a webactivity
	 */
	final void openLayerLink () {

		String authUrl = layer.getAuthUrl();
		if (authUrl != null) {
			// With no auth URL nothing is opened, so both the bottom-bar button and the in-list
			// button do nothing then.
			Intent authIntent = new Intent(FilterSettingsActivity.this, WebActivity.class);
			
			// Adds the layer's auth parameters to the URL before it is handed to WebActivity.
			authUrl = LocaleParams.getInstance().buildUrl(authUrl, layer.getAuthParams());
			
			authIntent.putExtra("UrlToOpen", authUrl);
			authIntent.putExtra("Title", layer.getAuthLabel());
			// NEW_TASK starts the web page in a separate task rather than stacking it over this
			// activity.
			authIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(authIntent);
		}
	}
	
	/**
	 * Fills the filters into the UI from a layer. Optionally an savedInstanceState Bundle can be
	 * used to get any saved settings
	 * @param savedInstanceState savedInstanceState Bundle or null
	 */
	@SuppressWarnings("unused")
	public void populateFilters ( Bundle savedInstanceState ) {

		// Calling setContentView replaces the whole layout, so this method can run again (from
		// onStart and onRestoreInstanceState) without stacking views.
		setContentView(R.layout.layar_activity_filter_settings);		
		TextView layerTitle = (TextView) findViewById(R.id.layerTitle);
		layerTitle.setText(R.string.custom_filter_layer_settings);
		
		loadLayerLogo();

		Button btnSave = (Button)findViewById(R.id.buttonSave);
		btnSave.setOnClickListener(saveListener);
		btnSave.setText(R.string.apply);
		
		Button btnCancel = (Button)findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(cancelListener);

		ViewGroup container = (ViewGroup)findViewById(R.id.filtersRoot);
		this.filtersContainer = container;

		String[] savedFilters = null;
		
		/*
		 * Saved instance contain the filters
		 */
		if (savedInstanceState != null && savedInstanceState.containsKey("KEY_BUNDLE_FILTERS")) {
			// we have saved filters, use those
			savedFilters = savedInstanceState.getStringArray("KEY_BUNDLE_FILTERS");
			// Saved filters are used by index, so a count that differs from the layer's filters
			// makes the whole saved set unusable and it is dropped.
			if (savedFilters.length != layer.getFilters().length) {
				savedFilters = null;
			}
		}
	
		clearFilterViews();
		
		Filter filters[] = layer.getFilters();
		// Sized to all filters, standard ones included, so the index i matches layer.getFilters()
		// in the save and restore paths.
		filterViews = new FilterView[filters.length];
		
		// section 1 holds the layer settings
		FilterSectionList sectionList = new FilterSectionList(FilterSettingsActivity.this);
		
		LayoutInflater inflater = getLayoutInflater();
		
		// fill the viewgroup with the views for each filter
		for( int i = 0; i < filters.length; i++ ) {

			// skip the standard filters
			if( Filter.isStandard(filters[i]) ) {
				continue;
			}

			try {

				JSONObject filter = filters[i].parameters;

				// we have a saved version of the filters, so we use those instead
				if (savedFilters != null && savedFilters[i] != null) {
					// A saved entry is null when that filter failed to save; the layer's own
					// values are shown for it.
					filter = new JSONObject(savedFilters[i]);
				}
				
				// type determines the which view to show
				String type = filter.getString("type");

				// search box filter
				if( type.startsWith("SEARCHBOX") ) {
					filterViews[i] = new SearchBoxFilter(FilterSettingsActivity.this, inflater, container, filter);
					sectionList.addFilterView(filterViews[i], 1);
					
				} else 
				// radiolist filter
				if( type.startsWith("RADIOLIST") ) {
					filterViews[i] = new RadioListFilter(FilterSettingsActivity.this, inflater, container, filter);
					sectionList.addFilterView(filterViews[i], 1);
					
				} else 
				// slider
				if( type.startsWith("CUSTOM_SLIDER") ) {
					// Custom sliders share RangeSliderFilter with the radius slider; only the
					// "RANGE_SLIDER" type formats values as a distance.
					filterViews[i] = new RangeSliderFilter(FilterSettingsActivity.this, inflater, container, filter);		
					sectionList.addFilterView(filterViews[i], 1);
					
				} else if (type.equals("RANGE_SLIDER")) {
					
					// if we bundle's don't contain the values yet, we can replace the gathered value with the layers' current radius,
					// so the Filter menu will reflect the values set in the menu.
					if( savedFilters == null ) {
						// Done only on a fresh build, so a radius the user moved before a restore
						// is not overwritten by the layer's stored one.
						filter.put("value", layer.searchRadius);
					}
					
					// Every view goes to section 1, so the range section (0) always stays empty
					// and is skipped when views are added.
					filterViews[i] = new RangeSliderFilter(FilterSettingsActivity.this, inflater, container, filter);	
					sectionList.addFilterView(filterViews[i], 1);

				} else if( type.startsWith("CHECKBOXLIST") ) {
					filterViews[i] = new CheckboxListFilter(FilterSettingsActivity.this, inflater, container, filter);
					sectionList.addFilterView(filterViews[i], 1);
				}
			} catch (JSONException e) {
				// skip the filter
			}
		}
		
		
		/*
		 *  Show optional authurl
		 */

		// show it as the authurl is set
		if (layer.getAuthUrl() != null) {
			
			// if replace filters, add it to the bottom bar instead
			if (!layer.isReplaceFilters()) {
				
				// Without replace filters, the auth link is shown as an extra row in the filter
				// list.
				LayerButtonFilter authUrlView = new LayerButtonFilter(FilterSettingsActivity.this, inflater, container, layer);
				sectionList.addFilterView( authUrlView, 1 );
					
			} else {
				
				// With replace filters, the Cancel button is reused as the auth link: the new
				// listener replaces cancelListener, so the button no longer cancels.
				btnCancel.setText(layer.getAuthLabel());
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setOnClickListener( new OpenLinkClickListener(FilterSettingsActivity.this) );
			}
		} else {
			// otherwise make sure it's not visible
			btnCancel.setVisibility(View.GONE);
		}
		
		/*
		 * Now, add all Views to the layout
		 */
		sectionList.addAllViews(container, inflater);		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if( savedInstanceState != null &&
			savedInstanceState.containsKey("KEY_BUNDLE_LAYERNAME") ) {
			
			String storedLayerName = savedInstanceState.getString("KEY_BUNDLE_LAYERNAME");
			// The layer comes from the intent in onStart, which runs before this callback; saved
			// values are applied only if they belong to the same layer.
			if( storedLayerName.equals(layer.getName()) ) {
				populateFilters( savedInstanceState );
			}
		
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	
		// store new filters
		if( layer != null ) {
			
			savedInstanceState.putString("KEY_BUNDLE_LAYERNAME", this.layer.getName());
		
			Filter filters[] = layer.getFilters();
			// Entries for standard, unknown or failing filters stay null; populateFilters then
			// skips them when it reads the saved set back.
			String result[] = new String[filters.length];
			
			for( int i = 0; i < filters.length; i++ ) {
				if( Filter.isStandard(filters[i]) || filterViews[i] == null ) {
					continue;
				}
				try {
					
					// Copied through toString so that applyValues writes into the copy and the
					// layer's own parameters stay unchanged until Save.
					JSONObject filter = new JSONObject(filters[i].parameters.toString());
					
					String type = filter.getString("type");
					if( type.startsWith("SEARCHBOX") ) {
						filterViews[i].applyValues(filter);
						
					} else if( type.startsWith("RADIOLIST") ) {						
						filterViews[i].applyValues(filter);
						
					} else if( type.startsWith("CUSTOM_SLIDER")) {						
						filterViews[i].applyValues(filter);
						
					} else if( type.startsWith("CHECKBOXLIST") ) {
						filterViews[i].applyValues(filter);
						
					} else if( type.equals("RANGE_SLIDER")) {
						filterViews[i].applyValues(filter);
						
					} else {
						// unknown type, ignore value
						continue;
					}
					
					result[i] = filter.toString();
				} catch (JSONException e) {
					// leave this filter out
				}	
			}

			savedInstanceState.putStringArray("KEY_BUNDLE_FILTERS", result);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Read on every start, so the filter views are rebuilt from the intent's layer each time
		// the activity comes back into view.
		layer = (Layer20) getIntent().getParcelableExtra("extra:layer");
		
		if (layer == null) {
			finish();
		} else {
			// Both flags are reset here so changes from an earlier visit are not counted again on
			// the next Save.
			filtersChanged = false; // reset the saved flags
			rangeChanged = false;
			populateFilters(null);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
