package com.lanledor.lockscreen.applock.services;

public class AppCheckServices {

    // The app the user has just unlocked, set by the lock screens.
    public static String previousApp;
}
