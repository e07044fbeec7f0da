/*
 * Binds the load graph screen's layout, R.layout.activity_load_graph, to a LinearLayout root and
 * nine views. These are a BarChart from the charting library, previous and next week buttons, a
 * toolbar with text, an icon, a project name label, an x-axis label row and graphRoot. inflate
 * builds the tree and passes its root to bind, which resolves each child by id in a fixed order
 * and builds the binding only when all are present. graphRoot differs from the others: it is the
 * root itself, so getRoot() and graphRoot return the same object.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.torrovik.timer.R;

public final class ActivityLoadGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BarChart barChart;

  @NonNull
  public final ImageView clockIcon;

  /**
   * Same object as rootView; changes made through graphRoot also apply to what getRoot returns.
   */
  @NonNull
  public final LinearLayout graphRoot;

  @NonNull
  public final Toolbar graphToolbar;

  @NonNull
  public final Button nextWeekButton;

  @NonNull
  public final Button prevWeekButton;

  @NonNull
  public final TextView projectNameLabel;

  @NonNull
  public final TextView toolbarText;

  /**
   * Held as a LinearLayout; its children, if any, are not bound here.
   */
  @NonNull
  public final LinearLayout xAxisLabels;

  private ActivityLoadGraphBinding(@NonNull LinearLayout rootView, @NonNull BarChart barChart,
      @NonNull ImageView clockIcon, @NonNull LinearLayout graphRoot,
      @NonNull Toolbar graphToolbar, @NonNull Button nextWeekButton,
      @NonNull Button prevWeekButton, @NonNull TextView projectNameLabel,
      @NonNull TextView toolbarText, @NonNull LinearLayout xAxisLabels) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.clockIcon = clockIcon;
    this.graphRoot = graphRoot;
    this.graphToolbar = graphToolbar;
    this.nextWeekButton = nextWeekButton;
    this.prevWeekButton = prevWeekButton;
    this.projectNameLabel = projectNameLabel;
    this.toolbarText = toolbarText;
    this.xAxisLabels = xAxisLabels;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root, not parent, before bind
    // runs.
    View root = inflater.inflate(R.layout.activity_load_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadGraphBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups go bar_chart, clock_icon, then graph_toolbar onward. A tree missing both
    // next_week_button and x_axis_labels leaves the block at next_week_button, so only that name
    // is reported.
    missingId: {
      id = R.id.bar_chart;
      BarChart barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      // graphRoot is taken from rootView instead of searched for, so it needs no null check and
      // can never be the reported missing id. The cast throws ClassCastException if rootView is
      // not a LinearLayout.
      LinearLayout graphRoot = (LinearLayout) rootView;

      id = R.id.graph_toolbar;
      Toolbar graphToolbar = ViewBindings.findChildViewById(rootView, id);
      if (graphToolbar == null) {
        break missingId;
      }

      id = R.id.next_week_button;
      Button nextWeekButton = ViewBindings.findChildViewById(rootView, id);
      if (nextWeekButton == null) {
        break missingId;
      }

      id = R.id.prev_week_button;
      Button prevWeekButton = ViewBindings.findChildViewById(rootView, id);
      if (prevWeekButton == null) {
        break missingId;
      }

      id = R.id.project_name_label;
      TextView projectNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (projectNameLabel == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      id = R.id.x_axis_labels;
      LinearLayout xAxisLabels = ViewBindings.findChildViewById(rootView, id);
      if (xAxisLabels == null) {
        break missingId;
      }

      return new ActivityLoadGraphBinding((LinearLayout) rootView, barChart, clockIcon, graphRoot,
          graphToolbar, nextWeekButton, prevWeekButton, projectNameLabel, toolbarText,
          xAxisLabels);
    }
    // The message carries the full resource name of the missing id, for example
    // "com.torrovik.timer:id/x_axis_labels".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown in place of a null result, so every field of a returned binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
