/*
 * Wraps a dialog layout holding a label and an edit box, rooted in a LinearLayout. inflate builds
 * the tree and hands it to bind. bind finds the label first and then the edit box, and reports the
 * first one missing.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class DialogEditboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogEditBoxLabel;

  /**
   * Typed as AppCompatEditText, so the view under generic_editbox must be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatEditText genericEditbox;

  private DialogEditboxBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogEditBoxLabel, @NonNull AppCompatEditText genericEditbox) {
    this.rootView = rootView;
    this.dialogEditBoxLabel = dialogEditBoxLabel;
    this.genericEditbox = genericEditbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false here. Attaching is done explicitly, and only when attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_editbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_edit_box_label;
      TextView dialogEditBoxLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditBoxLabel == null) {
        break missingId;
      }

      // Reached only after the label was found. If it had been missing, the label's id would
      // already be reported.
      id = R.id.generic_editbox;
      AppCompatEditText genericEditbox = ViewBindings.findChildViewById(rootView, id);
      if (genericEditbox == null) {
        break missingId;
      }

      return new DialogEditboxBinding((LinearLayout) rootView, dialogEditBoxLabel, genericEditbox);
    }
    // id still holds the failed lookup, so the exception text names exactly one absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
