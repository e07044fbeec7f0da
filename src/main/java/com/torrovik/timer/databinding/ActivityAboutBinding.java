/*
 * Ties the about screen's layout to typed view references. inflate builds the tree from
 * R.layout.activity_about and passes its root to bind. bind looks up each required child by id and
 * either builds the binding or throws. The private constructor only stores what bind found, so
 * each instance holds five non-null views plus the root.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutTextview;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final TextView scrollingtext;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityAboutBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutTextview,
      @NonNull ImageView clockIcon, @NonNull TextView scrollingtext, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.aboutTextview = aboutTextview;
    this.clockIcon = clockIcon;
    this.scrollingtext = scrollingtext;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's own top view; true would return
    // parent instead, and bind would then search and cast the wrong view. The parent still
    // supplies layout params for root.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out here with id still naming that view, so the constructor is
    // skipped and the first missing view in lookup order is the one reported.
    missingId: {
      id = R.id.about_textview;
      TextView aboutTextview = ViewBindings.findChildViewById(rootView, id);
      if (aboutTextview == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.scrollingtext;
      TextView scrollingtext = ViewBindings.findChildViewById(rootView, id);
      if (scrollingtext == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be this layout's RelativeLayout root; any other view type
      // throws ClassCastException here even when every child was found.
      return new ActivityAboutBinding((RelativeLayout) rootView, aboutTextview, clockIcon,
          scrollingtext, toolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
