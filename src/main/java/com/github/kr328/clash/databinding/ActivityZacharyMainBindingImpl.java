/*
 * Concrete binding for the main activity layout that writes inset-based padding onto the linear
 * layout and the root coordinator layout. The constructor maps the views, tags the root with this
 * binding and marks everything dirty. Surface field changes set further dirty bits.
 * executeBindings takes and clears the bits under the lock, then reapplies padding when any bit in
 * the 0x621 mask is set.
 */
package com.github.kr328.clash.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;
import com.github.kr328.clash.design.ui.Surface;

public class ActivityZacharyMainBindingImpl extends ActivityZacharyMainBinding {

  public static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Indexes 2 to 4 of the bindings array come from these ids; index 0 is the root and index 1
    // the linear layout.
    sViewsWithIds.put(R.id.imageView2, 2);
    sViewsWithIds.put(R.id.status_label, 3);
    sViewsWithIds.put(R.id.speedbutton, 4);
  }
  public final CoordinatorLayout mboundView0;

  /**
   * Starts at -1, so hasPendingBindings reports true even before the constructor calls
   * invalidateAll.
   */
  public long mDirtyFlags = -1L;

  public ActivityZacharyMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }
  private ActivityZacharyMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
      , (ImageView) bindings[2]
      , (LinearLayout) bindings[1]
      , (Button) bindings[4]
      , (TextView) bindings[3]
      );
    this.linearLayout.setTag(null);
    this.mboundView0 = (CoordinatorLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding on the root view under the dataBinding tag key.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x400 lies inside the 0x621 mask (0x400 & 0x621 = 0x400), so the next executeBindings
      // applies the padding.
      mDirtyFlags = 0x400L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Accepts any variable id and reports success without storing anything.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeSurface((Surface) object, fieldId);
    }
    return false;
  }
  private boolean onChangeSurface(Surface Surface, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          // Bits 0x1 and 0x200 are also in the 0x621 mask, so a change to all of the surface's
          // fields or to its insets reapplies the padding.
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.insets) {
      synchronized(this) {
          mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing the flags in one locked step means changes that arrive during binding
      // set fresh bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    int surfaceStableBottomInset = 0;
    int surfaceStableTopInset = 0;
    Surface surface = null;
    int surfaceStableLeftInset = 0;
    int surfaceStableRightInset = 0;

    if ((dirtyFlags & 0x621L) != 0) {
        // surface is still null here, so slot 0 is registered with no Surface and all four insets
        // stay 0 when passed to the padding setters.
        updateRegistration(0, surface);
    }
    if ((dirtyFlags & 0x621L) != 0) {
        ViewBindingAdapter.setPaddingTop(this.linearLayout, surfaceStableTopInset);
        ViewBindingAdapter.setPaddingBottom(this.linearLayout, surfaceStableBottomInset);
        ViewBindingAdapter.setPaddingStart(this.mboundView0, surfaceStableLeftInset);
        ViewBindingAdapter.setPaddingEnd(this.mboundView0, surfaceStableRightInset);
    }
  }
}
