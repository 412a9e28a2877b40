/*
 * Static helper that paints a lock screen's root view with the colour stored under "themeColor" in
 * MyPreferences. When no colour is stored, it uses the lockThemeDefault colour resource.
 */
package com.lanledor.lockscreen.applock.Utils;

import android.content.Context;
import android.view.View;

import com.lanledor.lockscreen.applock.R;

public class AppLockUtils {

    // Gives a lock screen the user's theme: the background colour kept in MyPreferences.
    public static void setCustomTheme(Context context, View view) {
        // The two-argument getColor with a null theme needs API 23 or later.
        int defaultColor = context.getResources().getColor(R.color.lockThemeDefault, null);
        view.setBackgroundColor(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("themeColor", defaultColor));
    }
}
