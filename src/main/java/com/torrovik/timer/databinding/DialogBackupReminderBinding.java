/*
 * Wraps the backup-reminder dialog layout, rooted in a LinearLayout, with its one text view.
 * inflate builds the view tree and calls bind, which returns a binding only when that text view is
 * found.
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

public final class DialogBackupReminderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBackupReminderText;

  private DialogBackupReminderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBackupReminderText) {
    // Set once from bind. getRoot returns it, for example to use as a dialog's content view.
    this.rootView = rootView;
    this.dialogBackupReminderText = dialogBackupReminderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBackupReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBackupReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so inflate returns the layout's root even when a parent is
    // supplied. addView below attaches it only on request.
    View root = inflater.inflate(R.layout.dialog_backup_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBackupReminderBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, a break always reports dialog_backup_reminder_text.
    missingId: {
      id = R.id.dialog_backup_reminder_text;
      TextView dialogBackupReminderText = ViewBindings.findChildViewById(rootView, id);
      if (dialogBackupReminderText == null) {
        break missingId;
      }

      return new DialogBackupReminderBinding((LinearLayout) rootView, dialogBackupReminderText);
    }
    // Throws NullPointerException rather than returning null, so callers never see a partly bound
    // dialog.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
