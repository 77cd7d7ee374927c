/*
 * Routes a widget button press, carried as the "action" extra set by PlayerWidgets.actionPI, to
 * the instance MainActivity.get returns, or launches MainActivity with the action as the
 * "widget_action" extra.
 */
package com.fentatro.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Принимает тапы по кнопкам виджета (play/pause, next, prev) и передаёт
 * их в MainActivity. Если MainActivity сейчас нет — стартуем её с
 * intent-extra widget_action.
 */
public class WidgetActionReceiver extends BroadcastReceiver {
    private static final String TAG = "WidgetActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getStringExtra("action");
        // Broadcasts without the extra are ignored.
        if (action == null) return;

        MainActivity act = MainActivity.get();
        if (act != null) {
            act.dispatchWidgetAction(action);
            return;
        }
        Intent i = new Intent(context, MainActivity.class);
        // These flags reuse an existing activity at the top of its task instead of stacking a new
        // one; a failed start is only logged, so that press is lost.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("widget_action", action);
        try {
            context.startActivity(i);
        } catch (RuntimeException ex) {
            Log.e(TAG, "Unable to open app for widget action", ex);
        }
    }
}
