/*
 * Turns decoded QR code text into an action. QRCodeType.fromContent classifies the text. Each type
 * is then either handed to the ActionExecutor as an action on a default QR code layer, or started
 * as an Android ACTION_VIEW intent. The boolean result tells the caller whether one of the success
 * paths ran.
 */
package com.pelvalia.player.vision.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pelvalia.data.ActionHelper;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class QRCodeController {

    private static final String TAG = QRCodeController.class.getSimpleName();

    /**
     * A new layer is built on each call, and every executor action from this class is tied to it.
     */
    public static Layer20 getDefaultLayer() {
        return Layer20.createQrCodeLayer();
    }

    public native static String generateQRCodeId(String data);

    /**
     * When executor is null, nothing is dispatched and false is returned, even for the
     * intent-based types. GIF, L3D and TEXT have no case, so they also return false.
     */
    public static boolean handleScanResult(Context context, ActionExecutor executor, String result) {
        // The native ID is only logged and has no effect on how the text is dispatched.
        String id = generateQRCodeId(result);
        Log.d(TAG, "Generated ID for " + result + ": " + id);
        boolean handled = false;
        if (executor != null) {
            final QRCodeType codeType = QRCodeType.fromContent(result);
            switch (codeType) {
                case EMAIL:
                case TEL:
                case GEO:
                case LAYAR:
                    String schemeLowerCase = result.substring(0, result.indexOf(":"))
                            .toLowerCase(Locale.ENGLISH);
                    result = schemeLowerCase + result.substring(result.indexOf(":"));
                    executor.executeAction(getDefaultLayer(),
                            null,
                            ActionHelper.create("application/vnd.layar.internal", result));
                    handled = true;
                    break;
                case AUDIO:
                case VIDEO:
                case LINK:
                    executor.executeAction(getDefaultLayer(), null,
                            ActionHelper.create(codeType.mimeType, result));
                    handled = true;
                    break;
                case SMS:
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    // For "smsto:12345:hello" the split gives address "12345" and body "hello". A
                    // bare "sms:" sets neither extra.
                    String[] split = result.split(":");
                    if (split.length > 1) {
                        smsIntent.putExtra("address", split[1]);
                    }
                    if (split.length > 2) {
                        smsIntent.putExtra("sms_body", split[2]);
                    }
                    try {
                        context.startActivity(smsIntent);
                        handled = true;
                    } catch (ActivityNotFoundException e) {
                        // If no installed app can handle the intent, the user sees a short toast
                        // and false is returned.
                        Toast.makeText(context, R.string.qrcode_unsuported_action,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MARKET:
                case UNKNOWN:
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(result));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.qrcode_unsuported_action,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case VCARD:
                    try {
                        // The vCard text is written to a temporary file in the app's external
                        // files directory. This lets it be passed on as a file URI with the
                        // text/vcard type.
                        File vCardFile = File.createTempFile("qrcode", "vcard",
                                context.getExternalFilesDir(null));
                        FileOutputStream fileOutputStream = new FileOutputStream(vCardFile);
                        // getBytes() encodes with the platform default charset.
                        fileOutputStream.write(result.getBytes());
                        fileOutputStream.close();
                        executor.executeAction(getDefaultLayer(),
                                null,
                                ActionHelper.create("text/vcard", "file://"
                                        + vCardFile.getAbsolutePath()));
                        handled = true;
                    } catch (IOException e) {
                        // A write failure is only logged, and the method returns false.
                        Log.e(TAG, "Could not write vcard to temp file", e);
                    }
                    break;
            }
        }
        return handled;
    }
}
