/*
 * Wraps the settings layout, rooted in a LinearLayout, with references to its clock icon, the
 * FrameLayout container, the toolbar and the toolbar's text. Instances come from inflate, which
 * builds the tree and delegates to bind, or from bind on an existing tree. bind checks the four
 * ids in a fixed order and stops at the first one missing, so a returned binding never holds a
 * null view.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clockIcon;

  /**
   * Kept only as a typed reference. Whatever the caller places into this container is not managed
   * here.
   */
  @NonNull
  public final FrameLayout settingsContainer;

  @NonNull
  public final Toolbar settingsToolbar;

  @NonNull
  public final TextView toolbarText;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView clockIcon,
      @NonNull FrameLayout settingsContainer, @NonNull Toolbar settingsToolbar,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.clockIcon = clockIcon;
    this.settingsContainer = settingsContainer;
    this.settingsToolbar = settingsToolbar;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, is used only for layout params during inflation. The view is added to
    // it afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so on a break it still names the view that was not
    // found.
    missingId: {
      id = R.id.clock_icon;
      // The looked-up type is taken from the variable, so a view of another class under this id
      // throws ClassCastException here rather than returning null.
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.settings_container;
      FrameLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      Toolbar settingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, clockIcon, settingsContainer,
          settingsToolbar, toolbarText);
    }
    // getResourceName gives the package:type/entry form, which makes the message name the layout
    // id that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
