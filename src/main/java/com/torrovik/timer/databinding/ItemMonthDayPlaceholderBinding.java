/*
 * Inflates the item_month_day_placeholder layout, or wraps an already inflated copy of it, and
 * resolves four child views by ID into final fields so callers need no lookups of their own. Both
 * inflate overloads end in bind. bind either returns an instance with every field set or throws a
 * NullPointerException naming the first ID it cannot find. getRoot returns the FrameLayout the
 * whole tree hangs from.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ItemMonthDayPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dayNumber;

  @NonNull
  public final LinearLayout viewDataContainer;

  @NonNull
  public final ImageView viewDataIcon;

  @NonNull
  public final TextView viewDataLabel;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private ItemMonthDayPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView dayNumber, @NonNull LinearLayout viewDataContainer,
      @NonNull ImageView viewDataIcon, @NonNull TextView viewDataLabel) {
    this.rootView = rootView;
    this.dayNumber = dayNumber;
    this.viewDataContainer = viewDataContainer;
    this.viewDataIcon = viewDataIcon;
    this.viewDataLabel = viewDataLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMonthDayPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMonthDayPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root. attachToRoot
    // stays false so the result is the layout root rather than parent, and that root is what bind
    // must receive.
    View root = inflater.inflate(R.layout.item_month_day_placeholder, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMonthDayPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the missing
    // view. For example, if viewDataIcon is absent, the viewDataLabel lookup never runs and the
    // message names viewDataIcon.
    missingId: {
      id = R.id.dayNumber;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      id = R.id.viewDataContainer;
      LinearLayout viewDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewDataContainer == null) {
        break missingId;
      }

      id = R.id.viewDataIcon;
      ImageView viewDataIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewDataIcon == null) {
        break missingId;
      }

      id = R.id.viewDataLabel;
      TextView viewDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (viewDataLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a FrameLayout.
      return new ItemMonthDayPlaceholderBinding((FrameLayout) rootView, dayNumber,
          viewDataContainer, viewDataIcon, viewDataLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
