/*
 * Wraps the time-entries screen layout, whose root is a RelativeLayout, with references to its
 * toolbar and toolbar text, a clock icon, a plus icon, an info line, a project-name text and the
 * ListView of entries. inflate builds the tree and passes it to bind, and callers may also call
 * bind themselves on a tree that already exists. bind looks up all seven ids in a fixed order and
 * throws at the first one missing. The private constructor is reached only once every lookup has
 * succeeded, so no field of a returned binding is null.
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

public final class ActivityTimeEntriesBinding implements ViewBinding {
  /**
   * RelativeLayout root. The cast in bind requires the inflated layout's top element to be this
   * class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar activityTimeEntriesToolbar;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final ListView listViewTimeEntries;

  @NonNull
  public final ImageView plusIcon;

  @NonNull
  public final LinearLayout timeEntriesInfoLine;

  @NonNull
  public final TextView timeEntriesProjectName;

  @NonNull
  public final TextView toolbarText;

  private ActivityTimeEntriesBinding(@NonNull RelativeLayout rootView,
      @NonNull Toolbar activityTimeEntriesToolbar, @NonNull ImageView clockIcon,
      @NonNull ListView listViewTimeEntries, @NonNull ImageView plusIcon,
      @NonNull LinearLayout timeEntriesInfoLine, @NonNull TextView timeEntriesProjectName,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.activityTimeEntriesToolbar = activityTimeEntriesToolbar;
    this.clockIcon = clockIcon;
    this.listViewTimeEntries = listViewTimeEntries;
    this.plusIcon = plusIcon;
    this.timeEntriesInfoLine = timeEntriesInfoLine;
    this.timeEntriesProjectName = timeEntriesProjectName;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimeEntriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeEntriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the layout's own view, not the parent. It
    // is attached manually below when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_time_entries, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeEntriesBinding bind(@NonNull View rootView) {
    int id;
    // Falling out of this labeled block by break skips the return and reaches the exception, with
    // id holding the lookup that failed.
    missingId: {
      id = R.id.activity_time_entries_toolbar;
      // The ViewBindings lookup searches the views below rootView. A root that is not a ViewGroup
      // has no children to search, and the first lookup throws.
      Toolbar activityTimeEntriesToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityTimeEntriesToolbar == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.list_view_time_entries;
      ListView listViewTimeEntries = ViewBindings.findChildViewById(rootView, id);
      if (listViewTimeEntries == null) {
        break missingId;
      }

      id = R.id.plus_icon;
      ImageView plusIcon = ViewBindings.findChildViewById(rootView, id);
      if (plusIcon == null) {
        break missingId;
      }

      id = R.id.time_entries_info_line;
      LinearLayout timeEntriesInfoLine = ViewBindings.findChildViewById(rootView, id);
      if (timeEntriesInfoLine == null) {
        break missingId;
      }

      id = R.id.time_entries_project_name;
      TextView timeEntriesProjectName = ViewBindings.findChildViewById(rootView, id);
      if (timeEntriesProjectName == null) {
        break missingId;
      }

      // toolbar_text and clock_icon are also looked up by other bindings. Each lookup is limited
      // to this root, so identical ids in separate trees do not clash.
      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      return new ActivityTimeEntriesBinding((RelativeLayout) rootView, activityTimeEntriesToolbar,
          clockIcon, listViewTimeEntries, plusIcon, timeEntriesInfoLine, timeEntriesProjectName,
          toolbarText);
    }
    // For example, if plus_icon were absent the message would end in that id's resource name,
    // since the block broke out just after id was set to it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
