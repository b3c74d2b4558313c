/*
 * Declares an AppCompatActivity subclass that adds no fields or behaviour of its own.
 */
package com.fc.a4_8_thursday;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
