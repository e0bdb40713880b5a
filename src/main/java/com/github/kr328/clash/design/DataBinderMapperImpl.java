/*
 * Data binding mapper for the design module, built from three static tables filled once during
 * class initialization. getDataBinder maps a layout resource id to a local constant and checks the
 * inflated root's tag against that layout's expected tag. It then constructs the matching
 * generated binding. getLayoutId and convertBrIdToString are plain table lookups. Layouts that
 * belong to other modules get null here, and collectDependencies names the mappers that can bind
 * them.
 */
package com.github.kr328.clash.design;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.databinding.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the design module's layouts to their bindings, after checking the root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 marks
   * a layout this module does not own.
   */
  private static final int LAYOUT_COMMONRECYCLERLIST = 1;
  private static final int LAYOUT_DESIGNPROFILES = 2;
  private static final int LAYOUT_DESIGNSETTINGS = 3;
  private static final int LAYOUT_DESIGNSETTINGSCOMMON = 4;
  private static final int LAYOUT_DESIGNSETTINGSOVERIDE = 5;
  private static final int LAYOUT_DIALOGEDITABLEMAPTEXTFIELD = 6;
  private static final int LAYOUT_DIALOGFETCHSTATUS = 7;
  private static final int LAYOUT_DIALOGPROFILESMENU = 8;
  private static final int LAYOUT_DIALOGTEXTFIELD = 9;
  private static final int LAYOUT_PREFERENCECATEGORY = 10;
  private static final int LAYOUT_PREFERENCECLICKABLE = 11;
  private static final int LAYOUT_PREFERENCESWITCH = 12;
  private static final int LAYOUT_PREFERENCETIPS = 13;

  /**
   * Sized for the 13 layouts registered in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);
  /**
   * The reverse direction, from expected root tag to layout resource id, used by getLayoutId.
   */
  private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>();
  /**
   * BR id to property name, holding BR's six ids.
   */
  private static final SparseArray<String> BR_NAMES = new SparseArray<>();

  static {
    // Each layout is registered twice, resource id to local constant and tag to resource id; a new
    // layout also needs its own constant and a case in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_recycler_list, LAYOUT_COMMONRECYCLERLIST);
    LAYOUT_ID_BY_TAG.put("layout/common_recycler_list_0", R.layout.common_recycler_list);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_profiles, LAYOUT_DESIGNPROFILES);
    LAYOUT_ID_BY_TAG.put("layout/design_profiles_0", R.layout.design_profiles);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings, LAYOUT_DESIGNSETTINGS);
    LAYOUT_ID_BY_TAG.put("layout/design_settings_0", R.layout.design_settings);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings_common, LAYOUT_DESIGNSETTINGSCOMMON);
    LAYOUT_ID_BY_TAG.put("layout/design_settings_common_0", R.layout.design_settings_common);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings_overide, LAYOUT_DESIGNSETTINGSOVERIDE);
    LAYOUT_ID_BY_TAG.put("layout/design_settings_overide_0", R.layout.design_settings_overide);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_editable_map_text_field, LAYOUT_DIALOGEDITABLEMAPTEXTFIELD);
    LAYOUT_ID_BY_TAG.put("layout/dialog_editable_map_text_field_0", R.layout.dialog_editable_map_text_field);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fetch_status, LAYOUT_DIALOGFETCHSTATUS);
    LAYOUT_ID_BY_TAG.put("layout/dialog_fetch_status_0", R.layout.dialog_fetch_status);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_profiles_menu, LAYOUT_DIALOGPROFILESMENU);
    LAYOUT_ID_BY_TAG.put("layout/dialog_profiles_menu_0", R.layout.dialog_profiles_menu);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_text_field, LAYOUT_DIALOGTEXTFIELD);
    LAYOUT_ID_BY_TAG.put("layout/dialog_text_field_0", R.layout.dialog_text_field);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_category, LAYOUT_PREFERENCECATEGORY);
    LAYOUT_ID_BY_TAG.put("layout/preference_category_0", R.layout.preference_category);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_clickable, LAYOUT_PREFERENCECLICKABLE);
    LAYOUT_ID_BY_TAG.put("layout/preference_clickable_0", R.layout.preference_clickable);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_switch, LAYOUT_PREFERENCESWITCH);
    LAYOUT_ID_BY_TAG.put("layout/preference_switch_0", R.layout.preference_switch);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_tips, LAYOUT_PREFERENCETIPS);
    LAYOUT_ID_BY_TAG.put("layout/preference_tips_0", R.layout.preference_tips);
    BR_NAMES.put(BR._all, "_all");
    BR_NAMES.put(BR.insets, "insets");
    BR_NAMES.put(BR.master, "master");
    BR_NAMES.put(BR.profile, "profile");
    BR_NAMES.put(BR.self, "self");
    BR_NAMES.put(BR.surface, "surface");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id from another module is absent, get returns 0, and null is returned so
    // another mapper can try.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId <= 0) {
      return null;
    }
    final Object tag = view.getTag();
    // For a layout this module owns, a missing tag cannot be matched, so it fails with an
    // exception instead of returning null.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // A known layout whose tag differs from its "_0" form breaks out of the switch to the
    // exception below, for example a design_profiles view tagged "layout/design_profiles_1".
    switch (localizedLayoutId) {
      case LAYOUT_COMMONRECYCLERLIST:
        if ("layout/common_recycler_list_0".equals(tag)) return new CommonRecyclerListBindingImpl(component, view);
        break;
      case LAYOUT_DESIGNPROFILES:
        if ("layout/design_profiles_0".equals(tag)) return new DesignProfilesBindingImpl(component, view);
        break;
      case LAYOUT_DESIGNSETTINGS:
        if ("layout/design_settings_0".equals(tag)) return new DesignSettingsBindingImpl(component, view);
        break;
      case LAYOUT_DESIGNSETTINGSCOMMON:
        if ("layout/design_settings_common_0".equals(tag)) return new DesignSettingsCommonBindingImpl(component, view);
        break;
      case LAYOUT_DESIGNSETTINGSOVERIDE:
        if ("layout/design_settings_overide_0".equals(tag)) return new DesignSettingsOverideBindingImpl(component, view);
        break;
      case LAYOUT_DIALOGEDITABLEMAPTEXTFIELD:
        if ("layout/dialog_editable_map_text_field_0".equals(tag)) return new DialogEditableMapTextFieldBindingImpl(component, view);
        break;
      case LAYOUT_DIALOGFETCHSTATUS:
        if ("layout/dialog_fetch_status_0".equals(tag)) return new DialogFetchStatusBindingImpl(component, view);
        break;
      case LAYOUT_DIALOGPROFILESMENU:
        if ("layout/dialog_profiles_menu_0".equals(tag)) return new DialogProfilesMenuBindingImpl(component, view);
        break;
      case LAYOUT_DIALOGTEXTFIELD:
        if ("layout/dialog_text_field_0".equals(tag)) return new DialogTextFieldBindingImpl(component, view);
        break;
      case LAYOUT_PREFERENCECATEGORY:
        if ("layout/preference_category_0".equals(tag)) return new PreferenceCategoryBindingImpl(component, view);
        break;
      case LAYOUT_PREFERENCECLICKABLE:
        if ("layout/preference_clickable_0".equals(tag)) return new PreferenceClickableBindingImpl(component, view);
        break;
      case LAYOUT_PREFERENCESWITCH:
        if ("layout/preference_switch_0".equals(tag)) return new PreferenceSwitchBindingImpl(component, view);
        break;
      case LAYOUT_PREFERENCETIPS:
        if ("layout/preference_tips_0".equals(tag)) return new PreferenceTipsBindingImpl(component, view);
        break;
    }
    // Reached only for one of this module's layouts with a mismatched tag; the message names the
    // layout's resource entry and the tag received.
    throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout of this module has a merge root, so none binds several views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0, the value meaning no layout.
    Integer id = tag == null ? null : LAYOUT_ID_BY_TAG.get(tag);
    return id == null ? 0 : id;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Gives null for an id that is not one of BR's six.
    return BR_NAMES.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Two dependencies, the base adapters mapper and the common module's mapper, so capacity is 2.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
    return result;
  }
}
