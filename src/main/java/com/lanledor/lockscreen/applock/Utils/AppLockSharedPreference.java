/*
 * A lazily created singleton whose one method reads the kept unlock secret from MyPreferences, the
 * file that ForgotPasswordActivity writes.
 */
package com.lanledor.lockscreen.applock.Utils;

import android.content.Context;

public class AppLockSharedPreference {

    private static AppLockSharedPreference instance;

    public static AppLockSharedPreference getInstance() {
        // The instance has no fields, so every getPassword call reads the preference afresh.
        if (instance == null) {
            instance = new AppLockSharedPreference();
        }
        return instance;
    }

    // The PIN or pattern that unlocks the lock screens; "" when none is kept.
    public String getPassword(Context context) {
        return context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("password", "");
    }
}
