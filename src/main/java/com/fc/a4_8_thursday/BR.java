/*
 * Holds a single data binding id constant, _all, set to zero.
 */
package com.fc.a4_8_thursday;

public class BR {
    public static final int _all = 0;
}
