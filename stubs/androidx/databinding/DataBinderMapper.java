// Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding): maps a layout id to its binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

	/** The mappers this one relies on for layouts it does not know. */
	public List<DataBinderMapper> collectDependencies() {
		return Collections.emptyList();
	}

	/** The binding for a layout with one root view, or null when the layout is not known here. */
	public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

	/** The binding for a layout with several root views, or null when the layout is not known here. */
	public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);
}
