// Stand-in for the app-level androidx.databinding.DataBinderMapperImpl that the data-binding compiler writes:
// the merged mapper that DataBindingUtil uses, starting from the app module's mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.github.kr328.clash.DataBinderMapperImpl());
    }
}
