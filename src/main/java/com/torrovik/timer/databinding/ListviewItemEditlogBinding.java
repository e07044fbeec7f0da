/*
 * Binds the listview_item_editlog layout, a LinearLayout row holding three TextViews. inflate
 * builds the tree from the resource, optionally adds it to a parent, then hands it to bind. bind
 * resolves the text views by ID and returns one object exposing them, or throws a
 * NullPointerException naming the first absent ID.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ListviewItemEditlogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same LinearLayout as rootView. It is public under the row's own name, while rootView is
   * reached through getRoot.
   */
  @NonNull
  public final LinearLayout editlogListviewRow;

  @NonNull
  public final TextView editlogListviewRowDate;

  @NonNull
  public final TextView editlogListviewRowMsg;

  @NonNull
  public final TextView editlogListviewRowProjectname;

  private ListviewItemEditlogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editlogListviewRow, @NonNull TextView editlogListviewRowDate,
      @NonNull TextView editlogListviewRowMsg, @NonNull TextView editlogListviewRowProjectname) {
    this.rootView = rootView;
    this.editlogListviewRow = editlogListviewRow;
    this.editlogListviewRowDate = editlogListviewRowDate;
    this.editlogListviewRowMsg = editlogListviewRowMsg;
    this.editlogListviewRowProjectname = editlogListviewRowProjectname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemEditlogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemEditlogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_item_editlog, parent, false);
    // A null parent with attachToParent true leads to a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemEditlogBinding bind(@NonNull View rootView) {
    // The row is the root itself, so it is taken by cast rather than searched for, because
    // findChildViewById looks only among the root's descendants. A root that is not a LinearLayout
    // throws ClassCastException here, before any lookup.
    LinearLayout editlogListviewRow = (LinearLayout) rootView;
    int id;
    // Lookups run date, message, then project name. The first null breaks out with id still set,
    // so if only the message view is absent the error names editlog_listview_row_msg.
    missingId: {
      id = R.id.editlog_listview_row_date;
      TextView editlogListviewRowDate = ViewBindings.findChildViewById(rootView, id);
      if (editlogListviewRowDate == null) {
        break missingId;
      }

      id = R.id.editlog_listview_row_msg;
      TextView editlogListviewRowMsg = ViewBindings.findChildViewById(rootView, id);
      if (editlogListviewRowMsg == null) {
        break missingId;
      }

      id = R.id.editlog_listview_row_projectname;
      TextView editlogListviewRowProjectname = ViewBindings.findChildViewById(rootView, id);
      if (editlogListviewRowProjectname == null) {
        break missingId;
      }

      return new ListviewItemEditlogBinding((LinearLayout) rootView, editlogListviewRow,
          editlogListviewRowDate, editlogListviewRowMsg, editlogListviewRowProjectname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
