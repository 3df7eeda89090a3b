package com.obremex.secretlock.calculator.applock;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
    private Context context;

    class BluetoothOffRunnable implements Runnable {
        private final BluetoothAdapter adapter;
        private final SharedPreferences prefs;

        BluetoothOffRunnable(BluetoothAdapter adapter, SharedPreferences prefs) {
            this.adapter = adapter;
            this.prefs = prefs;
        }

        public void run() {
            if (!adapter.isEnabled()) {
                if (prefs.getBoolean("isPattern", false)) {
                    launchLockScreen(prefs, "com.bt");
                    return;
                }
                Intent localIntent = new Intent(WifiBluetoothReceiver.this.context, AppLockActivity.class);
                localIntent.setFlags(268435456);
                localIntent.putExtra("btLock", true);
                WifiBluetoothReceiver.this.context.startActivity(localIntent);
            }
        }
    }
    class WifiOffRunnable implements Runnable {
        private final WifiManager wifiManager;
        private final SharedPreferences prefs;

        WifiOffRunnable(WifiManager wifiManager, SharedPreferences prefs) {
            this.wifiManager = wifiManager;
            this.prefs = prefs;
        }

        public void run() {
            if (!wifiManager.isWifiEnabled()) {
                if (prefs.getBoolean("isPattern", false)) { launchLockScreen(prefs, "com.wifi"); return; }
                Intent intent = new Intent(WifiBluetoothReceiver.this.context, AppLockActivity.class);
                intent.setFlags(268435456);
                intent.putExtra("wifiLock", true);
                WifiBluetoothReceiver.this.context.startActivity(intent);
            }
        }
    }
    private void launchLockScreen(SharedPreferences prefs, String packageName) {
        Intent resetIntent = new Intent(context, ResetActivity.class);
        resetIntent.putExtra("isFromReset", true);
        PendingIntent resetPendingIntent = PendingIntent.getActivity(context, 12345, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent patternIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
        patternIntent.putExtra("packName", packageName);
        patternIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        patternIntent.putExtra("isFromLock", true);
        if(packageName.equals("com.wifi")) {
            patternIntent.putExtra("wifiLock", true);
        } else {
            patternIntent.putExtra("btLock", true);
        }
        patternIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, resetPendingIntent);
        patternIntent.setFlags(268435456);
        context.startActivity(patternIntent);
    }

    public WifiBluetoothReceiver() {
        getClass().getSimpleName();
    }

    public void onReceive(Context paramContext, Intent paramIntent) {
        this.context = paramContext;
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        boolean wifiLock = localSharedPreferences.getBoolean("wifiLock", false);
        boolean btLock = localSharedPreferences.getBoolean("btLock", false);
        int i;
        if (paramIntent.getAction().equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
            if (!wifiLock) return;
            i = paramIntent.getIntExtra("wifi_state", 4);
            if (i == 1) {
                localEditor.putBoolean("wifiDisabled", true);
                localEditor.commit();
            }
            else if (i == 3) {
                WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
                if (localSharedPreferences.getBoolean("wifiDisabled", true)) {
                    wifiManager.setWifiEnabled(false);
                    new Handler().postDelayed(new WifiOffRunnable(wifiManager, localSharedPreferences), 1000L);
                }
            }
            return;
        }
        if (paramIntent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
            if (!btLock) return;
            i = paramIntent.getIntExtra("android.bluetooth.adapter.extra.STATE", -2147483648);
            if (i == BluetoothAdapter.STATE_ON) {
                BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (localSharedPreferences.getBoolean("btDisabled", true)) localBluetoothAdapter.disable();
                new Handler().postDelayed(new BluetoothOffRunnable(localBluetoothAdapter, localSharedPreferences), 1000L);
            } else if (i != BluetoothAdapter.STATE_OFF) {
                return;
            }
            localEditor.putBoolean("btDisabled", true);
            localEditor.commit();
        }
    }
}
