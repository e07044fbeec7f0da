/*
 * Wraps one day-detail entry layout, rooted in a LinearLayout, with references to its notes,
 * project-name and stats text views. inflate builds the tree and passes it to bind, which checks
 * the three ids in order and throws at the first one missing.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ItemDayDetailEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the camel-case id notesText. The field name and id match here, while the other
   * layouts use underscore ids.
   */
  @NonNull
  public final TextView notesText;

  @NonNull
  public final TextView projectName;

  @NonNull
  public final TextView statsText;

  private ItemDayDetailEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView notesText,
      @NonNull TextView projectName, @NonNull TextView statsText) {
    this.rootView = rootView;
    this.notesText = notesText;
    this.projectName = projectName;
    this.statsText = statsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayDetailEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayDetailEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent and attachToParent false, the root gets layout params from that parent but is
    // not added to it, and the caller decides where it goes.
    View root = inflater.inflate(R.layout.item_day_detail_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayDetailEntryBinding bind(@NonNull View rootView) {
    int id;
    // Order is notesText, projectName, statsText. If both the last two are missing, only
    // projectName is reported.
    missingId: {
      id = R.id.notesText;
      TextView notesText = ViewBindings.findChildViewById(rootView, id);
      if (notesText == null) {
        break missingId;
      }

      id = R.id.projectName;
      TextView projectName = ViewBindings.findChildViewById(rootView, id);
      if (projectName == null) {
        break missingId;
      }

      id = R.id.statsText;
      TextView statsText = ViewBindings.findChildViewById(rootView, id);
      if (statsText == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. Otherwise it throws before any binding is returned.
      return new ItemDayDetailEntryBinding((LinearLayout) rootView, notesText, projectName,
          statsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
