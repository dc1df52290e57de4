/*
 * Makes Robolectric toasts carry a view like the device's, a LinearLayout with a TextView holding
 * the message, so app code that styles the toast's view finds one.
 */
package com.talverix.b7buyer.host;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The app targets SDK 28, where Toast.makeText gives a toast whose view is a LinearLayout holding
 * the message TextView (the app styles that view). Robolectric's toast has no view; this gives it
 * the device's shape. Shown toasts are still recorded by ShadowToast.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast comes from ShadowToast's own makeText; the layout is attached before the
        // caller gets it to style or show.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
