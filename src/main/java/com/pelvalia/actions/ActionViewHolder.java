/*
 * Holds one action row's title view, icon view and bound action for reuse.
 */
package com.pelvalia.actions;

import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.data.Action;

class ActionViewHolder {
    TextView title;
    ImageView icon;
    Action action;
}
