/*
 * Stand-in for the picker library's DefaultCenterDecoration (org.jaaksi.pickerview), which no
 * registry here serves: only the defaults for the lines around a picker's center item.
 */
package org.jaaksi.pickerview.widget;

import android.graphics.Rect;

public class DefaultCenterDecoration {
    public static int sDefaultLineWidth;
    public static int sDefaultLineColor;
    public static Rect sDefaultMarginRect;
}
