/*
 * Holds a q_2 reference and reacts to a received string: when it is null or has no "1" character,
 * moveTaskToBack(true) is called through host.e; otherwise nothing happens.
 */
package com.fentatro.music;

import android.webkit.ValueCallback;

import androidx.fragment.app.q_2;

public final class TaskToBackCallback implements ValueCallback {
    public final q_2 host;

    public TaskToBackCallback(q_2 host) {
        this.host = host;
    }

    @Override
    public final void onReceiveValue(Object rawValue) {
        String value = (String) rawValue;
        // Если результат не содержит «1» — сворачиваем приложение в фон.
        if (value == null || !value.contains("1")) {
            host.e.moveTaskToBack(true);
        }
    }
}
