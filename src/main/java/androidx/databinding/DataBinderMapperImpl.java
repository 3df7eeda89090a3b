// What the data-binding compiler generates for the app: the mapper DataBindingUtil starts from,
// merging the app's own mapper and those it depends on.
package androidx.databinding;

/**
 * The app's only merged mapper. Layouts from other modules resolve only through mappers added
 * here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.obremex.secretlock.DataBinderMapperImpl());
    }
}
