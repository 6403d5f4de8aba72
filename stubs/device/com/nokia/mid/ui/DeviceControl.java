/*
 * Device stand-in: Nokia's com.nokia.mid.ui.DeviceControl, which no registry serves.
 * Only what the app calls; it keeps the last backlight level set, nothing more.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    private static int lightLevel = 0;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
