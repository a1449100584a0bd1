/*
 * Holds typed references to the eight required views of the activity_main layout. Both inflate
 * overloads inflate the layout and hand the root to bind. bind finds each view by id in a fixed
 * order, then either builds the binding through the private constructor or throws, naming the
 * first view it could not find.
 */
package com.test.airpodspowertool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.test.airpodspowertool.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * bind casts the root to this type only after every lookup succeeds, so a layout whose root is
   * another view fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button checkPermission;

  @NonNull
  public final CheckBox ckbx;

  @NonNull
  public final TextView permissionBackground;

  @NonNull
  public final TextView permissionBattery;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final TextView permissionLocation;

  @NonNull
  public final TextView permissionOwnStart;

  @NonNull
  public final Button startBtn;

  /**
   * Private: instances come only from bind, after every view has been found.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button checkPermission, @NonNull CheckBox ckbx,
      @NonNull TextView permissionBackground, @NonNull TextView permissionBattery,
      @NonNull LinearLayout permissionLayout, @NonNull TextView permissionLocation,
      @NonNull TextView permissionOwnStart, @NonNull Button startBtn) {
    this.rootView = rootView;
    this.checkPermission = checkPermission;
    this.ckbx = ckbx;
    this.permissionBackground = permissionBackground;
    this.permissionBattery = permissionBattery;
    this.permissionLayout = permissionLayout;
    this.permissionLocation = permissionLocation;
    this.permissionOwnStart = permissionOwnStart;
    this.startBtn = startBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so XML layout params on the root are not resolved against one and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed false so the returned View is the inflated root, not the parent.
    // Attaching is done by addView instead, which needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by id.
    int id;
    // A labelled block lets every failed lookup break to one shared error path. id always holds
    // the last id tried, so it names the first view not found. Example: if checkPermission and
    // ckbx are found but permissionBackground is null, the break happens with id set to
    // R.id.permissionBackground.
    missingId: {
      id = R.id.checkPermission;
      Button checkPermission = rootView.findViewById(id);
      if (checkPermission == null) {
        break missingId;
      }

      id = R.id.ckbx;
      CheckBox ckbx = rootView.findViewById(id);
      if (ckbx == null) {
        break missingId;
      }

      id = R.id.permissionBackground;
      TextView permissionBackground = rootView.findViewById(id);
      if (permissionBackground == null) {
        break missingId;
      }

      id = R.id.permissionBattery;
      TextView permissionBattery = rootView.findViewById(id);
      if (permissionBattery == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      LinearLayout permissionLayout = rootView.findViewById(id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.permissionLocation;
      TextView permissionLocation = rootView.findViewById(id);
      if (permissionLocation == null) {
        break missingId;
      }

      id = R.id.permissionOwnStart;
      TextView permissionOwnStart = rootView.findViewById(id);
      if (permissionOwnStart == null) {
        break missingId;
      }

      id = R.id.startBtn;
      Button startBtn = rootView.findViewById(id);
      if (startBtn == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, checkPermission, ckbx,
          permissionBackground, permissionBattery, permissionLayout, permissionLocation,
          permissionOwnStart, startBtn);
    }
    // getResourceName gives the full package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
