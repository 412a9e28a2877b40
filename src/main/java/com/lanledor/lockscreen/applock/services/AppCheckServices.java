/*
 * Puts a lock screen over whichever app it is told has come to the front. Each start command
 * carries that app's package name; unless it equals previousApp, lockType is read from
 * MyPreferences and the matching dialog is shown as a system overlay. previousApp is static state
 * shared with the lock dialogs, which set it on a successful unlock, so the app just unlocked is
 * not covered again. The Facebook SDK is initialised in onCreate, before any dialog is built.
 */
package com.lanledor.lockscreen.applock.services;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.lanledor.lockscreen.applock.locks.PatternLockDialog;
import com.lanledor.lockscreen.applock.locks.PinLockDialog;

/**
 * Started with the package name of the app that came to the front, it covers that app with the
 * lock screen, PIN or pattern as the user has set it.
 */
public class AppCheckServices extends Service {

    public static final String EXTRA_PACKAGE_NAME = "packageName";

    // The app the user has just unlocked, set by the lock screens; it is not locked again.
    public static String previousApp;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the intent can be null, and a start without the extra also shows
        // nothing.
        String currentApp = intent == null ? null : intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (currentApp != null && !currentApp.equals(previousApp)) {
            // Read on every start, so a change takes effect at the next app switch. A missing
            // value, or any value other than "pattern", gives the PIN dialog.
            String lockType = getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("lockType", "pin");
            Dialog lockScreen = lockType.equals("pattern") ? new PatternLockDialog(this, currentApp) : new PinLockDialog(this, currentApp);
            // A Service has no window of its own: the lock screen is drawn over the other apps.
            lockScreen.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            lockScreen.show();
        }
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
