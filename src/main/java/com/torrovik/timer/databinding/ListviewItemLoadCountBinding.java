/*
 * Builds or wraps the listview_item_load_count layout and exposes its two image buttons and two
 * text views, plus the LinearLayout root under two names. inflate creates the views using the
 * parent's layout params, attaches them on request and calls bind. bind resolves each child by ID
 * in a fixed order and throws a NullPointerException with the resource name of the first one
 * missing.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ListviewItemLoadCountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, since bind fills both from the cast root.
   */
  @NonNull
  public final LinearLayout listviewItemLoadCount;

  @NonNull
  public final ImageButton loadCountDelete;

  @NonNull
  public final ImageButton loadCountEdit;

  @NonNull
  public final TextView loadCountRowDate;

  @NonNull
  public final TextView loadCountRowLapTime;

  private ListviewItemLoadCountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout listviewItemLoadCount, @NonNull ImageButton loadCountDelete,
      @NonNull ImageButton loadCountEdit, @NonNull TextView loadCountRowDate,
      @NonNull TextView loadCountRowLapTime) {
    this.rootView = rootView;
    this.listviewItemLoadCount = listviewItemLoadCount;
    this.loadCountDelete = loadCountDelete;
    this.loadCountEdit = loadCountEdit;
    this.loadCountRowDate = loadCountRowDate;
    this.loadCountRowLapTime = loadCountRowLapTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemLoadCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemLoadCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root. Attaching is done by addView below, so the
    // root, not parent, reaches bind.
    View root = inflater.inflate(R.layout.listview_item_load_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemLoadCountBinding bind(@NonNull View rootView) {
    // Taken by cast because findChildViewById only searches below the root and never matches the
    // root itself.
    LinearLayout listviewItemLoadCount = (LinearLayout) rootView;
    int id;
    // Checked in the order delete, edit, date, lap time. For instance, a layout lacking
    // load_count_row_date fails with that name after both buttons were found, and
    // load_count_row_lap_time is never searched.
    missingId: {
      id = R.id.load_count_delete;
      ImageButton loadCountDelete = ViewBindings.findChildViewById(rootView, id);
      if (loadCountDelete == null) {
        break missingId;
      }

      id = R.id.load_count_edit;
      ImageButton loadCountEdit = ViewBindings.findChildViewById(rootView, id);
      if (loadCountEdit == null) {
        break missingId;
      }

      id = R.id.load_count_row_date;
      TextView loadCountRowDate = ViewBindings.findChildViewById(rootView, id);
      if (loadCountRowDate == null) {
        break missingId;
      }

      id = R.id.load_count_row_lap_time;
      TextView loadCountRowLapTime = ViewBindings.findChildViewById(rootView, id);
      if (loadCountRowLapTime == null) {
        break missingId;
      }

      return new ListviewItemLoadCountBinding((LinearLayout) rootView, listviewItemLoadCount,
          loadCountDelete, loadCountEdit, loadCountRowDate, loadCountRowLapTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
