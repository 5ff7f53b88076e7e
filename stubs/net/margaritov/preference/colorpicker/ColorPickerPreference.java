/*
 * Replacement for the Android-ColorPickerPreference library (net.margaritov.preference.colorpicker),
 * which no registry here serves: only what this app uses. The row keeps its colour as an int under its
 * key; a picked colour comes in through onColorChanged(int), which stores it and tells the change listener.
 * The picker dialog itself is not part of it.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onColorChanged(int color) {
        if (isPersistent()) {
            persistInt(color);
        }
        callChangeListener(color);
    }
}
