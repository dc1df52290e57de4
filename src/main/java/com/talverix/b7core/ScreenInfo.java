package com.talverix.b7core;

/**
 * Screen size in pixels: the width, as AppConfig reads it.
 */
public class ScreenInfo {
    public static int getScreenSize() {
        return AppConfig.getScreenWidth();
    }
}
