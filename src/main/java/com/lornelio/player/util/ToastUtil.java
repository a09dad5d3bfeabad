package com.lornelio.player.util;

import android.widget.Toast;

import com.lornelio.player.App;

/**
 * Toasts on the application context. Call from the main thread.
 */
public class ToastUtil {

    /**
     * 短时间提示
     */
    public static void showToastText(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间提示
     */
    public static void showLongToastText(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
