/*
 * Binds the in-app calendar layout, R.layout.activity_inapp_calendar, to seven required views
 * under a LinearLayout root. These are a toolbar, a monthHeader layout, the prevMonth, monthTitle
 * and nextMonth text views, dowRow and a RecyclerView grid. Whether a caller inflates a new tree
 * or binds an existing one, the work ends in bind. bind finds each view by id and builds an
 * instance only when all seven exist.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityInappCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dowRow;

  /**
   * Held only as a RecyclerView; its layout manager and adapter are not set here, so it shows no
   * cells until the caller supplies them.
   */
  @NonNull
  public final RecyclerView monthGrid;

  @NonNull
  public final LinearLayout monthHeader;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final TextView nextMonth;

  @NonNull
  public final TextView prevMonth;

  @NonNull
  public final Toolbar toolbar;

  private ActivityInappCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dowRow, @NonNull RecyclerView monthGrid,
      @NonNull LinearLayout monthHeader, @NonNull TextView monthTitle,
      @NonNull TextView nextMonth, @NonNull TextView prevMonth, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dowRow = dowRow;
    this.monthGrid = monthGrid;
    this.monthHeader = monthHeader;
    this.monthTitle = monthTitle;
    this.nextMonth = nextMonth;
    this.prevMonth = prevMonth;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInappCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInappCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the layout root itself;
    // attaching, when asked for, happens just below.
    View root = inflater.inflate(R.layout.activity_inapp_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInappCalendarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Seven lookups run in a fixed order, and the first null leaves the block with id set to that
    // view. A tree lacking both monthTitle and toolbar therefore reports monthTitle.
    missingId: {
      id = R.id.dowRow;
      LinearLayout dowRow = ViewBindings.findChildViewById(rootView, id);
      if (dowRow == null) {
        break missingId;
      }

      id = R.id.monthGrid;
      RecyclerView monthGrid = ViewBindings.findChildViewById(rootView, id);
      if (monthGrid == null) {
        break missingId;
      }

      id = R.id.monthHeader;
      LinearLayout monthHeader = ViewBindings.findChildViewById(rootView, id);
      if (monthHeader == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.nextMonth;
      TextView nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.prevMonth;
      TextView prevMonth = ViewBindings.findChildViewById(rootView, id);
      if (prevMonth == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast then requires the view passed to
      // bind to be a LinearLayout.
      return new ActivityInappCalendarBinding((LinearLayout) rootView, dowRow, monthGrid,
          monthHeader, monthTitle, nextMonth, prevMonth, toolbar);
    }
    // getResourceName yields the "package:type/entry" form, for example
    // "com.torrovik.timer:id/monthGrid" for a missing month grid.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not a null return, so callers never
    // receive a binding with absent fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
