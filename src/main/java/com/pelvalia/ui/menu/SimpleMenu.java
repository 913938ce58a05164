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
 * titles and icons, in the order they are added. The other members that Menu and MenuItem
 * require do nothing.
 */
public class SimpleMenu implements Menu {

	/**
	 * Items stay in insertion order; removeItem and clear leave this list untouched.
	 */
	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * The context is not kept.
	 */
	public SimpleMenu(Context context) {
	}

	/**
	 * Only the four-argument add with a CharSequence title creates an item; the other add methods
	 * return null and add nothing.
	 */
	public MenuItem add(CharSequence title) {
		return null;
	}

	public MenuItem add(int titleRes) {
		return null;
	}

	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	/**
	 * groupId and order are ignored: items keep insertion order, and two items with the same id
	 * are both kept.
	 */
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		Item item = new Item(itemId, title);
		items.add(item);
		return item;
	}

	public SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
			Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	public void removeItem(int id) {
	}

	public void removeGroup(int groupId) {
	}

	public void clear() {
	}

	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}

	public void setGroupVisible(int group, boolean visible) {
	}

	public void setGroupEnabled(int group, boolean enabled) {
	}

	public boolean hasVisibleItems() {
		return false;
	}

	public MenuItem findItem(int id) {
		return null;
	}

	/**
	 * Counts every added item.
	 */
	public int size() {
		return items.size();
	}

	/**
	 * Indexes follow insertion order; an index outside 0 to size()-1 throws
	 * IndexOutOfBoundsException.
	 */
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
	private static class Item implements MenuItem {
		/**
		 * Only the id, the title and an icon set as a Drawable are kept; the other setters return
		 * the item unchanged.
		 */
		final int itemId;
		private final CharSequence title;
		private Drawable icon;

		Item(int itemId, CharSequence title) {
			this.itemId = itemId;
			this.title = title;
		}

		public int getItemId() {
			return itemId;
		}

		/**
		 * Group and order are always 0, since add ignores them.
		 */
		public int getGroupId() {
			return 0;
		}

		public int getOrder() {
			return 0;
		}

		/**
		 * The title from the constructor stays; both setTitle methods leave it unchanged.
		 */
		public MenuItem setTitle(CharSequence title) {
			return this;
		}

		public MenuItem setTitle(int title) {
			return this;
		}

		public CharSequence getTitle() {
			return title;
		}

		public MenuItem setTitleCondensed(CharSequence title) {
			return this;
		}

		public CharSequence getTitleCondensed() {
			return null;
		}

		public MenuItem setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * An icon given as a resource id is not kept; only setIcon(Drawable) changes what getIcon
		 * returns.
		 */
		public MenuItem setIcon(int iconRes) {
			return this;
		}

		public Drawable getIcon() {
			return icon;
		}

		public MenuItem setIntent(Intent intent) {
			return this;
		}

		public Intent getIntent() {
			return null;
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
			return this;
		}

		public boolean isCheckable() {
			return false;
		}

		public MenuItem setChecked(boolean checked) {
			return this;
		}

		public boolean isChecked() {
			return false;
		}

		public MenuItem setVisible(boolean visible) {
			return this;
		}

		/**
		 * Every item reports visible, whatever setVisible was given.
		 */
		public boolean isVisible() {
			return true;
		}

		public MenuItem setEnabled(boolean enabled) {
			return this;
		}

		public boolean isEnabled() {
			return false;
		}

		public boolean hasSubMenu() {
			return false;
		}

		public SubMenu getSubMenu() {
			return null;
		}

		public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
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
