// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding): maps a processed layout's views into a binding's slots.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

	private final View mRoot;
	private ViewDataBinding mContainingBinding;
	private boolean mPendingRebind;

	private final Runnable mRebindRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (ViewDataBinding.this) {
				mPendingRebind = false;
			}
			executeBindingsOn(ViewDataBinding.this);
		}
	};

	protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
		mRoot = root;
	}

	/** Runs the bindings that are still due. */
	protected abstract void executeBindings();

	/** Whether any binding is still due. */
	public abstract boolean hasPendingBindings();

	/** Marks every binding as due and requests a rebind. */
	public abstract void invalidateAll();

	/** Runs another binding's due bindings now. */
	protected static void executeBindingsOn(ViewDataBinding other) {
		if (other.hasPendingBindings()) {
			other.executeBindings();
		}
	}

	/** Requests a rebind: the outermost binding runs its due bindings on the root's next turn. */
	protected void requestRebind() {
		if (mContainingBinding != null) {
			mContainingBinding.requestRebind();
			return;
		}
		synchronized (this) {
			if (mPendingRebind) {
				return;
			}
			mPendingRebind = true;
		}
		mRoot.post(mRebindRunnable);
	}

	/** Makes this binding the one that contains the included binding. */
	protected void setContainedBinding(ViewDataBinding binding) {
		if (binding != null) {
			binding.mContainingBinding = this;
		}
	}

	/** Tags the root view with its binding. */
	protected void setRootTag(View view) {
		view.setTag(this);
	}

	/**
	 * Maps the views under root into an array of numBindings slots: a root tagged "layout/..._N"
	 * or a view tagged "binding_N" goes to slot N, another view to the slot viewsWithIds gives
	 * its id, and an included layout is bound with its own binding into the slot includes gives.
	 */
	protected static Object[] mapBindings(DataBindingComponent component, View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		mapBindings(component, root, bindings, includes, viewsWithIds, true);
		return bindings;
	}

	private static void mapBindings(DataBindingComponent component, View view, Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
		Object objTag = view.getTag();
		String tag = (objTag instanceof String) ? (String) objTag : null;
		int indexInIncludes = -1;
		boolean isBound = false;
		if (isRoot && tag != null && tag.startsWith("layout")) {
			int index = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
			if (bindings[index] == null) {
				bindings[index] = view;
			}
			indexInIncludes = includes == null ? -1 : index;
			isBound = true;
		} else if (tag != null && tag.startsWith("binding_")) {
			int index = Integer.parseInt(tag.substring("binding_".length()));
			if (bindings[index] == null) {
				bindings[index] = view;
			}
			indexInIncludes = includes == null ? -1 : index;
			isBound = true;
		}
		if (!isBound && viewsWithIds != null && view.getId() > 0) {
			int index = viewsWithIds.get(view.getId(), -1);
			if (index >= 0 && bindings[index] == null) {
				bindings[index] = view;
			}
		}
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			int include = indexInIncludes >= 0 ? includes.find(indexInIncludes, child.getTag()) : -1;
			if (include >= 0) {
				bindings[includes.indexes[indexInIncludes][include]] = DataBindingUtil.bind(component, child, includes.layoutIds[indexInIncludes][include]);
			} else {
				mapBindings(component, child, bindings, includes, viewsWithIds, false);
			}
		}
	}

	/** The layouts included in each slot's view group: their names, their slots and their layout ids. */
	protected static class IncludedLayouts {
		final String[][] layouts;
		final int[][] indexes;
		final int[][] layoutIds;

		public IncludedLayouts(int bindingCount) {
			layouts = new String[bindingCount][];
			indexes = new int[bindingCount][];
			layoutIds = new int[bindingCount][];
		}

		public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
			this.layouts[index] = layouts;
			this.indexes[index] = indexes;
			this.layoutIds[index] = layoutIds;
		}

		/** Which include of the slot's group a child with this tag ("layout/NAME_0") is, or -1. */
		int find(int index, Object tag) {
			if (layouts[index] == null || !(tag instanceof String)) {
				return -1;
			}
			for (int i = 0; i < layouts[index].length; i++) {
				if (tag.equals("layout/" + layouts[index][i] + "_0")) {
					return i;
				}
			}
			return -1;
		}
	}
}
