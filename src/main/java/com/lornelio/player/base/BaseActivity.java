package com.lornelio.player.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens. Subclasses use the AppCompat features directly
 * (getSupportFragmentManager, the v7 AlertDialog).
 */
public class BaseActivity extends AppCompatActivity {
}
