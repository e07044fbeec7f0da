/*
 * Wraps the time-entry edit layout, rooted in a RelativeLayout, with references to its toolbar and
 * toolbar text, clock icon, scroll view, project-name text, three TextViews for date, begin time
 * and end time, and the save and cancel buttons. inflate builds the tree and delegates to bind,
 * and bind may also be called directly on an existing tree. bind resolves the ten ids one after
 * another in a fixed order and stops at the first one missing, throwing with that id's resource
 * name. A binding is returned only when every lookup has succeeded, so callers can use each public
 * field without null checks.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityTimeEntryEditBinding implements ViewBinding {
  /**
   * Root of the tree. getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final ScrollView editScroll;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView timeEntriesEditProjectName;

  /**
   * Declared as TextView, so whatever view carries this id must be a TextView or a subclass, or
   * the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final TextView timeEntryEditBeginTimeSpinner;

  @NonNull
  public final TextView timeEntryEditDateSpinner;

  @NonNull
  public final TextView timeEntryEditEndTimeSpinner;

  @NonNull
  public final Toolbar timeEntryEditToolbar;

  @NonNull
  public final TextView toolbarText;

  /**
   * All ten references are passed in at once and never reassigned. The object is immutable once
   * bind returns it.
   */
  private ActivityTimeEntryEditBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull ImageView clockIcon, @NonNull ScrollView editScroll,
      @NonNull Button saveButton, @NonNull TextView timeEntriesEditProjectName,
      @NonNull TextView timeEntryEditBeginTimeSpinner, @NonNull TextView timeEntryEditDateSpinner,
      @NonNull TextView timeEntryEditEndTimeSpinner, @NonNull Toolbar timeEntryEditToolbar,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.clockIcon = clockIcon;
    this.editScroll = editScroll;
    this.saveButton = saveButton;
    this.timeEntriesEditProjectName = timeEntriesEditProjectName;
    this.timeEntryEditBeginTimeSpinner = timeEntryEditBeginTimeSpinner;
    this.timeEntryEditDateSpinner = timeEntryEditDateSpinner;
    this.timeEntryEditEndTimeSpinner = timeEntryEditEndTimeSpinner;
    this.timeEntryEditToolbar = timeEntryEditToolbar;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimeEntryEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attach. The root then gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeEntryEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call. Attaching happens only through the explicit addView, so
    // with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.activity_time_entry_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeEntryEditBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup so that a break can report which view was absent. Later ids are
    // never checked once one fails.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.edit_scroll;
      ScrollView editScroll = ViewBindings.findChildViewById(rootView, id);
      if (editScroll == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.time_entries_edit_project_name;
      TextView timeEntriesEditProjectName = ViewBindings.findChildViewById(rootView, id);
      if (timeEntriesEditProjectName == null) {
        break missingId;
      }

      id = R.id.time_entry_edit_begin_time_spinner;
      // A lookup that finds the view but of the wrong class does not break here. It throws
      // ClassCastException at the assignment instead.
      TextView timeEntryEditBeginTimeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryEditBeginTimeSpinner == null) {
        break missingId;
      }

      id = R.id.time_entry_edit_date_spinner;
      TextView timeEntryEditDateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryEditDateSpinner == null) {
        break missingId;
      }

      id = R.id.time_entry_edit_end_time_spinner;
      TextView timeEntryEditEndTimeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryEditEndTimeSpinner == null) {
        break missingId;
      }

      id = R.id.time_entry_edit_toolbar;
      Toolbar timeEntryEditToolbar = ViewBindings.findChildViewById(rootView, id);
      if (timeEntryEditToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // The cast requires the root view to be a RelativeLayout. Any other root class throws before
      // a binding exists.
      return new ActivityTimeEntryEditBinding((RelativeLayout) rootView, cancelButton, clockIcon,
          editScroll, saveButton, timeEntriesEditProjectName, timeEntryEditBeginTimeSpinner,
          timeEntryEditDateSpinner, timeEntryEditEndTimeSpinner, timeEntryEditToolbar, toolbarText);
    }
    // Reached only by a break. With cancel_button present and clock_icon missing, for example, the
    // message names clock_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
