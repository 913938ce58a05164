/*
 * Base fragment that owns one POI session (AbstractPoiManager) at a time, connects it to the
 * action executor and to itself as listener, and posts every new session as a sticky
 * LayerSessionEvent, which PoiMapFragment receives in onEvent. When a session is attached with
 * refresh, the refresh waits while the layer asks for filters on launch or the session is not
 * ready for sign-in. Those screens are started from the parent fragment with request codes 102 and
 * 103, and onActivityResult then applies the returned filters or refreshes. Pausing stops the
 * session and records whether it was refreshing, so resuming can restart it. Subclasses supply the
 * audio player view, which is reset on each attach and paused on stop.
 */
package com.pelvalia.player.arview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pelvalia.WebActivity;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.event.LayerSessionEvent;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.LayerChangeListener;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui2.ActionListDialog;
import com.pelvalia.ui2.ActionMessageDialog;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.LocaleParams;

import java.util.ArrayList;
import java.util.Map;

public abstract class LayerFragment extends Fragment implements LayerChangeListener, IntentHandler {

	@SuppressWarnings("unused")
	private static final String TAG = LayerFragment.class.getSimpleName();

    /**
     * Cleared in onActivityResult whenever one of the handled results arrives.
     */
    protected boolean awaitingResult;
	/**
	 * Starts empty; setWatermarkBounds copies into this same Rect instead of replacing it.
	 */
	protected Rect watermarkBounds = new Rect(0, 0, 0, 0);
	protected LayarSDKClient sdkClient;
	protected ActionExecutor actionExecutor;
	/**
	 * Attached to the parent's watermark view on every updateWatermark call.
	 */
	public OnClickListener aboutClickListener = new AboutClickListener(this);
	private AbstractPoiManager session;
    private Dialog dialog = null;
    /**
     * Set in onPause and read in onResume to decide whether to restart the refresh.
     */
    private boolean wasRefreshing = false;
    /**
     * Refresh URI from the latest attach, or null; openFilterSettings copies its query parameters
     * into the layer before the filter screen opens.
     */
    private Uri pendingUri;




	private void showPoiActionDialog(Layer20 layer, POI poi, ActionList actionList) {
		new ActionMessageDialog(layer, poi, actionList, actionExecutor).showDialog(getFragmentManager());
	}

	/**
	 * Copies filters, default visibility and search radius from the layer returned under
	 * "extra:layer" and switches off show-filter-on-launch, so a later attach with refresh gets
	 * past openFilterSettings. Then it forces a refresh; when the extra is absent, nothing
	 * changes.
	 */
	private void applyLayerFromIntent(Intent intent) {
		Layer20 newLayer = intent.getParcelableExtra("extra:layer");
		if (newLayer != null) {
			getSession().getLayer().edit()
				.setFilters(newLayer.getFilters())
				.setVisibleByDefault(newLayer.visibleByDefault)
				.setSearchRadius(newLayer.searchRadius)
				.setShowFilterOnLaunch(false);
			getSession().forceRefresh();
		}
	}

	/**
	 * Used for the sign-in result: the session is refreshed only when the returned intent carries
	 * a data URI.
	 */
	private void loadFromIntent(Intent intent) {
		if (hasData(intent)) {
			getSession().refresh();
		}
	}

	private boolean hasData(Intent intent) {
		return intent.getData() != null;
	}

	/**
	 * Does nothing when the subclass has no audio player view.
	 */
	@Override
	public void handle(Intent intent) {
		AudioPlayerView playerView = getAudioPlayerView();
		if (playerView != null) {
			playerView.show();
			playerView.playMedia(intent, this.getActivity());
		}
	}

	public void setWatermarkBounds(Rect bounds) {
		this.watermarkBounds.set(bounds);
	}

	protected abstract AudioPlayerView getAudioPlayerView();

	/**
	 * Attaches with refresh and no refresh URI, so the session refreshes through session.refresh()
	 * unless filters or sign-in come first.
	 */
	protected void onLayerLoaded(AbstractPoiManager session) {
		attachSession(session, true);
	}

    public void attachSession(AbstractPoiManager session, Uri refreshUri) {
        attachSession(session, refreshUri, true);
    }

    /**
     * The old session is stopped before being replaced, so two sessions never run at once from
     * this fragment. The event is posted even for a null session, which lets PoiMapFragment clear
     * its markers.
     */
    protected void attachSession(AbstractPoiManager session, Uri refreshUri, boolean refresh) {
        if (this.session != null) {
            this.session.stop();
        }

        this.session = session;
        //publish the new session to listeners
        EventBusProvider.getEventBus().postSticky(new LayerSessionEvent(session));

        if (this.session != null) {
            session.setActionHandler(this.actionExecutor);
            session.setListener(this);
            // The filters shown on launch and the layer's sign-in come first: the refresh is
            // deferred until they return.
            this.pendingUri = refreshUri;
            // pendingUri must be set before this line, because openFilterSettings reads it. The &&
            // short-circuits: openLayerUrl is only checked when no filter screen was opened. With
            // a URI, its query parameters go to scheduleRefresh; without one, the refresh starts
            // at once.
            if (refresh && !openFilterSettings() && !openLayerUrl()) {
                if (refreshUri != null) {
                    Map queryParams = IntentUtils.parseQueryParams(refreshUri);
                    session.scheduleRefresh(queryParams);
                } else {
                    session.refresh();
                }
            }
        }
        // Runs for every attach, including a null session.
        if (getAudioPlayerView() != null) {
            getAudioPlayerView().reset();
        }
    }

