/*
 * Binds the load-count screen's layout, R.layout.activity_load_count, to six required views under
 * a RelativeLayout root. These are a toolbar and its text, an icon, a project name label, a row of
 * column labels and a ListView. The two inflate overloads both end in bind, which resolves each
 * view by id in a fixed order. The binding is built only after all six are found; otherwise bind
 * throws with the name of the first missing one.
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

public final class ActivityLoadCountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final ListView listViewLoadCount;

  /**
   * Held as a LinearLayout; its children are not bound individually, so reaching them means
   * searching this layout.
   */
  @NonNull
  public final LinearLayout loadCountColumnLabels;

  @NonNull
  public final Toolbar loadCountToolbar;

  @NonNull
  public final TextView projectNameLabel;

  @NonNull
  public final TextView toolbarText;

  private ActivityLoadCountBinding(@NonNull RelativeLayout rootView, @NonNull ImageView clockIcon,
      @NonNull ListView listViewLoadCount, @NonNull LinearLayout loadCountColumnLabels,
      @NonNull Toolbar loadCountToolbar, @NonNull TextView projectNameLabel,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.clockIcon = clockIcon;
    this.listViewLoadCount = listViewLoadCount;
    this.loadCountColumnLabels = loadCountColumnLabels;
    this.loadCountToolbar = loadCountToolbar;
    this.projectNameLabel = projectNameLabel;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadCountBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is returned detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root rather than
    // parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_load_count, parent, false);
    // Manual attachment follows so the tree still lands in parent when asked for; this path
    // requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadCountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If project_name_label is absent, the block exits after four successful lookups with id set
    // to project_name_label, and toolbar_text is never searched.
    missingId: {
      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.list_view_load_count;
      ListView listViewLoadCount = ViewBindings.findChildViewById(rootView, id);
      if (listViewLoadCount == null) {
        break missingId;
      }

      id = R.id.load_count_column_labels;
      LinearLayout loadCountColumnLabels = ViewBindings.findChildViewById(rootView, id);
      if (loadCountColumnLabels == null) {
        break missingId;
      }

      id = R.id.load_count_toolbar;
      Toolbar loadCountToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loadCountToolbar == null) {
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

      return new ActivityLoadCountBinding((RelativeLayout) rootView, clockIcon, listViewLoadCount,
          loadCountColumnLabels, loadCountToolbar, projectNameLabel, toolbarText);
    }
    // Reports the first missing id by full resource name, for example
    // "com.torrovik.timer:id/toolbar_text".
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as a NullPointerException carrying that name instead of a null
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
