/*
 * Shows a menu's visible items as a list in a dialog placed at the top right, just under the
 * action bar, and records which item the user taps. The constructor copies the visible items into
 * a new menu. onCreate builds a ListView backed by a MenuAdapter that reads that copy. A click
 * stores the position and dismisses the dialog, after which getSelectedItem returns the chosen
 * item.
 */
package com.pelvalia.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvalia.player.R;
import com.pelvalia.ui.menu.SimpleMenu;

public class ContextMenuDialog extends Dialog implements AdapterView.OnItemClickListener {

	int selectedIndex = -1;
	int backgroundColor = 0;
	boolean showIcons = false;
	Menu menu;
	private ListAdapter adapter;

	public ContextMenuDialog(Context context, Menu menu) {
		super(context, R.style.CustomMenuDialog);
		// Only visible items are kept, so list positions match indexes in this copy and
		// getSelectedItem can index it directly.
		this.menu = copyVisibleItems(menu);
	}
	
	public ContextMenuDialog(Context context, Menu menu, boolean showIcons) {
		super(context, R.style.CustomMenuDialog);
		this.menu = copyVisibleItems(menu);
		this.showIcons = showIcons;
	}
	
	private int dpToPx(int dp) {
		final float SCALE = getContext().getResources().getDisplayMetrics().density;
		// The cast truncates toward zero; for example, 220 dp at density 1.5 gives 330 px.
		return (int) (dp * SCALE);
	}

	/**
	 * Copy only visible items from an existing menu
	 */
	private Menu copyVisibleItems(Menu menu) {
		Menu newMenu = new SimpleMenu(getContext());
		
		for(int i = 0; i < menu.size(); i++) {
			MenuItem existingItem = menu.getItem(i);
			if ( existingItem.isVisible() ) {
				MenuItem newItem = newMenu.add(existingItem.getGroupId(), existingItem.getItemId(), existingItem.getOrder(), existingItem.getTitle());
				newItem.setIcon(existingItem.getIcon());
        	
        	}
		}

		return newMenu;
	}

	/**
	 * Returns null while nothing has been clicked, because selectedIndex starts at -1.
	 */
	public MenuItem getSelectedItem() {
		if (selectedIndex >= 0) {
			return menu.getItem(selectedIndex);
		}
		return null;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MenuAdapter(this);
		
		ListView listView = new ListView(ContextMenuDialog.this.getContext());
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.layar_custom_menu_button);		
		listView.setOnItemClickListener(this);
        listView.setBackgroundColor(backgroundColor);

        setContentView(listView);
		setCanceledOnTouchOutside(true);
		
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        // Places the dialog's top 8 dp above the bottom of the action bar; at density 2 this
        // subtracts 16 px from the bar height.
        lp.y = getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height) - dpToPx(8);
        lp.width = dpToPx(220);
        getWindow().setAttributes(lp);

	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {

		selectedIndex = position;
		dismiss();

	}

}
