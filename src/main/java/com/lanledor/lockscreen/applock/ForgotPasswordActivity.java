/*
 * Lets the owner replace the kept PIN after proving who they are to the system. On first creation
 * onCreate launches the keyguard's confirm-credential screen, and onActivityResult closes the
 * activity unless that screen answers RESULT_OK. The save button is wired in onCreate and calls
 * savePin, which writes to the same "password" key in MyPreferences that AppLockSharedPreference
 * reads.
 */
package com.lanledor.lockscreen.applock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import moe.banana.support.ToastCompat;

/**
 * Sets a new PIN for the lock screens once the device's own screen lock has confirmed the owner,
 * since anyone holding the phone can open this screen from the lock screen.
 */
public class ForgotPasswordActivity extends Activity {

    private static final int CONFIRM_OWNER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        findViewById(R.id.savePin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePin(((EditText) findViewById(R.id.newPin)).getText().toString());
            }
        });

        // Skipped when the activity is recreated, so the confirmation screen is not launched a
        // second time while one is already pending.
        if (savedInstanceState == null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            Intent confirmOwner = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
            // KeyguardManager returns null here when the device has no secure screen lock, so
            // there is no owner check to rely on and the screen closes at once.
            if (confirmOwner == null) {
                ToastCompat.makeText(this, "Set a screen lock on this device to reset the PIN", Toast.LENGTH_LONG).show();
                finish();
            } else {
                startActivityForResult(confirmOwner, CONFIRM_OWNER);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any answer other than RESULT_OK closes the screen, including a cancel or a back press.
        if (requestCode == CONFIRM_OWNER && resultCode != RESULT_OK) {
            finish();
        }
    }

    private void savePin(String pin) {
        // String.matches must match the whole string, so only exactly four ASCII digits pass. For
        // example, "987" and "98765" are refused, while "0000" is accepted.
        if (!pin.matches("[0-9]{4}")) {
            ToastCompat.makeText(this, "The PIN must be four digits", Toast.LENGTH_SHORT).show();
            return;
        }
        // apply writes asynchronously, but readers in this process already see the new value in
        // memory, so finishing right away does not lose it.
        getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("password", pin).apply();
        finish();
    }
}
