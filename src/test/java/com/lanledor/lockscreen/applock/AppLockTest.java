/*
 * Robolectric tests that run the real service, lock dialogs and ForgotPasswordActivity from end to
 * end. bringToFront starts AppCheckServices with a package extra, drains the main looper and takes
 * the newest dialog from ShadowDialog. The helpers then tap keypad ids, drag over the Lock9View or
 * open ForgotPasswordActivity. Each test begins with previousApp cleared and the secret 1235 kept.
 * Outcomes are read from toast text, dot backgrounds, dialog visibility and previousApp.
 */
package com.lanledor.lockscreen.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import com.lanledor.lockscreen.applock.locks.PatternLockDialog;
import com.lanledor.lockscreen.applock.locks.PinLockDialog;
import com.lanledor.lockscreen.applock.services.AppCheckServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    /**
     * JUnit builds a new test object for each test, so each test gets one service instance, which
     * every bringToFront call reuses.
     */
    private final ServiceController<AppCheckServices> service = Robolectric.buildService(AppCheckServices.class).create();

    @Before
    public void setUp() {
        // previousApp is static, so without this reset an unlock in one test would keep MAIL
        // unlocked in the next.
        AppCheckServices.previousApp = null;
        // commit writes synchronously, so the secret is in place before any dialog checks input.
        // As a pattern, 1235 is drawn over nodes 1, 2, 3 and 5.
        preferences.edit().putString("password", "1235").commit();
    }

    // Starts the service as Android does when an app comes to the front; returns the latest lock screen.
    private Dialog bringToFront(String packageName) {
        // Delivers the intent to onStartCommand with flags 0 and start id 1.
        service.withIntent(new Intent().putExtra(AppCheckServices.EXTRA_PACKAGE_NAME, packageName)).startCommand(0, 1);
        // Runs any work posted to the main looper, so the dialog is fully shown before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // When the service shows nothing, this still returns the previous dialog; the first test
        // uses that to detect that no new lock screen was shown.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog lockScreen(String lockType) {
        preferences.edit().putString("lockType", lockType).commit();
        return bringToFront(MAIL);
    }

    private Dialog[] bothLockScreens() {
        // Shows a PIN dialog and then a pattern dialog over MAIL. Both appear because previousApp
        // stays null until an unlock.
        return new Dialog[]{lockScreen("pin"), lockScreen("pattern")};
    }

    private void tap(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    private int dotResource(Dialog dialog, int dot) {
        ViewGroup dots = dialog.findViewById(R.id.layoutDots);
        // The resource a dot's background was created from tells a filled dot (doactive) from an
        // empty one (dotinactive).
        return shadowOf(dots.getChildAt(dot).getBackground()).getCreatedFromResId();
    }

    private void draw(View grid, int... nodes) {
        int action = MotionEvent.ACTION_DOWN;
        float x = 0, y = 0;
        for (int node : nodes) {
            // Mirrors Lock9View's centre formula with node - 1, so each point lands on the node's
            // centre. For example, on a 300x300 grid node 5 is at (150, 150).
            x = ((node - 1) % 3 + 0.5f) * grid.getWidth() / 3;
            y = ((node - 1) / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            // Only the first point is ACTION_DOWN; every later point continues the same drag.
            action = MotionEvent.ACTION_MOVE;
        }
        // Lifting at the last point ends the gesture, which makes Lock9View hand the joined string
        // to its callback.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void serviceLocksTheAppThatCameToTheFrontUnlessJustUnlocked() {
        Dialog pin = bringToFront(MAIL);
        assertTrue(pin instanceof PinLockDialog && pin.isShowing());
        // The keys spell 1235, the kept secret, so the dialog unlocks and records MAIL.
        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttthree, R.id.ttfive);
        // MAIL now equals previousApp, so the service shows nothing: the latest dialog is still
        // the unlocked one, now dismissed.
        assertSame(pin, bringToFront(MAIL));
        assertFalse(pin.isShowing());

        preferences.edit().putString("lockType", "pattern").commit();
        // A different package is locked again, this time with the pattern screen because lockType
        // was changed first.
        Dialog pattern = bringToFront("com.example.chat");
        assertTrue(pattern instanceof PatternLockDialog && pattern.isShowing());
    }

    @Test
    public void pinUnlocksWithTheKeptPinAfterAWrongOne() {
        Dialog pin = lockScreen("pin");
        // 1234 is wrong, so the entry is rejected once the fourth digit is typed.
        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttthree, R.id.ttfour);
        assertEquals("Wrong password try again", ShadowToast.getTextOfLatestToast());
        // After a wrong entry the first dot is empty again, which means the typed digits were
        // cleared.
        assertEquals(R.mipmap.dotinactive, dotResource(pin, 0));
        assertTrue(pin.isShowing());
        assertNull(AppCheckServices.previousApp);

        // Keys are ignored for a while after a wrong PIN.
        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttthree, R.id.ttfive);
        assertTrue(pin.isShowing());
        assertEquals(R.mipmap.dotinactive, dotResource(pin, 0));
        // Moves the looper clock three seconds on, so the delayed work that ends the lock-out
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Typing 1, 2, 9 and then delete leaves "12". Counting dots from 0, dot 1 is filled and
        // dot 2 is empty.
        tap(pin, R.id.ttone, R.id.tttwo, R.id.ttnine, R.id.ttdel);
        assertEquals(R.mipmap.doactive, dotResource(pin, 1));
        assertEquals(R.mipmap.dotinactive, dotResource(pin, 2));
        // Adding 3 and 5 completes 1235, which unlocks.
        tap(pin, R.id.ttthree, R.id.ttfive);
        assertEquals(MAIL, AppCheckServices.previousApp);
        assertFalse(pin.isShowing());
    }

    @Test
    public void patternUnlocksWithTheKeptPatternAfterAWrongOne() {
        Dialog pattern = lockScreen("pattern");
        View grid = pattern.findViewById(R.id.lock_9_view);
        // The drag gives "123", which does not match 1235.
        draw(grid, 1, 2, 3);
        assertEquals("Wrong pattern try again", ShadowToast.getTextOfLatestToast());
        assertTrue(pattern.isShowing());
        assertNull(AppCheckServices.previousApp);

        // Patterns are ignored for a while after a wrong one.
        draw(grid, 1, 2, 3, 5);
        assertTrue(pattern.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A node passed over again is not joined twice.
        draw(grid, 1, 2, 3, 2, 5);
        // The drag gives "1235", the same string as the kept PIN, so both lock types check against
        // that one value.
        assertEquals(MAIL, AppCheckServices.previousApp);
        assertFalse(pattern.isShowing());
    }

    @Test
    public void backGoesHomeAndClosesEitherLockScreen() {
        for (Dialog lockScreen : bothLockScreens()) {
            // Back sends the user to the home screen and dismisses the dialog without recording an
            // unlock.
            lockScreen.onBackPressed();
            assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(lockScreen.isShowing());
        }
        assertNull(AppCheckServices.previousApp);
    }

    @Test
    public void lockScreensTakeTheUserThemeOrTheDefaultOne() {
        int defaultColor = app.getColor(R.color.lockThemeDefault);
        // With no themeColor stored, the PIN screen's root takes the lockThemeDefault colour.
        assertEquals(defaultColor, ((ColorDrawable) lockScreen("pin").findViewById(R.id.popUpUnlockPin).getBackground()).getColor());
        preferences.edit().putInt("themeColor", Color.MAGENTA).commit();
        for (Dialog lockScreen : bothLockScreens()) {
            // The two layouts use different root ids, so the id is chosen by the dialog's class.
            View root = lockScreen.findViewById(lockScreen instanceof PinLockDialog ? R.id.popUpUnlockPin : R.id.mainPatternSecurity);
            assertEquals(Color.MAGENTA, ((ColorDrawable) root.getBackground()).getColor());
        }
    }

    @Test
    public void adsShowOnlyOnTheLayoutWithTheAdContainer() {
        for (Dialog lockScreen : bothLockScreens()) {
            ViewGroup ads = lockScreen.findViewById(R.id.nativeAdContainer);
            // Once a dialog is shown, its container holds exactly one ad view, which carries the
            // call-to-action id.
            assertEquals(1, ads.getChildCount());
            assertNotNull(ads.findViewById(R.id.nativeAdCallToAction));
        }
        // A stored ScreenHeight of 480 makes both dialogs use a layout that has no ad container at
        // all.
        app.getSharedPreferences("AppLockScreenHeight", Context.MODE_PRIVATE).edit().putInt("ScreenHeight", 480).commit();
        for (Dialog lockScreen : bothLockScreens()) {
            assertNull(lockScreen.findViewById(R.id.nativeAdContainer));
        }
    }

    private ForgotPasswordActivity openForgotPassword(Intent intent, boolean deviceSecure, int confirmation) {
        // Decides whether the activity gets a confirmation intent or none.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(deviceSecure);
        // setup runs create, start and resume, so onCreate has already launched the confirmation
        // when it applies.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        if (deviceSecure) {
            // Returns the given result for the confirmation screen the activity started. Without a
            // secure lock nothing was started, so this step is skipped.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, confirmation, null);
        }
        return activity;
    }

    private void saveNewPin(Activity activity, String pin) {
        ((TextView) activity.findViewById(R.id.newPin)).setText(pin);
        activity.findViewById(R.id.savePin).performClick();
    }

    @Test
    public void forgotPasswordSetsANewPinOnceTheOwnerIsConfirmed() {
        Dialog pin = lockScreen("pin");
        pin.findViewById(R.id.ttmenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_forgot, 0);
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The dialog belongs to a Service context rather than an Activity, and Android requires
        // NEW_TASK to start an activity from such a context.
        assertTrue((forgot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ForgotPasswordActivity activity = openForgotPassword(forgot, true, Activity.RESULT_OK);
        // Three digits are refused: a toast is shown, the activity stays open and the old secret
        // is kept.
        saveNewPin(activity, "987");
        assertEquals("The PIN must be four digits", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("1235", preferences.getString("password", null));

        saveNewPin(activity, "9876");
        assertTrue(activity.isFinishing());
        // The PIN dialog, already on screen, accepts the new PIN, so it reads the kept secret when
        // it checks the entry.
        tap(pin, R.id.ttnine, R.id.tteight, R.id.ttseven, R.id.ttsix);
        assertEquals(MAIL, AppCheckServices.previousApp);
    }

    @Test
    public void forgotPasswordClosesUnlessTheOwnerIsConfirmed() {
        // Without a secure lock the activity closes straight away; with a cancelled confirmation
        // it closes after the result arrives.
        assertTrue(openForgotPassword(new Intent(), false, 0).isFinishing());
        assertTrue(openForgotPassword(new Intent(), true, Activity.RESULT_CANCELED).isFinishing());
    }
}
