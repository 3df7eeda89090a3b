/*
 * Posts an ongoing notification through startForeground, with app_name as both title and text and
 * a tap that opens Calculator_Activity, then removes it at once with stopForeground(true) and
 * stops itself. START_NOT_STICKY means the system does not recreate the service after it is
 * killed.
 */
package com.obremex.secretlock.calculator.applock;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;

public class HelperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Calculator_Activity.class), 0);
        String message = getString(R.string.app_name);
        String appName = getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(message);
        builder.setContentText(appName);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        // Uses the same notification ID as MyAppLockService.
        startForeground(MyAppLockService.NOTIFICATION_ID, builder.build());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
