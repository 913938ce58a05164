/*
 * Downloads an http vcard into a temp file on a background thread. On the UI thread it then hands
 * a file: action with the original content type back to ActionHandler.handleVcardAction.
 */
package com.pelvalia.player;

import android.os.AsyncTask;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a vcard from http:// and redirects handling to the correct mime-type
 */
class VCardDownloadTask extends AsyncTask<Action, Void, String> {
    final ActionHandler owner;
    private Action action;

    VCardDownloadTask(ActionHandler owner) {
        this.owner = owner;
    }

    /**
     * Only params[0] is used. It is kept in the action field because handleDownloaded needs its
     * content type.
     */
    protected String downloadVcard(Action... params) {
        action = params[0];
        String localUri = null;
        InputStream in = null;
        FileOutputStream dest = null;
        try {
            final URL url = new URL(action.getUri());
            // The streams are closed in the finally block, whether the copy succeeds or throws.
            in = url.openStream();
            File tempVcard = File.createTempFile("action", "vcard",
                    owner.fragment.getActivity().getExternalFilesDir(null)
            );

            dest = new FileOutputStream(tempVcard);
            IoUtils.copyStream(in, dest);

            dest.close();
            in.close();

            // The local URI is set only after a full copy, so any IOException leaves it null.
            localUri = "file://" + tempVcard.getAbsolutePath();
        } catch (IOException e) {
        } finally {
            // These calls repeat the closes above so that streams opened before an exception are
            // also closed.
            IoUtils.closeQuietly(dest);
            IoUtils.closeQuietly(in);
        }
        return localUri;
    }

    /**
     * A null URI means the download failed, and then nothing further happens.
     */
    protected void handleDownloaded(String uri) {
        if (uri != null) {
            Action newAction = ActionHelper.create(action.getContentType(), uri);
            owner.handleVcardAction(newAction);
        }
    }

    @Override
    protected String doInBackground(Action... params) {
        return downloadVcard(params);
    }

    @Override
    protected void onPostExecute(String uri) {
        handleDownloaded(uri);
    }
}
