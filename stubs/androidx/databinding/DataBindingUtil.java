// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding): sets an activity's layout and binds it with the app's mapper.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

	/** The app's generated mapper; the mappers it lists in collectDependencies() are asked after it. */
	private static final DataBinderMapper sMapper = new com.obremex.secretlock.DataBinderMapperImpl();

	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return bind(null, content.getChildAt(content.getChildCount() - 1), layoutId);
	}

	@SuppressWarnings("unchecked")
	static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
		return (T) find(sMapper, component, root, layoutId);
	}

	private static ViewDataBinding find(DataBinderMapper mapper, DataBindingComponent component, View root, int layoutId) {
		ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
		if (binding != null) {
			return binding;
		}
		for (DataBinderMapper other : mapper.collectDependencies()) {
			binding = find(other, component, root, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}
}
