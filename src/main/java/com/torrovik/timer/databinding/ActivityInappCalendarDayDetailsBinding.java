/*
 * Binds the calendar day-details layout, R.layout.activity_inapp_calendar_day_details, to nine
 * required views under a LinearLayout root. Among them are a RecyclerView list, an emptyView text
 * and an operatorBlock layout. inflate creates the tree without attaching it during inflation and
 * hands the root to bind. bind looks up all nine by id in a fixed order and either returns a
 * complete binding or throws, naming the first absent view. Instances are immutable holders: every
 * field is final and set once in the private constructor.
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

public final class ActivityInappCalendarDayDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allProjectsHeader;

  @NonNull
  public final TextView allProjectsHours;

  /**
   * A RecyclerView with no adapter or layout manager set by this class.
   */
  @NonNull
  public final RecyclerView detailsList;

  /**
   * Bound like any other required view; whether it or detailsList is visible is not decided here.
   */
  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView equipmentText;

  /**
   * Typed as LinearLayout, so the layout must declare operatorBlock as a LinearLayout or a
   * subclass for the typed reference to hold.
   */
  @NonNull
  public final LinearLayout operatorBlock;

  @NonNull
  public final TextView operatorNameText;

  @NonNull
  public final TextView selectedDate;

  @NonNull
  public final Toolbar toolbar;

  private ActivityInappCalendarDayDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView allProjectsHeader, @NonNull TextView allProjectsHours,
      @NonNull RecyclerView detailsList, @NonNull TextView emptyView,
      @NonNull TextView equipmentText, @NonNull LinearLayout operatorBlock,
      @NonNull TextView operatorNameText, @NonNull TextView selectedDate,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.allProjectsHeader = allProjectsHeader;
    this.allProjectsHours = allProjectsHours;
    this.detailsList = detailsList;
    this.emptyView = emptyView;
    this.equipmentText = equipmentText;
    this.operatorBlock = operatorBlock;
    this.operatorNameText = operatorNameText;
    this.selectedDate = selectedDate;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInappCalendarDayDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInappCalendarDayDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attachToParent is true; otherwise the inflater
    // would return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_inapp_calendar_day_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInappCalendarDayDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run from allProjectsHeader to toolbar. A tree lacking operatorNameText passes the
    // first six checks and leaves the block with id set to operatorNameText, skipping the
    // constructor.
    missingId: {
      id = R.id.allProjectsHeader;
      TextView allProjectsHeader = ViewBindings.findChildViewById(rootView, id);
      if (allProjectsHeader == null) {
        break missingId;
      }

      id = R.id.allProjectsHours;
      TextView allProjectsHours = ViewBindings.findChildViewById(rootView, id);
      if (allProjectsHours == null) {
        break missingId;
      }

      id = R.id.detailsList;
      RecyclerView detailsList = ViewBindings.findChildViewById(rootView, id);
      if (detailsList == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.equipmentText;
      TextView equipmentText = ViewBindings.findChildViewById(rootView, id);
      if (equipmentText == null) {
        break missingId;
      }

      id = R.id.operatorBlock;
      LinearLayout operatorBlock = ViewBindings.findChildViewById(rootView, id);
      if (operatorBlock == null) {
        break missingId;
      }

      id = R.id.operatorNameText;
      TextView operatorNameText = ViewBindings.findChildViewById(rootView, id);
      if (operatorNameText == null) {
        break missingId;
      }

      id = R.id.selectedDate;
      TextView selectedDate = ViewBindings.findChildViewById(rootView, id);
      if (selectedDate == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; any other view type throws
      // ClassCastException here.
      return new ActivityInappCalendarDayDetailsBinding((LinearLayout) rootView, allProjectsHeader,
          allProjectsHours, detailsList, emptyView, equipmentText, operatorBlock, operatorNameText,
          selectedDate, toolbar);
    }
    // The name comes from the id of the failed lookup, in the "package:type/entry" form, for
    // example "com.torrovik.timer:id/emptyView".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the non-null contract of all nine fields; nothing is returned for a partial
    // tree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
