package com.lanledor.lockscreen.applock.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.lanledor.lockscreen.applock.R;
import com.lanledor.lockscreen.applock.services.AppCheckServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockDialogsTest {

    private static final String MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppCheckServices.previousApp = null;
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("password", "1235").commit();
    }

    private Dialog show(Dialog dialog) {
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Dialog[] bothLockScreens() {
        return new Dialog[]{show(new PinLockDialog(app, MAIL)), show(new PatternLockDialog(app, MAIL))};
    }

    private void tap(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    private int dotResource(Dialog dialog, int dot) {
        ViewGroup dots = dialog.findViewById(R.id.layoutDots);
        return shadowOf(dots.getChildAt(dot).getBackground()).getCreatedFromResId();
    }

    private void draw(View grid, int... nodes) {
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (int node : nodes) {
            x = ((node - 1) % 3 + 0.5f) * grid.getWidth() / 3;
            y = ((node - 1) / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pinUnlocksWithTheKeptPinAfterAWrongOne() {
        Dialog pin = show(new PinLockDialog(app, MAIL));
        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttthree, R.id.ttfour);
        assertEquals("Wrong password try again", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.dotinactive, dotResource(pin, 0));
        assertTrue(pin.isShowing());
        assertNull(AppCheckServices.previousApp);

        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttnine, R.id.ttdel);
        assertEquals(R.mipmap.doactive, dotResource(pin, 1));
        assertEquals(R.mipmap.dotinactive, dotResource(pin, 2));
        tap(pin, R.id.ttthree, R.id.ttfive);
        assertEquals(MAIL, AppCheckServices.previousApp);
        assertFalse(pin.isShowing());
    }

    @Test
    public void patternUnlocksWithTheKeptPatternAfterAWrongOne() {
        Dialog pattern = show(new PatternLockDialog(app, MAIL));
        View grid = pattern.findViewById(R.id.lock_9_view);
        draw(grid, 1, 2, 3);
        assertEquals("Wrong pattern try again", ShadowToast.getTextOfLatestToast());
        assertTrue(pattern.isShowing());
        assertNull(AppCheckServices.previousApp);

        // A node passed over again is not joined twice.
        draw(grid, 1, 2, 3, 2, 5);
        assertEquals(MAIL, AppCheckServices.previousApp);
        assertFalse(pattern.isShowing());
    }

    @Test
    public void backGoesHomeAndClosesEitherLockScreen() {
        for (Dialog lockScreen : bothLockScreens()) {
            lockScreen.onBackPressed();
            assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(lockScreen.isShowing());
        }
        assertNull(AppCheckServices.previousApp);
    }

    @Test
    public void lockScreensTakeTheUserThemeOrTheDefaultOne() {
        int defaultColor = app.getColor(R.color.lockThemeDefault);
        assertEquals(defaultColor, ((ColorDrawable) show(new PinLockDialog(app, MAIL)).findViewById(R.id.popUpUnlockPin).getBackground()).getColor());
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putInt("themeColor", Color.MAGENTA).commit();
        for (Dialog lockScreen : bothLockScreens()) {
            View root = lockScreen.findViewById(lockScreen instanceof PinLockDialog ? R.id.popUpUnlockPin : R.id.mainPatternSecurity);
            assertEquals(Color.MAGENTA, ((ColorDrawable) root.getBackground()).getColor());
        }
    }

    @Test
    public void adsShowOnlyOnTheLayoutWithTheAdContainer() {
        FacebookSdk.sdkInitialize(app);
        for (Dialog lockScreen : bothLockScreens()) {
            ViewGroup ads = lockScreen.findViewById(R.id.nativeAdContainer);
            assertEquals(1, ads.getChildCount());
            assertNotNull(ads.findViewById(R.id.nativeAdCallToAction));
        }
        app.getSharedPreferences("AppLockScreenHeight", Context.MODE_PRIVATE).edit().putInt("ScreenHeight", 480).commit();
        for (Dialog lockScreen : bothLockScreens()) {
            assertNull(lockScreen.findViewById(R.id.nativeAdContainer));
        }
    }
}
