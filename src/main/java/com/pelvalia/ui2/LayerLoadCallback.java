/*
 * Receives the result of the layer detail request for LayerDetailsFragment. It closes and clears
 * the progress dialog, then either shows the loaded layer or, on failure, shows a toast and
 * finishes the activity.
 */
package com.pelvalia.ui2;

import android.widget.Toast;

import com.pelvalia.player.R;
import com.pelvalia.request.LayerDetailResponse;
import com.pelvalia.request.Response;
import com.pelvalia.request.ResultCallback;

class LayerLoadCallback implements ResultCallback {
    final LayerDetailsFragment owner;

    LayerLoadCallback(final LayerDetailsFragment owner) {
        this.owner = owner;
    }

    public void onLayerLoaded(final LayerDetailResponse response) {
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss();
            this.owner.progressDialog = null;
        }

        if (!response.isSuccess()) {
            // Response code 10 gets the layer-deleted message and any other failure gets the
            // generic error; both then finish the activity.
            if(response.getResponseCode() == 10) {
                Toast.makeText(owner.getActivity(), R.string.error_layer_deleted, Toast.LENGTH_SHORT).show();
                owner.getActivity().finish();
            } else {
                Toast.makeText(owner.getActivity(), R.string.status_something_went_wrong, Toast.LENGTH_SHORT).show();
                owner.getActivity().finish();
            }
        } else {
            owner.showLayer(response.getLayer());
        }

    }

    @Override
    public void onResult(final Response response) {
        // Casts to LayerDetailResponse, so any other response type throws ClassCastException.
        onLayerLoaded((LayerDetailResponse) response);
    }

}
