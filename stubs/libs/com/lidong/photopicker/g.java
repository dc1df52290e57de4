// Stand-in for lidong's PhotoPicker (com.lidong.photopicker, not on Maven Central), under the name
// the app calls it by: how many images the picker lets the user choose.
package com.lidong.photopicker;

public enum g {
    MULTI
}