	protected void attachSession(AbstractPoiManager session, boolean refresh) {
		attachSession(session, null, refresh);
	}

	@Override
	public void handleActions(ActionList actionList) {
		AbstractPoiManager session = getSession();
		if (session != null) {
			showPoiActionDialog(session.getLayer(), null, actionList);
		}
	}

	/**
	 * Also passes the executor to the current session, so an executor set after attachSession
	 * still reaches it.
	 */
	public void setActionExecutor(ActionExecutor executor) {
		this.actionExecutor = executor;
		if (this.session != null) {
			this.session.setActionHandler(executor);
		}
	}

	public void setSdkClient(LayarSDKClient sdkClient) {
		this.sdkClient = sdkClient;
	}

	/**
	 * Does nothing when there is no parent fragment or its view does not exist yet, but throws
	 * when the parent view lacks the watermark id. The watermark is shown only when visible is
	 * true and the SDK is enabled; otherwise INVISIBLE keeps its layout space.
	 */
	protected void updateWatermark(boolean visible) {
		// Try to get the player fragment watermark
		Fragment parent = getParentFragment();
		if (parent != null) {
			View root = parent.getView();
			if (root != null) {
				View watermark = root.findViewById(R.id.layar_watermark);
				if (watermark == null) {
					throw new IllegalStateException("Watermark view not available");
				}

				watermark.setOnClickListener(this.aboutClickListener);
				if (!visible || !PlayerConfig.getInstance().isSdkEnabled()) {
					watermark.setVisibility(View.INVISIBLE);
				} else {
					watermark.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onStatusChanged(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	public AbstractPoiManager getSession() {
		return session;
	}

	/**
	 * Needs a non-null session. It returns true whenever the session is not ready, even when the
	 * layer has no auth URL and nothing is launched; in that case the attach skips its refresh.
	 * The auth URL is built with the layer's auth params, and the result comes back under request
	 * code 103.
	 */
	protected boolean openLayerUrl() {
		if (!getSession().isReady()) {
			Layer20 layer = getSession().getLayer();
			String authUrl = layer.getAuthUrl();
			if (authUrl != null) {
				Intent webLogin = new Intent(getActivity(), WebActivity.class);
				webLogin.putExtra("UrlToOpen", LocaleParams.getInstance().buildUrl(authUrl, layer.getAuthParams()));
				webLogin.putExtra("Title", layer.getAuthLabel());
				getParentFragment().startActivityForResult(webLogin, 103);
			}
			return true;
		}
		return false;
	}

	/**
	 * Pending URI parameters are applied to the layer before it is packed into the intent, so the
	 * filter screen starts from those values. The result comes back under request code 102.
	 */
	protected boolean openFilterSettings() {
		if (getSession().getLayer().isShowFilterOnLaunch()) {
			Intent filtersIntent = new Intent(getActivity(), FilterSettingsActivity.class);
            if (pendingUri != null) {
                session.getLayer().edit().applyQueryParameters(pendingUri);
            }
			filtersIntent.putExtra("extra:layer", getSession().getLayer());
			getParentFragment().startActivityForResult(filtersIntent, 102);
			return true;
		}
		return false;
	}

	/**
	 * True only with a session whose layer's getPois list exists and is non-empty.
	 */
	public boolean hasActions() {
		AbstractPoiManager session = getSession();
		if (session != null) {
			ArrayList<Action> actions = session.getLayer().getPois();
			if (actions != null && actions.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Silently returns without a session or with no actions; the list is copied into an array for
	 * ActionListDialog.
	 */
	public void showActionsDialog() {
		AbstractPoiManager session = getSession();
		if (session != null) {
			Layer20 layer = session.getLayer();
			ArrayList<Action> actions = layer.getPois();
			if (actions == null || actions.size() == 0){
				return;
			}
			Action[] array = actions.toArray(new Action[actions.size()]);
			ActionListDialog dialog = new ActionListDialog(layer, null, array, actionExecutor);
			dialog.showDialog(getFragmentManager());
		}
	}

	/**
	 * Empty hook.
	 */
	public void onStateReset() {
		return;
	}

	/**
	 * RESULT_OK (-1), RESULT_CANCELED (0) and the custom code 11 are distinct, so at most one of
	 * the three blocks below runs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				// Sign-in finished: the session refreshes only if the returned intent carries
				// data.
				case 103:
					awaitingResult = false;
					loadFromIntent(data);
					break;
				case 102:
				case 101:
					awaitingResult = false;
					applyLayerFromIntent(data);
					break;
			}
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			switch(requestCode) {
				// With no break, 102 falls into 103. Either cancel only clears the flag, and no
				// refresh starts.
				case 102:
					awaitingResult = false;
				case 103:
					awaitingResult = false;
			}
		}
        // result code 11: the web page handed back a URI to run as an action
        if (resultCode == 11) {
            awaitingResult = false;
            // The returned intent is turned into an Action, which runs with no layer and no POI.
            Action action = ActionHelper.fromIntent(data);
            actionExecutor.executeAction(null, null, action);
        }
	}

    /**
     * isRefreshing is read before stop(), so it records the state from before the session was
     * stopped.
     */
    @Override
    public void onPause() {
        if (session != null) {
            wasRefreshing = session.isRefreshing();
            session.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a refresh that was running at pause time is restarted.
        if (session != null && wasRefreshing) {
            session.refresh();
        }
    }

	@Override
	public void onStop() {
		// Audio is paused, not reset; the next attachSession resets it.
		if (getAudioPlayerView() != null) {
			getAudioPlayerView().pause();
		}
		super.onStop();
	}
}
