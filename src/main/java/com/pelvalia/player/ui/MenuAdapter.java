/*
 * Feeds the dialog's copied menu to its list view. Counts, items and ids all come from the
 * dialog's menu field. Each row is inflated fresh with the item's title, plus its icon when icons
 * are enabled and the item has one.
 */
package com.pelvalia.player.ui;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.player.R;

class MenuAdapter extends BaseAdapter {

    final ContextMenuDialog dialog;

    MenuAdapter(ContextMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return dialog.menu.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return dialog.menu.getItem(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Inflates a new row on every call; convertView is not reused.
    	View v = dialog.getLayoutInflater().inflate(R.layout.layar_custom_menu_item, null);   	
		final MenuItem item = dialog.menu.getItem(position);
		if (dialog.showIcons && item.getIcon() != null) {
			final ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageDrawable(item.getIcon());
			icon.setVisibility(View.VISIBLE);
		}
		final TextView text = (TextView) v.findViewById(R.id.label);
    	text.setText(item.getTitle());
    	return v;
    }

}
