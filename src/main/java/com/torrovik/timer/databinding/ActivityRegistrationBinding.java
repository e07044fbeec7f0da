/*
 * Wraps the registration layout, whose root is a LinearLayout, with typed references to its two
 * text views, the unlock-code edit box and its button. Either inflate method builds the view tree
 * and passes it to bind, or a caller can call bind directly on a tree that already exists. bind
 * resolves each required child by id and throws as soon as one is absent, so any instance returned
 * holds all four views.
 */
package com.torrovik.timer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrovik.timer.R;

public final class ActivityRegistrationBinding implements ViewBinding {
  /**
   * Root of the view tree. getRoot returns it so the caller can set it as content or add it to a
   * parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appDescTextview;

  @NonNull
  public final TextView deviceIdText;

  @NonNull
  public final EditText unlockCodeEditbox;

  @NonNull
  public final Button unlockCodeOkBtn;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ActivityRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appDescTextview, @NonNull TextView deviceIdText,
      @NonNull EditText unlockCodeEditbox, @NonNull Button unlockCodeOkBtn) {
    this.rootView = rootView;
    this.appDescTextview = appDescTextview;
    this.deviceIdText = deviceIdText;
    this.unlockCodeEditbox = unlockCodeEditbox;
    this.unlockCodeOkBtn = unlockCodeOkBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach fixed to false, so the parent only supplies layout params, and attaches
    // separately below. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out leaves id set to the first view
    // not found, in this order. With both device_id_text and unlock_code_editbox absent, the
    // message names device_id_text.
    missingId: {
      id = R.id.app_desc_textview;
      TextView appDescTextview = ViewBindings.findChildViewById(rootView, id);
      if (appDescTextview == null) {
        break missingId;
      }

      id = R.id.device_id_text;
      TextView deviceIdText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdText == null) {
        break missingId;
      }

      id = R.id.unlock_code_editbox;
      EditText unlockCodeEditbox = ViewBindings.findChildViewById(rootView, id);
      if (unlockCodeEditbox == null) {
        break missingId;
      }

      id = R.id.unlock_code_ok_btn;
      Button unlockCodeOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (unlockCodeOkBtn == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout.
      return new ActivityRegistrationBinding((LinearLayout) rootView, appDescTextview,
          deviceIdText, unlockCodeEditbox, unlockCodeOkBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
