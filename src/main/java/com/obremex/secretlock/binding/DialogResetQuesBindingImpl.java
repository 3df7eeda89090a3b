/*
 * Binding for the reset-question dialog layout, also used as the included binding on the settings
 * screen. mapBindings fills a 10-slot array: slot 0 is the tagged RelativeLayout root, and
 * sViewsWithIds gives slots 1 to 9. The private constructor passes the slots to the superclass in
 * its fixed parameter order. With no variables or observed fields, mDirtyFlags only records
 * whether a pass is pending: invalidateAll sets it to 1 and executeBindings clears it.
 */
package com.obremex.secretlock.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obremex.secretlock.R;

public class DialogResetQuesBindingImpl extends AbstractDialogResetQuesBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    
    static {
        // Null, because this layout includes no other layouts.
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.btn_close, 1);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.layout_main, 2);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.textView3, 3);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.textView2, 4);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.layout_question, 5);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.et_que, 6);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.layout_answer, 7);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.et_ans, 8);
        DialogResetQuesBindingImpl.sViewsWithIds.put(R.id.save_btn, 9);
    }
    
    public DialogResetQuesBindingImpl(final DataBindingComponent component, final View view) {
        // 10 is the highest slot, 9, plus one. A new view id needs a new slot, and this count must
        // be raised with it.
        this(component, view, ViewDataBinding.mapBindings(component, view, 10, DialogResetQuesBindingImpl.sIncludes, DialogResetQuesBindingImpl.sViewsWithIds));
    }
    
    private DialogResetQuesBindingImpl(final DataBindingComponent component, final View view, final Object[] array) {
        // Example: R.id.et_ans gives 8 and becomes etAnswer, and R.id.et_que gives 6 and becomes
        // etQuestion. Each cast must match the view's real type.
        super(component, view, 0, (RelativeLayout)array[0], (ImageButton)array[1], (TextInputEditText)array[8], (TextInputEditText)array[6], (TextInputLayout)array[7], (LinearLayout)array[2], (TextInputLayout)array[5], (MaterialButton)array[9], (TextView)array[4], (TextView)array[3]);
        // -1 marks all bits dirty until invalidateAll() runs.
        this.mDirtyFlags = -1L;
        // layoutRoot is array[0]. Its tag served only for mapping, so it is cleared here.
        this.layoutRoot.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // The layout declares no variables; like the data-binding compiler's code for such a
        // layout, this answers true.
        return true;
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Returns false, so no field change ever marks this binding dirty.
        return false;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, because no expressions are bound.
            this.mDirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the same lock that guards every write to them.
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // When this binding is contained in ActivitySettingBindingImpl, the library passes this
        // rebind request to the container.
        this.requestRebind();
    }
}
