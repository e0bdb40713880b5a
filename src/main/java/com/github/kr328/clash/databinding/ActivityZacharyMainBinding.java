/*
 * Abstract binding base for the main activity layout, holding the linear layout view for the
 * subclass that runs the binding.
 */
package com.github.kr328.clash.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityZacharyMainBinding extends ViewDataBinding {
  public final LinearLayout linearLayout;

  public ActivityZacharyMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView2, LinearLayout linearLayout, Button speedbutton, TextView statusLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    // Only the linear layout is kept; the other view arguments are not stored.
    this.linearLayout = linearLayout;
  }
}
