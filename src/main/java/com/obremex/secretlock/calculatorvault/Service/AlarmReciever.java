package com.obremex.secretlock.calculatorvault.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obremex.secretlock.calculator.applock.MyAppLockService;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

/**
 * Fired by the alarm that ApplockSettingActivity.freezeUntil sets: ends the freeze and starts the
 * lock again, as the settings' "Enable" option does.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("startApplock", true);
        prefsEditor.putBoolean("isFrozen", false);
        // commit writes synchronously, so the flags are stored before the service or receivers
        // started below read them.
        prefsEditor.commit();
        // With accessibility off the lock runs in MyAppLockService and is started again; with it
        // on, only the refresh broadcast is sent.
        if (!prefs.getBoolean("isAccess", false)) {
            // The service is started before the broadcast so it exists to take ACTION_START_LOCK.
            context.startService(new Intent(context, MyAppLockService.class));
            context.sendBroadcast(new Intent(AppLockUtils.ACTION_START_LOCK));
        } else {
            context.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
        }
    }
}
