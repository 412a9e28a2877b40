package com.lanledor.lockscreen.applock;

import android.app.Activity;

public class ForgotPasswordActivity extends Activity {
}
