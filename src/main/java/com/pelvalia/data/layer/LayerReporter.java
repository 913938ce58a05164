package com.pelvalia.data.layer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvalia.player.R;

/**
 * Lets the user report a problem with a layer by mail to the layer's publisher.
 */
public class LayerReporter {

    /**
     * Holds only static helpers, so no instances are made.
     */
    private LayerReporter() {
    }

    /**
     * Opens the mail composer addressed to the publisher, with the layer named in the subject.
     */
    public static void reportProblem(Context context, Layer20 layer) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail addressed to the
        // publisher.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", layer.publisherEmail, null));
        // The subject reads as the report text, then ": ", the title and the name in parentheses.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.layer_report_problem)
                + ": " + layer.getTitle() + " (" + layer.getName() + ")");
        // The chooser lets the user pick the mail app each time.
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.layer_report_problem)));
    }
}
