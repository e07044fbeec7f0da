/*
 * Gives typed, non-null access to the views of the activity_main layout. A caller either inflates
 * the layout through one of the two inflate methods or passes an already inflated tree to bind,
 * and both routes end in bind. bind looks up each required id under the root and builds an
 * instance through the private constructor only if every one is found. The instance then holds
 * final references to those views and to the root, which getRoot returns. A layout that lacks any
 * of the ids makes bind throw instead of returning a partly filled binding.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

/**
 * Instances come only from bind, so every public field points at a view that was actually found.
 * The fields are final, so they keep the same views for the life of the binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView calendarIcon;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final ImageView editPageIcon;

  @NonNull
  public final TextView labelProjectHoursToday;

  @NonNull
  public final TextView labelProjectHoursTotal;

  @NonNull
  public final TextView labelProjectTimer;

  @NonNull
  public final TableLayout layoutHoursThisYear;

  @NonNull
  public final TableLayout layoutLapTimerWrapper;

  @NonNull
  public final TableLayout layoutLoads;

  @NonNull
  public final TableLayout layoutProjectsTimerWrapper;

  @NonNull
  public final TableLayout layoutStartStopWrapper;

  @NonNull
  public final ImageView openFolderIcon;

  @NonNull
  public final TextView projectText;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView textAddLoad;

  @NonNull
  public final TextView textClock;

  @NonNull
  public final TextView textHoursThisYear;

  @NonNull
  public final TextView textLapTimer;

  @NonNull
  public final TextView textLoadsToday;

  @NonNull
  public final TextView textLoadsTotal;

  @NonNull
  public final TextView textProjectHoursToday;

  @NonNull
  public final TextView textProjectHoursTotal;

  @NonNull
  public final Button textStartstopLapTimer;

  @NonNull
  public final Button textStartstopProjectTimer;

  @NonNull
  public final TextView textVersionNumber;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarIcons;

  /**
   * Private so that only bind, after checking every view, can create a binding. It just stores its
   * arguments, in the order bind passes them, so adding a view means adding a field, a parameter,
   * an assignment and a lookup together.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView calendarIcon,
      @NonNull ImageView clockIcon, @NonNull ImageView editPageIcon,
      @NonNull TextView labelProjectHoursToday, @NonNull TextView labelProjectHoursTotal,
      @NonNull TextView labelProjectTimer, @NonNull TableLayout layoutHoursThisYear,
      @NonNull TableLayout layoutLapTimerWrapper, @NonNull TableLayout layoutLoads,
      @NonNull TableLayout layoutProjectsTimerWrapper, @NonNull TableLayout layoutStartStopWrapper,
      @NonNull ImageView openFolderIcon, @NonNull TextView projectText,
      @NonNull ImageView settingsIcon, @NonNull TextView textAddLoad, @NonNull TextView textClock,
      @NonNull TextView textHoursThisYear, @NonNull TextView textLapTimer,
      @NonNull TextView textLoadsToday, @NonNull TextView textLoadsTotal,
      @NonNull TextView textProjectHoursToday, @NonNull TextView textProjectHoursTotal,
      @NonNull Button textStartstopLapTimer, @NonNull Button textStartstopProjectTimer,
      @NonNull TextView textVersionNumber, @NonNull Toolbar toolbar,
      @NonNull LinearLayout toolbarIcons) {
    this.rootView = rootView;
    this.calendarIcon = calendarIcon;
    this.clockIcon = clockIcon;
    this.editPageIcon = editPageIcon;
    this.labelProjectHoursToday = labelProjectHoursToday;
    this.labelProjectHoursTotal = labelProjectHoursTotal;
    this.labelProjectTimer = labelProjectTimer;
    this.layoutHoursThisYear = layoutHoursThisYear;
    this.layoutLapTimerWrapper = layoutLapTimerWrapper;
    this.layoutLoads = layoutLoads;
    this.layoutProjectsTimerWrapper = layoutProjectsTimerWrapper;
    this.layoutStartStopWrapper = layoutStartStopWrapper;
    this.openFolderIcon = openFolderIcon;
    this.projectText = projectText;
    this.settingsIcon = settingsIcon;
    this.textAddLoad = textAddLoad;
    this.textClock = textClock;
    this.textHoursThisYear = textHoursThisYear;
    this.textLapTimer = textLapTimer;
    this.textLoadsToday = textLoadsToday;
    this.textLoadsTotal = textLoadsTotal;
    this.textProjectHoursToday = textProjectHoursToday;
    this.textProjectHoursTotal = textProjectHoursTotal;
    this.textStartstopLapTimer = textStartstopLapTimer;
    this.textStartstopProjectTimer = textStartstopProjectTimer;
    this.textVersionNumber = textVersionNumber;
    this.toolbar = toolbar;
    this.toolbarIcons = toolbarIcons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching. The inflated root then gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below still lets a non-null parent supply layout
    // params, while the binding is built from the inflated root itself. Inflating with true would
    // return the parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view surfaces here as the exception from bind, after root may already have been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Any break skips the return and falls through to the error path, with id still holding the
    // failed lookup. Reaching the end of the block always returns, so the throw below runs only
    // after a break.
    missingId: {
      id = R.id.calendar_icon;
      // findChildViewById searches the children of rootView and their subtrees, and gives null
      // when no view carries the id. The result type comes from the variable, so a view with this
      // id but another class throws ClassCastException here instead of taking the break.
      ImageView calendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (calendarIcon == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so only the first missing id in the sequence is named.
      // For example, if both clock_icon and toolbar are absent, the message names clock_icon.
      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.edit_page_icon;
      ImageView editPageIcon = ViewBindings.findChildViewById(rootView, id);
      if (editPageIcon == null) {
        break missingId;
      }

      id = R.id.label_project_hours_today;
      TextView labelProjectHoursToday = ViewBindings.findChildViewById(rootView, id);
      if (labelProjectHoursToday == null) {
        break missingId;
      }

      id = R.id.label_project_hours_total;
      TextView labelProjectHoursTotal = ViewBindings.findChildViewById(rootView, id);
      if (labelProjectHoursTotal == null) {
        break missingId;
      }

      id = R.id.label_project_timer;
      TextView labelProjectTimer = ViewBindings.findChildViewById(rootView, id);
      if (labelProjectTimer == null) {
        break missingId;
      }

      id = R.id.layout_hours_this_year;
      TableLayout layoutHoursThisYear = ViewBindings.findChildViewById(rootView, id);
      if (layoutHoursThisYear == null) {
        break missingId;
      }

      id = R.id.layout_lap_timer_wrapper;
      TableLayout layoutLapTimerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (layoutLapTimerWrapper == null) {
        break missingId;
      }

      id = R.id.layout_loads;
      TableLayout layoutLoads = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoads == null) {
        break missingId;
      }

      id = R.id.layout_projects_timer_wrapper;
      TableLayout layoutProjectsTimerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (layoutProjectsTimerWrapper == null) {
        break missingId;
      }

      id = R.id.layout_start_stop_wrapper;
      TableLayout layoutStartStopWrapper = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartStopWrapper == null) {
        break missingId;
      }

      id = R.id.open_folder_icon;
      ImageView openFolderIcon = ViewBindings.findChildViewById(rootView, id);
      if (openFolderIcon == null) {
        break missingId;
      }

      id = R.id.project_text;
      TextView projectText = ViewBindings.findChildViewById(rootView, id);
      if (projectText == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.text_add_load;
      TextView textAddLoad = ViewBindings.findChildViewById(rootView, id);
      if (textAddLoad == null) {
        break missingId;
      }

      id = R.id.text_clock;
      TextView textClock = ViewBindings.findChildViewById(rootView, id);
      if (textClock == null) {
        break missingId;
      }

      id = R.id.text_hours_this_year;
      TextView textHoursThisYear = ViewBindings.findChildViewById(rootView, id);
      if (textHoursThisYear == null) {
        break missingId;
      }

      id = R.id.text_lap_timer;
      TextView textLapTimer = ViewBindings.findChildViewById(rootView, id);
      if (textLapTimer == null) {
        break missingId;
      }

      id = R.id.text_loads_today;
      TextView textLoadsToday = ViewBindings.findChildViewById(rootView, id);
      if (textLoadsToday == null) {
        break missingId;
      }

      id = R.id.text_loads_total;
      TextView textLoadsTotal = ViewBindings.findChildViewById(rootView, id);
      if (textLoadsTotal == null) {
        break missingId;
      }

      id = R.id.text_project_hours_today;
      TextView textProjectHoursToday = ViewBindings.findChildViewById(rootView, id);
      if (textProjectHoursToday == null) {
        break missingId;
      }

      id = R.id.text_project_hours_total;
      TextView textProjectHoursTotal = ViewBindings.findChildViewById(rootView, id);
      if (textProjectHoursTotal == null) {
        break missingId;
      }

      id = R.id.text_startstop_lap_timer;
      Button textStartstopLapTimer = ViewBindings.findChildViewById(rootView, id);
      if (textStartstopLapTimer == null) {
        break missingId;
      }

      id = R.id.text_startstop_project_timer;
      Button textStartstopProjectTimer = ViewBindings.findChildViewById(rootView, id);
      if (textStartstopProjectTimer == null) {
        break missingId;
      }

      id = R.id.text_version_number;
      TextView textVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (textVersionNumber == null) {
        break missingId;
      }

      // This is the AndroidX appcompat Toolbar, so a framework Toolbar under this id fails the
      // type check on this assignment.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_icons;
      LinearLayout toolbarIcons = ViewBindings.findChildViewById(rootView, id);
      if (toolbarIcons == null) {
        break missingId;
      }

      // All 27 lookups have succeeded here. The cast of rootView is the last check and throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, calendarIcon, clockIcon,
          editPageIcon, labelProjectHoursToday, labelProjectHoursTotal, labelProjectTimer,
          layoutHoursThisYear, layoutLapTimerWrapper, layoutLoads, layoutProjectsTimerWrapper,
          layoutStartStopWrapper, openFolderIcon, projectText, settingsIcon, textAddLoad, textClock,
          textHoursThisYear, textLapTimer, textLoadsToday, textLoadsTotal, textProjectHoursToday,
          textProjectHoursTotal, textStartstopLapTimer, textStartstopProjectTimer,
          textVersionNumber, toolbar, toolbarIcons);
    }
    // Turns the numeric id into its full name for the message, e.g.
    // "com.torrovik.timer:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, not as an inflation error, so code
    // catching by type must expect that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
