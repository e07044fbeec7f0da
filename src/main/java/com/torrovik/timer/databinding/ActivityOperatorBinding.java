/*
 * Binds the activity_operator layout, whose root is a LinearLayout, to six typed view fields, two
 * of them TextInputEditText inputs. inflate delegates to bind. bind checks each id in turn and
 * either constructs the binding or throws a NullPointerException naming the first missing id.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.torrovik.timer.R;

public final class ActivityOperatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final TextInputEditText eqNumber;

  @NonNull
  public final TextInputEditText opName;

  @NonNull
  public final Toolbar operatorToolbar;

  @NonNull
  public final TextView toolbarText;

  private ActivityOperatorBinding(@NonNull LinearLayout rootView, @NonNull Button buttonOk,
      @NonNull ImageView clockIcon, @NonNull TextInputEditText eqNumber,
      @NonNull TextInputEditText opName, @NonNull Toolbar operatorToolbar,
      @NonNull TextView toolbarText) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.clockIcon = clockIcon;
    this.eqNumber = eqNumber;
    this.opName = opName;
    this.operatorToolbar = operatorToolbar;
    this.toolbarText = toolbarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOperatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOperatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given it only supplies layout params here. Attaching happens in the next step
    // and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_operator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOperatorBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookup order decides which id gets reported. For example, with both eqNumber and
      // opName missing, the message names eqNumber, because it is checked first.
      id = R.id.button_ok;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.eqNumber;
      // The variable's type means the view under eqNumber must be a TextInputEditText. Any other
      // class fails this assignment with ClassCastException.
      TextInputEditText eqNumber = ViewBindings.findChildViewById(rootView, id);
      if (eqNumber == null) {
        break missingId;
      }

      id = R.id.opName;
      TextInputEditText opName = ViewBindings.findChildViewById(rootView, id);
      if (opName == null) {
        break missingId;
      }

      id = R.id.operator_toolbar;
      Toolbar operatorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (operatorToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_text;
      TextView toolbarText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarText == null) {
        break missingId;
      }

      // This is reached only with all six views found. A root that is not a LinearLayout still
      // fails here with ClassCastException.
      return new ActivityOperatorBinding((LinearLayout) rootView, buttonOk, clockIcon, eqNumber,
          opName, operatorToolbar, toolbarText);
    }
    // getResourceName turns the failed id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
