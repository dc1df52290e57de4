package com.talverix.b7core;

/**
 * The core library's utilities under their other name.
 */
public class AppUtils extends StringUtils {
}
