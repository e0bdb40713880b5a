/*
 * Maps layout resource IDs to data-binding classes. A static SparseIntArray, filled when the class
 * loads, turns an app layout ID into a local key. getDataBinder then checks the root view's tag
 * against the expected tag string before it builds the binding. collectDependencies returns a
 * fresh list of the other modules' mappers, so their layouts can be resolved through them. The
 * multi-view overload has no cases and so never builds a binding.
 */
package com.github.kr328.clash;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.databinding.ActivityZacharyMainBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local key must be above 0, because SparseIntArray.get returns 0 for a missing key, and the
   * lookups treat 0 as "not ours".
   */
  private static final int LAYOUT_ACTIVITYZACHARYMAIN = 1;

  public DataBinderMapperImpl() {
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.core.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.design.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.service.DataBinderMapperImpl());
    result.add(new de.blinkt.openvpn.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unregistered layout gives 0 here and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYZACHARYMAIN: {
          // The tag must match exactly. Any other tag throws instead of binding the view to the
          // wrong class.
          if ("layout/activity_zachary_main_0".equals(tag)) {
            return new ActivityZacharyMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_zachary_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases, even a registered layout whose first view is tagged reaches the null
      // return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    // The table is filled once, at class load, so it is ready before any getDataBinder call.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.baozi.o_sase.R.layout.activity_zachary_main, LAYOUT_ACTIVITYZACHARYMAIN);
  }
}
