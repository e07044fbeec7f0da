/*
 * Turns the listview_item_project layout into an object with direct references to its
 * ConstraintLayout root, a LinearLayout container, five image buttons and three text views. The
 * one-argument inflate delegates with no parent; the three-argument one builds the tree,
 * optionally adds it to parent and hands it to bind. bind resolves the nine children by ID one
 * after another. It returns a fully populated instance or throws a NullPointerException carrying
 * the resource name of the first ID it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ListviewItemProjectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same ConstraintLayout as rootView, because bind casts the root once for this field
   * and again for rootView.
   */
  @NonNull
  public final ConstraintLayout projectsListviewRow;

  @NonNull
  public final LinearLayout projectsListviewRowActionsContainer;

  @NonNull
  public final ImageButton projectsListviewRowButtonChart;

  @NonNull
  public final ImageButton projectsListviewRowButtonDelete;

  @NonNull
  public final ImageButton projectsListviewRowButtonEdit;

  @NonNull
  public final ImageButton projectsListviewRowButtonNotes;

  @NonNull
  public final ImageButton projectsListviewRowButtonOpenhours;

  @NonNull
  public final TextView projectsListviewRowLoadcount;

  @NonNull
  public final TextView projectsListviewRowProjecthours;

  @NonNull
  public final TextView projectsListviewRowProjectname;

  /**
   * Private, so every instance has passed all nine lookups in bind and none of its view fields is
   * null.
   */
  private ListviewItemProjectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout projectsListviewRow,
      @NonNull LinearLayout projectsListviewRowActionsContainer,
      @NonNull ImageButton projectsListviewRowButtonChart,
      @NonNull ImageButton projectsListviewRowButtonDelete,
      @NonNull ImageButton projectsListviewRowButtonEdit,
      @NonNull ImageButton projectsListviewRowButtonNotes,
      @NonNull ImageButton projectsListviewRowButtonOpenhours,
      @NonNull TextView projectsListviewRowLoadcount,
      @NonNull TextView projectsListviewRowProjecthours,
      @NonNull TextView projectsListviewRowProjectname) {
    this.rootView = rootView;
    this.projectsListviewRow = projectsListviewRow;
    this.projectsListviewRowActionsContainer = projectsListviewRowActionsContainer;
    this.projectsListviewRowButtonChart = projectsListviewRowButtonChart;
    this.projectsListviewRowButtonDelete = projectsListviewRowButtonDelete;
    this.projectsListviewRowButtonEdit = projectsListviewRowButtonEdit;
    this.projectsListviewRowButtonNotes = projectsListviewRowButtonNotes;
    this.projectsListviewRowButtonOpenhours = projectsListviewRowButtonOpenhours;
    this.projectsListviewRowLoadcount = projectsListviewRowLoadcount;
    this.projectsListviewRowProjecthours = projectsListviewRowProjecthours;
    this.projectsListviewRowProjectname = projectsListviewRowProjectname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the root's own layout_ attributes from the XML
    // into layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only to supply layout params. attachToRoot stays false so the inflater
    // returns the layout root rather than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.listview_item_project, parent, false);
    // Requires a non-null parent when true, or addView fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemProjectBinding bind(@NonNull View rootView) {
    // The root is the row itself. It is cast rather than looked up, since findChildViewById
    // searches only the root's descendants, and a root of another type throws ClassCastException
    // before any child lookup.
    ConstraintLayout projectsListviewRow = (ConstraintLayout) rootView;
    int id;
    // Lookups go from the actions container to the project name, and the first null breaks out
    // with id naming that view. A layout lacking the notes button reports
    // projects_listview_row_button_notes and never searches the openhours, loadcount, projecthours
    // or projectname views.
    missingId: {
      id = R.id.projects_listview_row_actions_container;
      LinearLayout projectsListviewRowActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowActionsContainer == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_button_chart;
      ImageButton projectsListviewRowButtonChart = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowButtonChart == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_button_delete;
      ImageButton projectsListviewRowButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowButtonDelete == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_button_edit;
      ImageButton projectsListviewRowButtonEdit = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowButtonEdit == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_button_notes;
      ImageButton projectsListviewRowButtonNotes = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowButtonNotes == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_button_openhours;
      ImageButton projectsListviewRowButtonOpenhours = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowButtonOpenhours == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_loadcount;
      TextView projectsListviewRowLoadcount = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowLoadcount == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_projecthours;
      TextView projectsListviewRowProjecthours = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowProjecthours == null) {
        break missingId;
      }

      id = R.id.projects_listview_row_projectname;
      TextView projectsListviewRowProjectname = ViewBindings.findChildViewById(rootView, id);
      if (projectsListviewRowProjectname == null) {
        break missingId;
      }

      return new ListviewItemProjectBinding((ConstraintLayout) rootView, projectsListviewRow,
          projectsListviewRowActionsContainer, projectsListviewRowButtonChart,
          projectsListviewRowButtonDelete, projectsListviewRowButtonEdit,
          projectsListviewRowButtonNotes, projectsListviewRowButtonOpenhours,
          projectsListviewRowLoadcount, projectsListviewRowProjecthours,
          projectsListviewRowProjectname);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
