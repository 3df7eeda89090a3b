/*
 * Watches Wi‑Fi and Bluetooth state broadcasts and, when the matching lock preference is on,
 * switches the radio back off as it comes on and then opens an unlock screen. Wi‑Fi consults a
 * stored "wifiDisabled" flag and Bluetooth a "btDisabled" flag, each read as true when absent. One
 * second after the disable call, a runnable checks that the radio is really off. It then starts
 * either the pattern screen, when "isPattern" is set, or AppLockActivity, marked with a wifiLock
 * or btLock extra.
 */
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
    /**
     * Set on each onReceive and read later by the runnables and launchLockScreen.
     */
    private Context context;

    class BluetoothOffRunnable implements Runnable {
        private final BluetoothAdapter adapter;
        private final SharedPreferences prefs;

        BluetoothOffRunnable(BluetoothAdapter adapter, SharedPreferences prefs) {
            this.adapter = adapter;
            this.prefs = prefs;
        }

        /**
         * Acts only if Bluetooth is off when the delay ends; if it is still on, no screen opens.
         */
        public void run() {
            if (!adapter.isEnabled()) {
                if (prefs.getBoolean("isPattern", false)) {
                    launchLockScreen(prefs, "com.bt");
                    return;
                }
                Intent intent = new Intent(WifiBluetoothReceiver.this.context, AppLockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("btLock", true);
                WifiBluetoothReceiver.this.context.startActivity(intent);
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
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("wifiLock", true);
                WifiBluetoothReceiver.this.context.startActivity(intent);
            }
        }
    }
    /**
     * Starts the pattern screen in compare mode for the given package name, with a pending intent
     * to ResetActivity attached for the forgot-pattern path. Any name other than "com.wifi" is
     * marked as a Bluetooth lock. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
     * receiver's context.
     */
    private void launchLockScreen(SharedPreferences prefs, String packageName) {
        Intent resetIntent = new Intent(context, ResetActivity.class);
        resetIntent.putExtra("isFromReset", true);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated launches reuse one pending
        // intent and refresh its extras.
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
        patternIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(patternIntent);
    }

    public WifiBluetoothReceiver() {
    }

    /**
     * Reads both lock flags first, so a broadcast for a radio whose lock is off returns before
     * doing anything else.
     */
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean wifiLock = prefs.getBoolean("wifiLock", false);
        boolean btLock = prefs.getBoolean("btLock", false);
        int state;
        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            if (!wifiLock) return;
            state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                editor.putBoolean("wifiDisabled", true);
                editor.commit();
            }
            else if (state == WifiManager.WIFI_STATE_ENABLED) {
                WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
                // Example: with wifiLock on, Wi‑Fi turning on while wifiDisabled is true or unset
                // is switched back off, and the unlock check runs 1000 ms later.
                if (prefs.getBoolean("wifiDisabled", true)) {
                    wifiManager.setWifiEnabled(false);
                    new Handler().postDelayed(new WifiOffRunnable(wifiManager, prefs), 1000L);
                }
            }
            return;
        }
        if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (!btLock) return;
            state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (prefs.getBoolean("btDisabled", true)) bluetoothAdapter.disable();
                // Unlike the Wi‑Fi branch, the follow-up runnable is posted whatever btDisabled
                // holds.
                new Handler().postDelayed(new BluetoothOffRunnable(bluetoothAdapter, prefs), 1000L);
            } else if (state != BluetoothAdapter.STATE_OFF) {
                return;
            }
            editor.putBoolean("btDisabled", true);
            editor.commit();
        }
    }
}
