/*
 * Binds R.layout.activity_edit_log_view to typed references for its RelativeLayout root, a toolbar
 * with its text, an icon and a ListView. inflate creates the tree and delegates to bind. bind
 * checks all four children by id, in a fixed order, before the private constructor stores them, so
 * no instance is built with a missing view.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityEditLogViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final Toolbar editLogToolbar;

  /**
   * Exposed as a plain ListView; nothing here sets its adapter or fills it with rows.
   */
  @NonNull
  public final ListView editlogListview;

  @NonNull
  public final TextView toolbarText;

  private ActivityEditLogViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView clockIcon, @NonNull Toolbar editLogToolbar,
      @NonNull ListView editlogListview, @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.clockIcon = clockIcon;
    this.editLogToolbar = editLogToolbar;
    this.editlogListview = editlogListview;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditLogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditLogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is built against parent for its layout params but never attached during inflation,
    // so the returned view is the layout's root that bind expects.
    View root = inflater.inflate(R.layout.activity_edit_log_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditLogViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each child is fetched and null-checked before the next. A tree missing editlog_listview
    // therefore fails after clock_icon and edit_log_toolbar have been found, naming
    // editlog_listview.
    missingId: {
      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.edit_log_toolbar;
      Toolbar editLogToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editLogToolbar == null) {
        break missingId;
      }

      id = R.id.editlog_listview;
      ListView editlogListview = ViewBindings.findChildViewById(rootView, id);
      if (editlogListview == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      return new ActivityEditLogViewBinding((RelativeLayout) rootView, clockIcon, editLogToolbar,
          editlogListview, toolbarText);
    }
    // Turns the numeric id into its full resource name for the message, such as
    // com.torrovik.timer:id/toolbar_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
