/*
 * Binding for the settings layout. Its static tables tell ViewDataBinding.mapBindings where each
 * view goes: sIncludes puts the included dialog_reset_ques binding in slot 2 under root slot 0,
 * and sViewsWithIds gives each view id a slot from 3 to 57. The public constructor maps the view
 * tree into a 58-element array. The private constructor casts those slots into the superclass
 * fields, keeps the two tagged roots and calls invalidateAll. The layout has no variables, so the
 * dirty flags only record whether a rebind is pending, and each lifecycle call is also forwarded
 * to the included dialog binding.
 */
package com.obremex.secretlock.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.obremex.secretlock.R;

public class ActivitySettingBindingImpl extends ActivitySettingBinding
{
    /**
     * Sized 58, one entry per slot, but only slot 0 has includes.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 0 and 1 are not listed here. mapBindings fills them from the tags the layout carries,
     * and the private constructor reads them as the CoordinatorLayout root and a RelativeLayout.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * A non-zero value means a binding pass is pending. invalidateAll writes 2 and executeBindings
     * writes 0. Every access holds the lock on this object.
     */
    private long mDirtyFlags;
    private final CoordinatorLayout rootCoordinator;
    private final RelativeLayout rootLayout;
    
    static {
        (sIncludes = new ViewDataBinding.IncludedLayouts(58)).setIncludes(0, new String[] { "dialog_reset_ques" }, new int[] { 2 }, new int[] { R.layout.dialog_reset_ques });
        (sViewsWithIds = new SparseIntArray()).put(R.id.toolbar1, 3);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlBack, 4);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tset, 5);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlHint, 6);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.scrollView1, 7);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_changePassword, 8);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvChangePasscode, 9);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView3, 10);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlFingerMode, 11);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvFinger, 12);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView8, 13);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.finger_btn, 14);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_uninstall_protection, 15);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvUninstall, 16);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView4, 17);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_recovery, 18);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvRecovery, 19);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView5, 20);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_recovery_hint, 21);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvRecovery_hint, 22);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView_hint, 23);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlFaceDown, 24);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvFaceDown, 25);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.face_btn, 26);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlFaceDownAction, 27);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvFDAction, 28);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView2, 29);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlEqual, 30);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvEqual, 31);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView84, 32);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.equal_btn, 33);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlshake, 34);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvEqualll, 35);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView844444, 36);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.shake_btn, 37);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rlNightMode, 38);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvNightMode, 39);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView6, 40);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.night_btn, 41);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_interval, 42);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvInterval, 43);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvIntervalTime, 44);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_rateApp, 45);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvRate, 46);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_privacyPolicy, 47);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvprivacyPolicy, 48);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.rl_shareApp, 49);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.shareApp, 50);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.llApplock, 51);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.btnApplocksettings, 52);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.textView161, 53);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.edit_btn, 54);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvQue, 55);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.tvAns, 56);
        ActivitySettingBindingImpl.sViewsWithIds.put(R.id.adMobView, 57);
    }
    
    public ActivitySettingBindingImpl(final DataBindingComponent component, final View view) {
        // 58 is the highest slot plus one (57 + 1). Adding a view means changing this and the
        // IncludedLayouts(58) above together.
        this(component, view, ViewDataBinding.mapBindings(component, view, 58, ActivitySettingBindingImpl.sIncludes, ActivitySettingBindingImpl.sViewsWithIds));
    }
    
    private ActivitySettingBindingImpl(final DataBindingComponent component, final View view, final Object[] array) {
        // Each cast must match the real type of that view in the layout, or construction fails
        // with ClassCastException. Slot numbers come from sViewsWithIds: for example,
        // R.id.edit_btn gives 54 and becomes editButton, and R.id.adMobView gives 57. Slot 2 holds
        // the dialog binding, not a view.
        super(component, view, 1, (RelativeLayout)array[57], (MaterialButton)array[52], (MaterialButton)array[54], (ToggleButton)array[33], (ToggleButton)array[26], (ToggleButton)array[14], (AbstractDialogResetQuesBinding)array[2], (LinearLayout)array[51], (ToggleButton)array[41], (FrameLayout)array[4], (FrameLayout)array[8], (FrameLayout)array[30], (FrameLayout)array[24], (FrameLayout)array[27], (FrameLayout)array[11], (FrameLayout)array[6], (FrameLayout)array[42], (FrameLayout)array[38], (FrameLayout)array[47], (FrameLayout)array[45], (FrameLayout)array[18], (FrameLayout)array[21], (FrameLayout)array[49], (FrameLayout)array[15], (FrameLayout)array[34], (ScrollView)array[7], (ToggleButton)array[37], (TextView)array[50], (TextView)array[53], (TextView)array[29], (TextView)array[10], (TextView)array[17], (TextView)array[20], (TextView)array[40], (TextView)array[13], (TextView)array[32], (TextView)array[36], (TextView)array[23], (RelativeLayout)array[3], (TextView)array[5], (TextView)array[56], (TextView)array[9], (TextView)array[31], (TextView)array[35], (TextView)array[28], (TextView)array[25], (TextView)array[12], (TextView)array[43], (TextView)array[44], (TextView)array[39], (TextView)array[55], (TextView)array[46], (TextView)array[19], (TextView)array[22], (TextView)array[16], (TextView)array[48]);
        // -1 marks every bit dirty until invalidateAll() sets the real value.
        this.mDirtyFlags = -1L;
        // Makes this binding the container of the dialog binding, so the dialog's rebind requests
        // go through this one.
        this.setContainedBinding(this.includedDialog);
        this.rootCoordinator = (CoordinatorLayout)array[0];
        // These tags were needed only so mapBindings could find slots 0 and 1. They are cleared
        // once the references are held.
        this.rootCoordinator.setTag(null);
        this.rootLayout = (RelativeLayout)array[1];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(view) can find it
        // later.
        this.setRootTag(view);
        // Runs last so every field above is assigned before flags are set and requestRebind() is
        // called.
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
        // Flags are cleared before any work is done. An invalidateAll that runs after this point
        // sets them again and schedules another pass.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        // This binding has no expressions of its own. The only work is to run the dialog binding's
        // pending bindings.
        ViewDataBinding.executeBindingsOn(this.includedDialog);
    }
    
    @Override
    public boolean hasPendingBindings() {
        // Own flags are checked under the lock and the child's afterwards, outside it. Example:
        // flags are 0 after executeBindings, but a later invalidation of the dialog still makes
        // this return true.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.includedDialog.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the constructor's -1 with 2. Any non-zero value counts as pending.
            this.mDirtyFlags = 2L;
        }
        // The dialog is invalidated before requestRebind, so one scheduled pass covers both
        // bindings.
        this.includedDialog.invalidateAll();
        this.requestRebind();
    }
}
