/*
 * Base binding for the settings screen. It holds public references to the edit button, the
 * included reset-question dialog binding and sixteen FrameLayout rows. ActivitySettingBindingImpl
 * builds it from the array that ViewDataBinding.mapBindings returns. This class only stores
 * references, and all dirty tracking and rebinding lives in the subclass.
 */
package com.obremex.secretlock.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ActivitySettingBinding extends ViewDataBinding
{
    public final MaterialButton editButton;
    /**
     * Holds a separate binding object for the included dialog layout, not a View. The subclass
     * registers it as a contained binding and forwards invalidateAll, executeBindings and pending
     * checks to it.
     */
    public final AbstractDialogResetQuesBinding includedDialog;
    /**
     * Each row is assigned by parameter position, not by name. Two FrameLayout arguments passed in
     * the wrong order would compile and would wire the wrong row.
     */
    public final FrameLayout rlBack;
    public final FrameLayout rlChangePassword;
    public final FrameLayout rlEqual;
    public final FrameLayout rlFaceDown;
    public final FrameLayout rlFaceDownAction;
    public final FrameLayout rlFingerMode;
    public final FrameLayout rlHint;
    public final FrameLayout rlInterval;
    public final FrameLayout rlNightMode;
    public final FrameLayout rlPrivacyPolicy;
    public final FrameLayout rlRateApp;
    public final FrameLayout rlRecovery;
    public final FrameLayout rlRecoveryHint;
    public final FrameLayout rlShareApp;
    public final FrameLayout rlUninstallProtection;
    public final FrameLayout rlshake;
    
    /**
     * Every view is passed in a fixed order so the subclass can hand over its array slots, but
     * unlisted ones are dropped. localFieldCount goes unchanged to ViewDataBinding: the impl
     * passes 1, the dialog binding 0.
     */
    protected ActivitySettingBinding(final Object bindingComponent, final View root, final int localFieldCount, final RelativeLayout adMobView, final MaterialButton btnApplocksettings, final MaterialButton editButton, final ToggleButton equalBtn, final ToggleButton faceBtn, final ToggleButton fingerBtn, final AbstractDialogResetQuesBinding includedDialog, final LinearLayout llApplock, final ToggleButton nightBtn, final FrameLayout rlBack, final FrameLayout rlChangePassword, final FrameLayout rlEqual, final FrameLayout rlFaceDown, final FrameLayout rlFaceDownAction, final FrameLayout rlFingerMode, final FrameLayout rlHint, final FrameLayout rlInterval, final FrameLayout rlNightMode, final FrameLayout rlPrivacyPolicy, final FrameLayout rlRateApp, final FrameLayout rlRecovery, final FrameLayout rlRecoveryHint, final FrameLayout rlShareApp, final FrameLayout rlUninstallProtection, final FrameLayout rlshake, final ScrollView scrollView, final ToggleButton shakeBtn, final TextView shareApp, final TextView textView161, final TextView textView2, final TextView textView3, final TextView textView4, final TextView textView5, final TextView textView6, final TextView textView8, final TextView textView84, final TextView textView844444, final TextView textViewHint, final RelativeLayout toolbar1, final TextView tset, final TextView tvAns, final TextView tvChangePasscode, final TextView tvEqual, final TextView tvEqualll, final TextView tvFDAction, final TextView tvFaceDown, final TextView tvFinger, final TextView tvInterval, final TextView tvIntervalTime, final TextView tvNightMode, final TextView tvQue, final TextView tvRate, final TextView tvRecovery, final TextView tvRecoveryHint, final TextView tvUninstall, final TextView tvPrivacyPolicy) {
        super(bindingComponent, root, localFieldCount);
        // Only 18 of the incoming references are kept: editButton, includedDialog and the sixteen
        // rows. The toggle buttons such as fingerBtn and shakeBtn, the scroll view, the toolbar,
        // adMobView and every TextView cannot be reached through this binding.
        this.editButton = editButton;
        this.includedDialog = includedDialog;
        this.rlBack = rlBack;
        this.rlChangePassword = rlChangePassword;
        this.rlEqual = rlEqual;
        this.rlFaceDown = rlFaceDown;
        this.rlFaceDownAction = rlFaceDownAction;
        this.rlFingerMode = rlFingerMode;
        this.rlHint = rlHint;
        this.rlInterval = rlInterval;
        this.rlNightMode = rlNightMode;
        this.rlPrivacyPolicy = rlPrivacyPolicy;
        this.rlRateApp = rlRateApp;
        this.rlRecovery = rlRecovery;
        this.rlRecoveryHint = rlRecoveryHint;
        this.rlShareApp = rlShareApp;
        this.rlUninstallProtection = rlUninstallProtection;
        this.rlshake = rlshake;
    }
}
