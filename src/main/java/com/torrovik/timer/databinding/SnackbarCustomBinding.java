/*
 * Wraps the snackbar_custom layout, a LinearLayout root with one TextView, so callers can set the
 * text without a lookup of their own. inflate creates the tree and defers to bind, which throws if
 * that view is absent.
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

public final class SnackbarCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView snackbarText;

  private SnackbarCustomBinding(@NonNull LinearLayout rootView, @NonNull TextView snackbarText) {
    this.rootView = rootView;
    this.snackbarText = snackbarText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackbarCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root. Attaching, when asked, is done
    // by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.snackbar_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnackbarCustomBinding bind(@NonNull View rootView) {
    // With only one child there is no labeled block, and a failed lookup throws directly with the
    // resource name of snackbar_text.
    int id = R.id.snackbar_text;
    TextView snackbarText = ViewBindings.findChildViewById(rootView, id);
    if (snackbarText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SnackbarCustomBinding((LinearLayout) rootView, snackbarText);
  }
}
