/*
 * Connects the app's two data-binding layouts to their binding classes, and hands every other
 * layout to the base adapters mapper returned by collectDependencies. A static table turns a
 * layout resource id into a small key, 1 or 2. getDataBinder looks up that key, checks the root
 * view's tag against the expected "layout/<name>_0" string and builds the matching Impl.
 * getLayoutId goes the other way, from a tag string back to a layout resource id.
 */
package com.obremex.secretlock;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obremex.secretlock.binding.ActivitySettingBindingImpl;
import com.obremex.secretlock.binding.DialogResetQuesBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Maps a layout resource id to an internal key. SparseIntArray.get returns 0 for an id it does
     * not hold, and getDataBinder reads that 0 as a layout this mapper does not handle.
     */
    private static final SparseIntArray layoutIds;
    
    static {
        (layoutIds = new SparseIntArray(2)).put(R.layout.activity_setting, 1);
        DataBinderMapperImpl.layoutIds.put(R.layout.dialog_reset_ques, 2);
    }
    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View view, final int layoutId) {
        final int value = DataBinderMapperImpl.layoutIds.get(layoutId);
        // An unknown layout gives 0 here, so null is returned and a dependency mapper can answer
        // instead.
        if (value <= 0) {
            return null;
        }
        final Object tag = view.getTag();
        // A known layout can only be matched through its tag, so an untagged root is an error
        // rather than a null result.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Example: R.layout.activity_setting maps to 1, so the tag must equal
        // "layout/activity_setting_0". Any other tag throws an IllegalArgumentException that names
        // the tag it received.
        if (value == 1) {
            if ("layout/activity_setting_0".equals(tag)) {
                return new ActivitySettingBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        else {
            if (value != 2) {
                return null;
            }
            if ("layout/dialog_reset_ques_0".equals(tag)) {
                return new DialogResetQuesBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for dialog_reset_ques is invalid. Received: " + tag);
        }
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View[] views, final int layoutId) {
        // No binding is built from a view array here. A known layout whose first view has no tag
        // still throws, and every other case returns null.
        if (views != null && views.length != 0 && DataBinderMapperImpl.layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    
    @Override
    public int getLayoutId(final String tag) {
        if ("layout/activity_setting_0".equals(tag)) {
            return R.layout.activity_setting;
        }
        if ("layout/dialog_reset_ques_0".equals(tag)) {
            return R.layout.dialog_reset_ques;
        }
        // Any other tag gives 0. A null tag also gives 0, because equals(null) is false.
        return 0;
    }
    
    @Override
    public String convertBrIdToString(final int id) {
        // The layouts declare no variables, so BR holds only _all (0).
        return id == 0 ? "_all" : null;
    }
}
