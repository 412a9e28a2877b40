// Stand-in for MoPub's SDK, which no registry here serves: it keeps no location settings.
package com.mopub.common;

public class MoPub {

    public enum LocationAwareness {
        TRUNCATED
    }

    /**
     * Ignored; MoPub's keeps the setting.
     */
    public static void setLocationAwareness(LocationAwareness locationAwareness) {
    }

    public static void setLocationPrecision(int precision) {
    }
}
