package com.cymevo.muds;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the app's screens that take part in the injection graph.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
