package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for AutoLayout's activity (the library is not served): the app's screens extend it for
 * AppCompatActivity; the real one only rescales sizes designed in px, which this one leaves as they
 * are.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
