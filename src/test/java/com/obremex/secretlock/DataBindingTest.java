/*
 * Checks under Robolectric that inflating activity_setting through DataBindingUtil.setContentView
 * gives an ActivitySettingBinding whose fields are the same View objects the activity finds by id.
 * The check also covers the views of the included dialog, reached through the binding's
 * includedDialog. A plain Activity is built, given AppTheme, and then inflated through the
 * binding.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import androidx.databinding.DataBindingUtil;

import com.obremex.secretlock.binding.ActivitySettingBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void setContentViewBindsTheLayoutsOwnViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflation so that theme attributes used in the layout can
        // resolve.
        activity.setTheme(R.style.AppTheme);

        ActivitySettingBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_setting);

        assertSame(activity.findViewById(R.id.edit_btn), binding.editButton);
        // ids and fields are parallel arrays: entry n of one must match entry n of the other, so
        // they must be edited together.
        int[] ids = { R.id.rlBack, R.id.rl_changePassword, R.id.rlEqual, R.id.rlFaceDown, R.id.rlFaceDownAction,
                R.id.rlFingerMode, R.id.rlHint, R.id.rl_interval, R.id.rlNightMode, R.id.rl_privacyPolicy,
                R.id.rl_rateApp, R.id.rl_recovery, R.id.rl_recovery_hint, R.id.rl_shareApp,
                R.id.rl_uninstall_protection, R.id.rlshake };
        Object[] fields = { binding.rlBack, binding.rlChangePassword, binding.rlEqual, binding.rlFaceDown,
                binding.rlFaceDownAction, binding.rlFingerMode, binding.rlHint, binding.rlInterval,
                binding.rlNightMode, binding.rlPrivacyPolicy, binding.rlRateApp, binding.rlRecovery,
                binding.rlRecoveryHint, binding.rlShareApp, binding.rlUninstallProtection, binding.rlshake };
        for (int n = 0; n < ids.length; n++) {
            // The null check comes first because assertSame would also pass if both the field and
            // the lookup were null.
            assertNotNull(fields[n]);
            assertSame(activity.findViewById(ids[n]), fields[n]);
        }
        // The included dialog_reset_ques is bound with its own binding.
        assertSame(activity.findViewById(R.id.et_que), binding.includedDialog.etQuestion);
        assertSame(activity.findViewById(R.id.et_ans), binding.includedDialog.etAnswer);
        assertSame(activity.findViewById(R.id.btn_close), binding.includedDialog.btnClose);
        assertSame(activity.findViewById(R.id.save_btn), binding.includedDialog.saveButton);
        // layoutRoot must be the parent of layout_main, meaning the included dialog's root
        // directly contains layout_main.
        assertSame(activity.findViewById(R.id.layout_main).getParent(), binding.includedDialog.layoutRoot);
    }
}
