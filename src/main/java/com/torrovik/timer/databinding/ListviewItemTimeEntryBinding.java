/*
 * Gives typed access to the views of the listview_item_time_entry layout, a LinearLayout row with
 * four text views and two image buttons. inflate creates the tree from the resource, with the
 * parent supplying layout params, and adds it to the parent only when asked. It then passes the
 * new root to bind. bind finds each child by ID and either returns an instance with every field
 * set or throws a NullPointerException naming the first absent ID.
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

public final class ListviewItemTimeEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Points at the same view as rootView, since both come from the cast root in bind.
   */
  @NonNull
  public final LinearLayout timeEntryListviewRow;

  @NonNull
  public final TextView timeEntryListviewRowBeginTime;

  @NonNull
  public final ImageButton timeEntryListviewRowButtonDelete;

  @NonNull
  public final ImageButton timeEntryListviewRowButtonEdit;

  @NonNull
  public final TextView timeEntryListviewRowDate;

  @NonNull
  public final TextView timeEntryListviewRowEndTime;

  @NonNull
  public final TextView timeEntryListviewRowTotalTime;

  /**
   * Only bind calls this, and only after all six child lookups have succeeded.
   */
  private ListviewItemTimeEntryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout timeEntryListviewRow,
      @NonNull TextView timeEntryListviewRowBeginTime,
      @NonNull ImageButton timeEntryListviewRowButtonDelete,
      @NonNull ImageButton timeEntryListviewRowButtonEdit,
      @NonNull TextView timeEntryListviewRowDate, @NonNull TextView timeEntryListviewRowEndTime,
      @NonNull TextView timeEntryListviewRowTotalTime) {
    this.rootView = rootView;
    this.timeEntryListviewRow = timeEntryListviewRow;
    this.timeEntryListviewRowBeginTime = timeEntryListviewRowBeginTime;
    this.timeEntryListviewRowButtonDelete = timeEntryListviewRowButtonDelete;
    this.timeEntryListviewRowButtonEdit = timeEntryListviewRowButtonEdit;
    this.timeEntryListviewRowDate = timeEntryListviewRowDate;
    this.timeEntryListviewRowEndTime = timeEntryListviewRowEndTime;
    this.timeEntryListviewRowTotalTime = timeEntryListviewRowTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemTimeEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemTimeEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root, not parent. Attaching happens
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_item_time_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemTimeEntryBinding bind(@NonNull View rootView) {
    // The row is the root, so no ID lookup is made for it. A root that is not a LinearLayout
    // throws ClassCastException here.
    LinearLayout timeEntryListviewRow = (LinearLayout) rootView;
    int id;
    // Each step sets id before searching, so the shared error path after the block can name the
    // failing view. For example, when end_time is missing, begin time, both buttons and date are
    // already found, total_time is skipped, and the message names
    // time_entry_listview_row_end_time.
    missingId: {
      id = R.id.time_entry_listview_row_begin_time;
      TextView timeEntryListviewRowBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowBeginTime == null) {
        break missingId;
      }

      id = R.id.time_entry_listview_row_button_delete;
      ImageButton timeEntryListviewRowButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowButtonDelete == null) {
        break missingId;
      }

      id = R.id.time_entry_listview_row_button_edit;
      ImageButton timeEntryListviewRowButtonEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowButtonEdit == null) {
        break missingId;
      }

      id = R.id.time_entry_listview_row_date;
      TextView timeEntryListviewRowDate = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowDate == null) {
        break missingId;
      }

      id = R.id.time_entry_listview_row_end_time;
      TextView timeEntryListviewRowEndTime = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowEndTime == null) {
        break missingId;
      }

      id = R.id.time_entry_listview_row_total_time;
      TextView timeEntryListviewRowTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryListviewRowTotalTime == null) {
        break missingId;
      }

      return new ListviewItemTimeEntryBinding((LinearLayout) rootView, timeEntryListviewRow,
          timeEntryListviewRowBeginTime, timeEntryListviewRowButtonDelete,
          timeEntryListviewRowButtonEdit, timeEntryListviewRowDate, timeEntryListviewRowEndTime,
          timeEntryListviewRowTotalTime);
    }
    // Reached only by a break, since a successful pass returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
