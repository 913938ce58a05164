/*
 * Click handler that starts WebActivity from the owning fragment's activity, passing a fixed
 * about-page address under the "UrlToOpen" extra; the fragment itself launches it, so the page
 * opens above its activity.
 */
package com.pelvalia.player.arview;

import android.content.Intent;
import android.view.View;

import com.pelvalia.WebActivity;

/* Opens the about page when the watermark is touched. */
class AboutClickListener implements View.OnClickListener {
    final LayerFragment fragment;

    AboutClickListener(LayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), WebActivity.class);
        intent.putExtra("UrlToOpen", "http://www.arplayer.example/aboutplayerapp/about-sdk");
        this.fragment.startActivity(intent);
    }
}
