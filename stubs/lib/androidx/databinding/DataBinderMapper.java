// Stand-in for androidx.databinding's DataBinderMapper (the data-binding runtime is not served as a jar):
// maps a layout id (or a root tag) to the binding of that layout. getLayoutId and convertBrIdToString are
// not abstract here, as some of the app's mappers don't write them.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** The layout id of a root tag such as "layout/design_settings_0", 0 when this mapper doesn't know it. */
    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
