/*
 * Binds the activity_projects layout, rooted in a RelativeLayout, to typed fields for its toolbar,
 * header row, two icons and ListView. inflate produces the view tree and passes it to bind. bind
 * looks for each of the six required views below the root, stops at the first one that is absent,
 * and only a complete set reaches the private constructor. A missing view ends in a
 * NullPointerException carrying that id's resource name.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityProjectsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final ImageView plusIcon;

  @NonNull
  public final LinearLayout projectsHeaderRow;

  /**
   * Holds the ListView itself. This class sets no adapter or items on it.
   */
  @NonNull
  public final ListView projectsListView;

  @NonNull
  public final Toolbar projectsToolbar;

  @NonNull
  public final TextView toolbarText;

  private ActivityProjectsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView clockIcon,
      @NonNull ImageView plusIcon, @NonNull LinearLayout projectsHeaderRow,
      @NonNull ListView projectsListView, @NonNull Toolbar projectsToolbar,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.clockIcon = clockIcon;
    this.plusIcon = plusIcon;
    this.projectsHeaderRow = projectsHeaderRow;
    this.projectsListView = projectsListView;
    this.projectsToolbar = projectsToolbar;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_* attributes on the layout's root have no parent to build
    // params from, so they are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root. Passing true would
    // return parent and break the lookups and the cast in bind.
    View root = inflater.inflate(R.layout.activity_projects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.plus_icon;
      ImageView plusIcon = ViewBindings.findChildViewById(rootView, id);
      if (plusIcon == null) {
        break missingId;
      }

      id = R.id.projects_header_row;
      LinearLayout projectsHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (projectsHeaderRow == null) {
        break missingId;
      }

      // The view under this id must be a ListView or a subclass of it, or this assignment throws
      // ClassCastException.
      id = R.id.projectsListView;
      ListView projectsListView = ViewBindings.findChildViewById(rootView, id);
      if (projectsListView == null) {
        break missingId;
      }

      id = R.id.projects_toolbar;
      Toolbar projectsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (projectsToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // All six lookups succeeded. The cast then requires the layout root to be a RelativeLayout.
      return new ActivityProjectsBinding((RelativeLayout) rootView, clockIcon, plusIcon,
          projectsHeaderRow, projectsListView, projectsToolbar, toolbarText);
    }
    // id still holds the lookup that failed, so the message names the first missing view in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
