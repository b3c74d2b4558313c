/*
 * Stand-in for the picker library's BasePicker (org.jaaksi.pickerview), which no registry here
 * serves: holds the defaults that every picker takes when it is shown.
 */
package org.jaaksi.pickerview.picker;

import android.graphics.Color;
import android.graphics.Rect;

public class BasePicker {
    public static Rect sDefaultPaddingRect = new Rect();
    public static int sDefaultPickerBackgroundColor = Color.WHITE;
}
