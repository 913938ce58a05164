package com.pelvalia.ui.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * A plain list-backed {@link Menu} for menus the app lays out itself: items keep their ids,
 * titles, icons and flags, kept in order of their order value. Sub-menus, shortcuts and intents
 * are not supported.
 */
public class SimpleMenu implements Menu {

	private final Context context;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public SimpleMenu(Context context) {
		this.context = context;
	}

	public MenuItem add(CharSequence title) {
		return add(0, 0, 0, title);
	}

	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return add(groupId, itemId, order, context.getText(titleRes));
	}

	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		Item item = new Item(groupId, itemId, order, title);
		int index = items.size();
		while (index > 0 && items.get(index - 1).order > order) {
			index--;
		}
		items.add(index, item);
		return item;
	}

	public SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException("SimpleMenu has no sub-menus");
	}

	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("SimpleMenu has no sub-menus");
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("SimpleMenu has no sub-menus");
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("SimpleMenu has no sub-menus");
	}

	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
			Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		throw new UnsupportedOperationException("SimpleMenu has no intent options");
	}

	public void removeItem(int id) {
		items.remove(findItem(id));
	}

	public void removeGroup(int groupId) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).groupId == groupId) {
				items.remove(i);
			}
		}
	}

	public void clear() {
		items.clear();
	}

	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		for (Item item : items) {
			if (item.groupId == group) {
				item.setCheckable(checkable);
			}
		}
	}

	public void setGroupVisible(int group, boolean visible) {
		for (Item item : items) {
			if (item.groupId == group) {
				item.setVisible(visible);
			}
		}
	}

	public void setGroupEnabled(int group, boolean enabled) {
		for (Item item : items) {
			if (item.groupId == group) {
				item.setEnabled(enabled);
			}
		}
	}

	public boolean hasVisibleItems() {
		for (Item item : items) {
			if (item.visible) {
				return true;
			}
		}
		return false;
	}

	public MenuItem findItem(int id) {
		for (Item item : items) {
			if (item.itemId == id) {
				return item;
			}
		}
		return null;
	}

	public int size() {
		return items.size();
	}

	public MenuItem getItem(int index) {
		return items.get(index);
	}

	public void close() {
	}

	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	public void setQwertyMode(boolean isQwerty) {
	}

	/**
	 * An item of a {@link SimpleMenu}.
	 */
	private class Item implements MenuItem {
		final int groupId;
		final int itemId;
		final int order;
		private CharSequence title;
		private CharSequence titleCondensed;
		private Drawable icon;
		private Intent intent;
		private boolean checkable;
		private boolean checked;
		private boolean visible = true;
		private boolean enabled = true;
		private OnMenuItemClickListener clickListener;

		Item(int groupId, int itemId, int order, CharSequence title) {
			this.groupId = groupId;
			this.itemId = itemId;
			this.order = order;
			this.title = title;
		}

		public int getItemId() {
			return itemId;
		}

		public int getGroupId() {
			return groupId;
		}

		public int getOrder() {
			return order;
		}

		public MenuItem setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public MenuItem setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public CharSequence getTitle() {
			return title;
		}

		public MenuItem setTitleCondensed(CharSequence title) {
			titleCondensed = title;
			return this;
		}

		public CharSequence getTitleCondensed() {
			return titleCondensed != null ? titleCondensed : title;
		}

		public MenuItem setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		public MenuItem setIcon(int iconRes) {
			return setIcon(context.getResources().getDrawable(iconRes));
		}

		public Drawable getIcon() {
			return icon;
		}

		public MenuItem setIntent(Intent intent) {
			this.intent = intent;
			return this;
		}

		public Intent getIntent() {
			return intent;
		}

		public MenuItem setShortcut(char numericChar, char alphaChar) {
			return this;
		}

		public MenuItem setNumericShortcut(char numericChar) {
			return this;
		}

		public char getNumericShortcut() {
			return 0;
		}

		public MenuItem setAlphabeticShortcut(char alphaChar) {
			return this;
		}

		public char getAlphabeticShortcut() {
			return 0;
		}

		public MenuItem setCheckable(boolean checkable) {
			this.checkable = checkable;
			return this;
		}

		public boolean isCheckable() {
			return checkable;
		}

		public MenuItem setChecked(boolean checked) {
			this.checked = checked;
			return this;
		}

		public boolean isChecked() {
			return checked;
		}

		public MenuItem setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public boolean isVisible() {
			return visible;
		}

		public MenuItem setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean hasSubMenu() {
			return false;
		}

		public SubMenu getSubMenu() {
			return null;
		}

		public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
			clickListener = menuItemClickListener;
			return this;
		}

		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return null;
		}

		public void setShowAsAction(int actionEnum) {
		}

		public MenuItem setShowAsActionFlags(int actionEnum) {
			return this;
		}

		public MenuItem setActionView(View view) {
			return this;
		}

		public MenuItem setActionView(int resId) {
			return this;
		}

		public View getActionView() {
			return null;
		}

		public MenuItem setActionProvider(ActionProvider actionProvider) {
			return this;
		}

		public ActionProvider getActionProvider() {
			return null;
		}

		public boolean expandActionView() {
			return false;
		}

		public boolean collapseActionView() {
			return false;
		}

		public boolean isActionViewExpanded() {
			return false;
		}

		public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
			return this;
		}
	}
}
