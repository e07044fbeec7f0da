/*
 * Binds the views of the activity_notes layout to typed fields, including a Material
 * TextInputEditText and a ConstraintLayout Guideline. Both inflate methods end in bind. bind looks
 * up the eleven required ids under the root in a fixed order and builds the binding through the
 * private constructor only when all are found. Otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.torrovik.timer.R;

public final class ActivityNotesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final Button buttonPaste;

  @NonNull
  public final Button buttonPasteTime;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final TextView notesInfo;

  @NonNull
  public final Toolbar notesToolbar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView toolbarText;

  /**
   * A Guideline is a view in the tree, so it is found like any other child and must be present for
   * bind to succeed.
   */
  @NonNull
  public final Guideline topGuideline;

  /**
   * Only bind calls this, and each argument is a view that was already found and type-checked.
   */
  private ActivityNotesBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonOk, @NonNull Button buttonPaste, @NonNull Button buttonPasteTime,
      @NonNull ImageView clockIcon, @NonNull TextInputEditText notes, @NonNull TextView notesInfo,
      @NonNull Toolbar notesToolbar, @NonNull ScrollView scrollView, @NonNull TextView toolbarText,
      @NonNull Guideline topGuideline) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.buttonPaste = buttonPaste;
    this.buttonPasteTime = buttonPasteTime;
    this.clockIcon = clockIcon;
    this.notes = notes;
    this.notesInfo = notesInfo;
    this.notesToolbar = notesToolbar;
    this.scrollView = scrollView;
    this.toolbarText = toolbarText;
    this.topGuideline = topGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the binding wraps the layout root. When attachToParent is true
    // the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotesBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.button_paste;
      Button buttonPaste = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaste == null) {
        break missingId;
      }

      id = R.id.button_paste_time;
      Button buttonPasteTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasteTime == null) {
        break missingId;
      }

      // clock_icon is the same R.id constant used by the other bindings here. Each binding
      // searches only its own root, so sharing the id between layouts causes no clash.
      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.notes;
      // The variable's type makes this lookup require a TextInputEditText. A plain EditText under
      // this id throws ClassCastException here.
      TextInputEditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.notesInfo;
      TextView notesInfo = ViewBindings.findChildViewById(rootView, id);
      if (notesInfo == null) {
        break missingId;
      }

      id = R.id.notes_toolbar;
      Toolbar notesToolbar = ViewBindings.findChildViewById(rootView, id);
      if (notesToolbar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      // This is reached only after all eleven lookups return non-null. The cast still requires the
      // layout root to be a ConstraintLayout.
      return new ActivityNotesBinding((ConstraintLayout) rootView, buttonCancel, buttonOk,
          buttonPaste, buttonPasteTime, clockIcon, notes, notesInfo, notesToolbar, scrollView,
          toolbarText, topGuideline);
    }
    // id holds the lookup that failed, so the message names exactly one view even when others are
    // also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
