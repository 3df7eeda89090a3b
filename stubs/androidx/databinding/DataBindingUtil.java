// Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding): sets an activity's layout and binds it with the app's mapper.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

	/** The app's generated mapper; the mappers it lists in a() are asked after it. */
	private static final c_2 sMapper = new com.obremex.secretlock.DataBinderMapperImpl();

	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return bind(null, content.getChildAt(content.getChildCount() - 1), layoutId);
	}

	@SuppressWarnings("unchecked")
	static <T extends ViewDataBinding> T bind(d_2 component, View root, int layoutId) {
		return (T) find(sMapper, component, root, layoutId);
	}

	private static ViewDataBinding find(c_2 mapper, d_2 component, View root, int layoutId) {
		ViewDataBinding binding = mapper.b(component, root, layoutId);
		if (binding != null) {
			return binding;
		}
		for (c_2 other : mapper.a()) {
			binding = find(other, component, root, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}
}
