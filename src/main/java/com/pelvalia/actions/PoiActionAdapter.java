/*
 * Shows a POI's visible actions as list rows, each with a label and an icon, and runs the one that
 * is tapped. getView inflates a row once, stores an ActionViewHolder as the row's tag, and rebinds
 * that holder whenever the row is reused. On a tap, the holder is read back from the row's tag and
 * its action goes to the optional ActionInterceptor first. Only when the interceptor does not
 * claim it does the action go, with the layer and POI, to the ActionExecutor.
 */
package com.pelvalia.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.data.Action;
import com.pelvalia.data.ActionIcons;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.ui.biw.PoiActionUtils;

import java.util.ArrayList;

public class PoiActionAdapter extends ArrayAdapter implements View.OnClickListener {

    	private final LayoutInflater inflater;
    	private final ActionExecutor actionHandler;
    	private final Layer20 layer;
    	private final POI poi;
    	private int itemBackgroundResId = -1;
    	private ActionInterceptor actionListener;

    	public PoiActionAdapter(Context context, Layer20 layer, POI poi, Action[] actions, ActionExecutor actionHandler) {
    		// The adapter starts from an empty list of its own and grows it with add; the resource
    		// id 0 is never used because getView inflates the rows itself.
    		super(context, 0, new ArrayList<Action>());
    		this.actionHandler = actionHandler;

    		inflater = LayoutInflater.from(context);
    		this.layer = layer;
    		this.poi = poi;

    		// Only actions that PoiActionUtils shows for this POI become rows, so the row count
    		// can be smaller than actions.length.
    		for (Action action : actions) {
				if (PoiActionUtils.isActionVisible(this.poi, action)) {
    				this.add(action);
    			}
    		}
    	}

    	public void setActionListener(ActionInterceptor listener) {
    		this.actionListener  = listener;
    	}

    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    	    ActionViewHolder holder;

    	    if (convertView == null || convertView.getTag() == null) {
    	        convertView = inflater.inflate(R.layout.layar_view_poi_action_item, null);
    	        holder = new ActionViewHolder();
    	        holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                if (itemBackgroundResId != -1) {
                    convertView.setBackgroundResource(itemBackgroundResId);
                }

                // The click listener and the holder tag are set once per inflated row, and onClick
                // relies on that tag to find the row's action.
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
    	    }
    	    else {
    	        holder = (ActionViewHolder) convertView.getTag();
    	    }

            Action action = (Action) getItem(position);

            if (action != null) {
                holder.title.setText(action.getLabel());
                holder.icon.setImageResource(ActionIcons.getIconRes(action.getActivityType()));
                // Rebinding the action on every call means a tap on a recycled row targets the
                // action now at its position, not the one it first showed.
                holder.action = action;
            }

            return convertView;
		}

    	@Override
		public void onClick(View v) {
        	if (v.getTag() != null) {
        	    ActionViewHolder holder = (ActionViewHolder) v.getTag();
 
                if (holder != null) {
                    // A true return from the interceptor ends the tap here; a false return, or no
                    // interceptor, lets the executor run the action.
                    if (actionListener != null && actionListener.intercept(holder.action)) {
                        return; // Event was handled
                    }

                    if (actionHandler != null) {
                        actionHandler.executeAction(layer, poi, holder.action);
                    }
                }
        	}
		}
    }
