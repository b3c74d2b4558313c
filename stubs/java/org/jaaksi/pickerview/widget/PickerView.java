/*
 * Stand-in for the picker library's PickerView (org.jaaksi.pickerview), which no registry here
 * serves: only the defaults for a picker's wheel, which the app sets before it builds a picker.
 */
package org.jaaksi.pickerview.widget;

public class PickerView {
    public static int sDefaultVisibleItemCount;
    public static int sDefaultItemSize;
    public static boolean sDefaultIsCirculation;
    public static int sOutTextSize;
    public static int sCenterTextSize;
    public static int sCenterColor;
    public static int sOutColor;
}
