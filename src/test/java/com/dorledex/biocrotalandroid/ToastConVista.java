package com.dorledex.biocrotalandroid;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * For every test (robolectric.properties): as on a device with this app's targetSdkVersion 29, a text toast
 * has its view, which BioCrotalActivityBase.showToast uses. Robolectric's ShadowToast makes none.
 */
@Implements(Toast.class)
public class ToastConVista extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView vista = new TextView(context);
        vista.setId(android.R.id.message);
        toast.setView(vista);
        return toast;
    }
}
