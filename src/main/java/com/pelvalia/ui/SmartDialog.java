/*
 * Custom Dialog built from a SmartDialogParams. The constructor registers with the context when
 * that context is a DialogHost and applies cancelability; setupWindow then picks a progress or
 * standard layout before bindParams fills the views. bindParams shows either an adapter-backed
 * list or a message and sets the rotation. For non-progress dialogs it also handles the title, an
 * optional remote image, a custom view or the positive and negative buttons, and the cancel and
 * dismiss listeners. Volume keys are consumed and turned into volume steps, the search key is
 * swallowed, and onStop detaches from the host.
 */
package com.pelvalia.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalia.player.R;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.ClassTags;

public class SmartDialog extends Dialog implements SmartDialogTag {

    SmartDialog(Context context, SmartDialogParams params) {
        super(context, params.theme);

        // Registration happens only when the context itself implements DialogHost; otherwise host
        // stays null and onStop skips detaching.
        if (context instanceof DialogHost) {
            DialogHost host = (DialogHost) context;
            host.attachDialog(this);
            this.host = host;
        }


        // Set before setupWindow, and bindParams may later force this to true when a cancel
        // listener is given.
        this.setCancelable(params.cancelable);
        setupWindow(params);
    }

    private void setupWindow(SmartDialogParams params) {
        Window window = getWindow();
        // requestFeature must come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        if (params.isProgress) {
            window.setContentView(R.layout.layar_dialog_smart_progress);
        } else {
            // Only the standard layout gets a transparent background; the progress layout keeps
            // the theme's window background.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setContentView(R.layout.layar_dialog_smart);
        }

        bindParams(params);
    }

    private void bindParams(SmartDialogParams params) {
        // rotateLayout is dereferenced for every dialog, so both layouts need R.id.rotateLayout;
        // listView or messageView is needed depending on whether an adapter is set.
        rotateLayout = (RotateLayout) findViewById(R.id.rotateLayout);
        messageView = (TextView) findViewById(R.id.message);
        listView = (ListView) findViewById(android.R.id.list);
        progressText = (TextView) findViewById(R.id.progressText);
        if (params != null) {
            // An adapter replaces the message: the list is shown, the message area is hidden and
            // params.message is ignored.
            if (params.adapter != null) {
                listView.setAdapter(params.adapter);
                listView.setVisibility(View.VISIBLE);
                // Item clicks dismiss the dialog, then call params.itemClickListener if it is set.
                listView.setOnItemClickListener(new SmartDialogItemClickListener(this, params));
                findViewById(R.id.message_area).setVisibility(View.GONE);
            } else {
                messageView.setText(params.message);
            }

            rotateLayout.setRotation(params.rotation);

            // Progress dialogs skip everything below, so their title, image, buttons and cancel
            // and dismiss listeners are ignored.
            if (!params.isProgress) {
                // A title resource wins over a title string, and only the string path hides the
                // icon. With neither, topPanel keeps its layout visibility.
                if (params.titleRes > 0) {
                    ((TextView)findViewById(R.id.title)).setText(params.titleRes);
                    findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(params.title)) {
                    ((TextView)findViewById(R.id.title)).setText(params.title);
                    findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    findViewById(R.id.icon).setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) findViewById(R.id.messageIcon);

                // A non-empty imageUrl shows messageIcon and hands it, with its throbber, to the
                // shared image loader; otherwise the icon is hidden.
                if (!TextUtils.isEmpty(params.imageUrl)) {
                    imageView.setVisibility(View.VISIBLE);
                    ProgressBar throbber = (ProgressBar) findViewById(R.id.imageThrobberShare);
                    AppEnvironment.requireInstance().getImageLoader().loadPoiImage(params.imageUrl, imageView, throbber);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                boolean useButtonArea = false;

                // A custom view replaces all children of the button panel, so any button settings
                // are ignored when it is set.
                if (params.customView != null) {
                    ViewGroup buttonPanel = (ViewGroup) findViewById(R.id.buttonPanel);
                    buttonPanel.removeAllViews();
                    buttonPanel.addView(params.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    useButtonArea = true;
                } else {
                    // The positive button appears when either a resource or text is given, and the
                    // text wins: with a resource set and text "OK", the button reads "OK".
                    if ((params.positiveButtonRes > 0) || !TextUtils.isEmpty(params.positiveButtonText)) {
                        Button button = (Button) findViewById(R.id.positiveButton);
                        if (!TextUtils.isEmpty(params.positiveButtonText)) {
                            button.setText(params.positiveButtonText);
                        } else {
                            button.setText(params.positiveButtonRes);
                        }
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new SmartDialogPositiveListener(this, params));
                        useButtonArea = true;
                    }

                    // The negative button supports only a resource id; zero or a negative value
                    // leaves it hidden.
                    if (params.negativeButtonRes > 0) {
                        Button button = (Button) findViewById(R.id.negativeButton);
                        button.setText(params.negativeButtonRes);
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new SmartDialogNegativeListener(this, params));
                        useButtonArea = true;
                    }
                }

                // Without any button or custom view, the panel stays hidden, and the message area
                // and list take the bottom popup background instead.
                if (useButtonArea) {
                    findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.message_area).setBackgroundResource(R.drawable.layar_popup_bottom_bright);
                    listView.setBackgroundResource(R.drawable.layar_popup_bottom_bright);
                }

                // A cancel listener forces cancelable on, overriding params.cancelable.
                if (params.cancelListener != null) {
                    this.setOnCancelListener(params.cancelListener);
                    this.setCancelable(true);
                }

                if (params.dismissListener != null) {
                    this.setOnDismissListener(params.dismissListener);
                }
            }

            // Requests a redraw of the rotated container once all content is set.
            rotateLayout.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handler stays null until onCreate runs, which Dialog does on the first show or create.
        handler = new Handler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These keys are consumed on key down, so only onKeyUp acts on volume, once per press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Lowers for volume-down and raises for volume-up; adjustVolume targets the most
            // relevant audio stream.
            audioManager.adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, 20);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        // This mirrors the attach in the constructor; a dialog that stops and is shown again is
        // not attached again.
        if (host != null) {
            host.detachDialog(this);
        }
        super.onStop();
    }

    private DialogHost host = null;
    private TextView progressText;
    private Handler handler;
    private TextView messageView;
    private ListView listView;
    private RotateLayout rotateLayout;
    private static final String TAG = ClassTags.getLogTag(SmartDialog.class);
}
