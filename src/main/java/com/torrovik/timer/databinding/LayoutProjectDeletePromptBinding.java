/*
 * Turns the layout_project_delete_prompt layout into an object holding its root ConstraintLayout,
 * an EditText and a TextView. inflate creates the view tree and passes it to bind. bind looks up
 * each child by ID and throws with the resource name of the first one that is absent.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class LayoutProjectDeletePromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText layoutProjectsDeleteboxEdit;

  @NonNull
  public final TextView layoutProjectsDeleteboxMsg;

  /**
   * Reached only through bind, once both children have been found.
   */
  private LayoutProjectDeletePromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText layoutProjectsDeleteboxEdit, @NonNull TextView layoutProjectsDeleteboxMsg) {
    this.rootView = rootView;
    this.layoutProjectsDeleteboxEdit = layoutProjectsDeleteboxEdit;
    this.layoutProjectsDeleteboxMsg = layoutProjectsDeleteboxMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectDeletePromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProjectDeletePromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is the layout's own root
    // rather than parent. Attaching is done separately by addView, and a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.layout_project_delete_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectDeletePromptBinding bind(@NonNull View rootView) {
    int id;
    // The EditText is checked before the TextView. Whichever is missing first is named in the
    // exception, and no instance is built.
    missingId: {
      id = R.id.layout_projects_deletebox_edit;
      EditText layoutProjectsDeleteboxEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutProjectsDeleteboxEdit == null) {
        break missingId;
      }

      id = R.id.layout_projects_deletebox_msg;
      TextView layoutProjectsDeleteboxMsg = ViewBindings.findChildViewById(rootView, id);
      if (layoutProjectsDeleteboxMsg == null) {
        break missingId;
      }

      return new LayoutProjectDeletePromptBinding((ConstraintLayout) rootView,
          layoutProjectsDeleteboxEdit, layoutProjectsDeleteboxMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
