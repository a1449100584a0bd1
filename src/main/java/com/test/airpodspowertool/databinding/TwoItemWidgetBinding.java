/*
 * Binds the eight required views of the two_item_widget layout to typed fields; the two-item
 * widget uses the same layout for its RemoteViews. inflate produces the layout root and passes it
 * to bind. bind finds each view by id in declaration order and returns a binding only if all are
 * present, otherwise throwing for the first one missing.
 */
package com.test.airpodspowertool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.test.airpodspowertool.R;

public final class TwoItemWidgetBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout only after every lookup passes, so a different root type
   * fails there instead.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView firstImg;

  @NonNull
  public final RelativeLayout firstLayout;

  @NonNull
  public final ImageView firstProgress;

  /**
   * Like every field, its type comes from the findViewById result in bind, so another view class
   * under this id throws there.
   */
  @NonNull
  public final ImageView mainProgress;

  @NonNull
  public final FrameLayout podsLayout;

  @NonNull
  public final ImageView secondImg;

  @NonNull
  public final RelativeLayout secondLayout;

  @NonNull
  public final ImageView secondProgress;

  /**
   * Private: bind is the only creator and supplies all arguments non-null.
   */
  private TwoItemWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageView firstImg,
      @NonNull RelativeLayout firstLayout, @NonNull ImageView firstProgress,
      @NonNull ImageView mainProgress, @NonNull FrameLayout podsLayout,
      @NonNull ImageView secondImg, @NonNull RelativeLayout secondLayout,
      @NonNull ImageView secondProgress) {
    this.rootView = rootView;
    this.firstImg = firstImg;
    this.firstLayout = firstLayout;
    this.firstProgress = firstProgress;
    this.mainProgress = mainProgress;
    this.podsLayout = podsLayout;
    this.secondImg = secondImg;
    this.secondLayout = secondLayout;
    this.secondProgress = secondProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoItemWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoItemWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated root for bind. addView then attaches
    // it, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.two_item_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoItemWidgetBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by id.
    int id;
    // Each null result breaks to the throw below with id still set to the id just tried. Example:
    // if firstImg, firstLayout and firstProgress are found and mainProgress is null, id is left at
    // R.id.mainProgress.
    missingId: {
      id = R.id.firstImg;
      ImageView firstImg = rootView.findViewById(id);
      if (firstImg == null) {
        break missingId;
      }

      id = R.id.firstLayout;
      RelativeLayout firstLayout = rootView.findViewById(id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.firstProgress;
      ImageView firstProgress = rootView.findViewById(id);
      if (firstProgress == null) {
        break missingId;
      }

      id = R.id.mainProgress;
      ImageView mainProgress = rootView.findViewById(id);
      if (mainProgress == null) {
        break missingId;
      }

      id = R.id.podsLayout;
      FrameLayout podsLayout = rootView.findViewById(id);
      if (podsLayout == null) {
        break missingId;
      }

      id = R.id.secondImg;
      ImageView secondImg = rootView.findViewById(id);
      if (secondImg == null) {
        break missingId;
      }

      id = R.id.secondLayout;
      RelativeLayout secondLayout = rootView.findViewById(id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.secondProgress;
      ImageView secondProgress = rootView.findViewById(id);
      if (secondProgress == null) {
        break missingId;
      }

      return new TwoItemWidgetBinding((FrameLayout) rootView, firstImg, firstLayout, firstProgress,
          mainProgress, podsLayout, secondImg, secondLayout, secondProgress);
    }
    // Converts the id to its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
