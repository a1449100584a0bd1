/*
 * Binds the fifteen required views of the four_item_widget layout to typed final fields; the
 * four-item widget uses the same layout for its RemoteViews. The inflate overloads inflate that
 * layout and pass its root to bind. bind looks every view up by id in a fixed order, then either
 * returns a binding holding them all or throws a NullPointerException naming the first absent one.
 */
package com.test.airpodspowertool.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.test.airpodspowertool.R;

public final class FourItemWidgetBinding implements ViewBinding {
  /**
   * The root is cast to FrameLayout in bind after all lookups pass, so the layout's top view must
   * be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field's declared type is the type bind assigns from findViewById, so a view of another
   * class under this id throws ClassCastException in bind rather than yielding null.
   */
  @NonNull
  public final ImageView firstImg;

  @NonNull
  public final RelativeLayout firstLayout;

  @NonNull
  public final ImageView firstProgress;

  @NonNull
  public final ImageView phoneImg;

  @NonNull
  public final RelativeLayout phoneLayout;

  @NonNull
  public final ImageView phoneProgress;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final FrameLayout podsLayout;

  @NonNull
  public final ImageView secondImg;

  @NonNull
  public final RelativeLayout secondLayout;

  @NonNull
  public final LinearLayout secondLineLayout;

  @NonNull
  public final ImageView secondProgress;

  @NonNull
  public final ImageView thirdImg;

  @NonNull
  public final RelativeLayout thirdLayout;

  @NonNull
  public final ImageView thirdProgress;

  /**
   * Private, so the only way to obtain an instance is bind, which supplies non-null views for
   * every parameter.
   */
  private FourItemWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageView firstImg,
      @NonNull RelativeLayout firstLayout, @NonNull ImageView firstProgress,
      @NonNull ImageView phoneImg, @NonNull RelativeLayout phoneLayout,
      @NonNull ImageView phoneProgress, @NonNull TextView phoneText,
      @NonNull FrameLayout podsLayout, @NonNull ImageView secondImg,
      @NonNull RelativeLayout secondLayout, @NonNull LinearLayout secondLineLayout,
      @NonNull ImageView secondProgress, @NonNull ImageView thirdImg,
      @NonNull RelativeLayout thirdLayout, @NonNull ImageView thirdProgress) {
    this.rootView = rootView;
    this.firstImg = firstImg;
    this.firstLayout = firstLayout;
    this.firstProgress = firstProgress;
    this.phoneImg = phoneImg;
    this.phoneLayout = phoneLayout;
    this.phoneProgress = phoneProgress;
    this.phoneText = phoneText;
    this.podsLayout = podsLayout;
    this.secondImg = secondImg;
    this.secondLayout = secondLayout;
    this.secondLineLayout = secondLineLayout;
    this.secondProgress = secondProgress;
    this.thirdImg = thirdImg;
    this.thirdLayout = thirdLayout;
    this.thirdProgress = thirdProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourItemWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FourItemWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root itself, which bind needs.
    // Attaching is done afterwards with addView, which requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.four_item_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FourItemWidgetBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by id.
    int id;
    // Every null lookup breaks out of this block to the throw below, with id holding the last id
    // tried. Example: if firstImg, firstLayout and firstProgress are found and phoneImg is null,
    // id is R.id.phoneImg and no later view is looked up.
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

      id = R.id.phoneImg;
      ImageView phoneImg = rootView.findViewById(id);
      if (phoneImg == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      RelativeLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phoneProgress;
      ImageView phoneProgress = rootView.findViewById(id);
      if (phoneProgress == null) {
        break missingId;
      }

      id = R.id.phoneText;
      TextView phoneText = rootView.findViewById(id);
      if (phoneText == null) {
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

      // Lookup order matches the field order, so with several views absent only the earliest in
      // this sequence is reported.
      id = R.id.secondLineLayout;
      LinearLayout secondLineLayout = rootView.findViewById(id);
      if (secondLineLayout == null) {
        break missingId;
      }

      id = R.id.secondProgress;
      ImageView secondProgress = rootView.findViewById(id);
      if (secondProgress == null) {
        break missingId;
      }

      id = R.id.thirdImg;
      ImageView thirdImg = rootView.findViewById(id);
      if (thirdImg == null) {
        break missingId;
      }

      id = R.id.thirdLayout;
      RelativeLayout thirdLayout = rootView.findViewById(id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = R.id.thirdProgress;
      ImageView thirdProgress = rootView.findViewById(id);
      if (thirdProgress == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null; the cast here is the one step
      // that can still fail.
      return new FourItemWidgetBinding((FrameLayout) rootView, firstImg, firstLayout, firstProgress,
          phoneImg, phoneLayout, phoneProgress, phoneText, podsLayout, secondImg, secondLayout,
          secondLineLayout, secondProgress, thirdImg, thirdLayout, thirdProgress);
    }
    // The id is turned into its package:type/name resource name so the message shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
