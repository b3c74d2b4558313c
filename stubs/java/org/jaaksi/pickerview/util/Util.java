/*
 * Stand-in for the picker library's Util (org.jaaksi.pickerview), which no registry here serves:
 * converts density-independent pixels to pixels.
 */
package org.jaaksi.pickerview.util;

import android.content.Context;

public class Util {
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
