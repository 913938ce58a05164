/*
 * Builds list rows for the favorites and history screens from a List of Store. Each row has a
 * thumbnail, a column with the title, data string and last-visit date, and a delete button. Rows
 * are created in code and reused through convertView by child position, so the create and reuse
 * branches of getView must keep the same child order. One shared delete listener finds the Store
 * from the button's tag and the list from the row's parent id. After the user confirms, it removes
 * the entry through DatabaseAccess and calls the activity's refreshList, which brings a new list
 * back through updateStores.
 */
package com.garrelor.android.momplus.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.activities.base.BaseActivity;
import com.garrelor.android.momplus.viewTools.Screenshot;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * ListAdapter defines how to create list items in browser activities.
 * The list item gets its text and thumbnail image from the store parameter.
 * The date will be displayed with the text
 */
public class ListAdapter extends BaseAdapter {

  /**
   * Not copied: the adapter reads the list it was given, which for DatabaseAccess results is the
   * shared cached list.
   */
  List<Store> stores = null;
  Context ctx;


  /**
   * OnClickListener for delete buttons.
   * Asks for confirmation, then removes the item from the list it belongs to.
   */
  private static final View.OnClickListener deleteListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The button was created with the adapter's ctx, so this cast holds when the adapter is
      // built with a BaseActivity, as both list screens do.
      final BaseActivity activity = (BaseActivity) view.getContext();
      final Store store = (Store) view.getTag(); // The button tag is set while creating the list item
      // Button, then row, then ListView: the ListView's id is compared with the three list ids
      // below to choose the table. Any other id deletes nothing but still refreshes.
      final int listId = ((View)view.getParent().getParent()).getId(); // list id
      String title = store.getTitle();
      // A missing or empty title shows a default name; otherwise the title is quoted, so News
      // becomes 'News', before it goes into the message.
      if (title == null || title.length() == 0) {
        title = activity.getString(R.string.delete_default_name);
      } else {
        title = '\'' + title + '\'';
      }
      AlertDialog ad = new AlertDialog.Builder(activity).create();
      ad.setTitle(R.string.delete_title);
      ad.setMessage(activity.getString(R.string.delete_msg, title));
      ad.setButton(activity.getString(R.string.delete_yes),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (listId == R.id.favoriteList) {
                DatabaseAccess.removeFavorite(activity, store);
              } else if (listId == R.id.scan_hist_list) {
                DatabaseAccess.removeScan(activity, store);
              } else if (listId == R.id.web_hist_list) {
                DatabaseAccess.removeHistory(activity, store);
              }
              // The remove calls only change the table and clear its cache, so the activity must
              // reload and hand fresh lists to its adapters.
              activity.refreshList();
            }
          });
      ad.setButton2(activity.getString(R.string.delete_no),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
      ad.show();
    }
  };

  public ListAdapter(List<Store> stores, Context ctx) {
    this.stores = stores;
    this.ctx = ctx;
  }

  public void updateStores(List<Store> stores) {
    this.stores = stores;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return stores.size();
  }

  @Override
  public Object getItem(int position) {
    return stores.get(position);
  }

  @Override
  public long getItemId(int position) {
    long id;
    // Any exception from the lookup, such as an out-of-range position, gives -1 instead of being
    // thrown.
    try {
      id = stores.get(position).getId();
    } catch (Exception e) {
      e.printStackTrace();
      id = -1;
    }
    return id;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout row;
    ImageView thumb;
    TextView titleText, urlText, dateText;
    ImageView deleteButton;

    // The reuse branch below finds views by child index, so it depends on the exact order in which
    // children are added here.
    if (convertView == null || !(convertView instanceof LinearLayout)) {
      row = new LinearLayout(ctx);
      row.setGravity(Gravity.CENTER_VERTICAL);

      thumb = new ImageView(ctx);
      thumb.setPadding(5, 5, 5, 5);
      thumb.setAdjustViewBounds(true);
      thumb.setBackgroundResource(android.R.drawable.picture_frame);

      LinearLayout textColumn = new LinearLayout(ctx);
      textColumn.setOrientation(LinearLayout.VERTICAL);
      // Weight 1 lets the text column take the width left between the thumbnail and the delete
      // button.
      textColumn.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT, 1));

      titleText = new TextView(ctx);
      titleText.setTextSize(20);
      titleText.setTextColor(Color.WHITE);
      titleText.setTypeface(titleText.getTypeface(), android.graphics.Typeface.BOLD);
      titleText.setSingleLine();

      urlText = new TextView(ctx);
      urlText.setTextSize(15);
      urlText.setTypeface(urlText.getTypeface(), android.graphics.Typeface.ITALIC);
      urlText.setSingleLine();

      dateText = new TextView(ctx);
      dateText.setTextSize(15);
      dateText.setTypeface(dateText.getTypeface(), android.graphics.Typeface.BOLD);
      dateText.setSingleLine();

      textColumn.addView(titleText);
      textColumn.addView(urlText);
      textColumn.addView(dateText);

      row.addView(thumb);
      row.addView(textColumn);

      deleteButton = new ImageView(ctx);
      deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
      deleteButton.setOnClickListener(deleteListener);

      // Delete visibility is set only when a row is first built, because reused rows skip this
      // branch.
      if (ctx instanceof BaseActivity && !((BaseActivity)ctx).allowDeletionFromLists()) {
        deleteButton.setVisibility(View.GONE);
      }

      row.addView(deleteButton);
    } else {
      row = (LinearLayout)convertView;
      thumb = (ImageView)row.getChildAt(0);
      LinearLayout textColumn = (LinearLayout)row.getChildAt(1);
      titleText = (TextView)textColumn.getChildAt(0);
      urlText = (TextView)textColumn.getChildAt(1);
      dateText = (TextView)textColumn.getChildAt(2);
      deleteButton = (ImageView)row.getChildAt(2);
    }

    Store store = stores.get(position);
    // With screenshots disabled, the thumbnail is GONE. With them enabled, a missing file hides it
    // with INVISIBLE, which keeps its space so the text columns stay aligned.
    if (Screenshot.enabled(ctx)) {
      InputStream in = null;
      try {
        String imgPath = store.getImagePath();
        if (imgPath == null) {
          // Turning a null path into FileNotFoundException sends it to the same catch that hides
          // the thumbnail.
          throw new FileNotFoundException("Null path not allowed");
        }
        in = new FileInputStream(imgPath);
        Bitmap bit = BitmapFactory.decodeStream(in);
        thumb.setImageBitmap(bit);
        thumb.setVisibility(View.VISIBLE);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        thumb.setVisibility(View.INVISIBLE);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      thumb.setVisibility(View.GONE);
    }

    // Without a title, the data string appears twice, as the title and on the line below it.
    String name = store.getTitle();
    if (name == null) {
      name = store.getData().getData();
    }
    titleText.setText(name);
    urlText.setText(store.getData().getData());
    // The last-access value is read as epoch milliseconds and shown with Date.toString().
    dateText.setText(new Date(store.getLastAccessDate()).toString());

    // Tags are set again on every bind, so a reused row's delete button points at the current
    // Store and not the one the row showed before.
    row.setTag(store);
    deleteButton.setTag(store);

    return row;
  }
}
