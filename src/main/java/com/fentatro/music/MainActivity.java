package com.fentatro.music;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.q_2;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;

import java.lang.ref.WeakReference;

/** Старт приложения: веб-слой в WebView моста и четыре нативных плагина. */
public class MainActivity extends BridgeActivity {

    /** The web layer's back hook: true when it handled the press itself. */
    static final String BACK_HOOK = "(window.handleBack && window.handleBack()) ? 1 : 0";

    private static WeakReference<MainActivity> live = new WeakReference<>(null);
    private static String pendingAction;

    /** The running activity, or null when there is none. */
    public static MainActivity get() {
        return live.get();
    }

    /** The widget_action that started the activity; given once, then null. */
    public static synchronized String takePendingAction() {
        String action = pendingAction;
        pendingAction = null;
        return action;
    }

    private static synchronized void keepAction(Intent intent) {
        String action = intent == null ? null : intent.getStringExtra("widget_action");
        if (action != null) pendingAction = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(MusicLibraryPlugin.class);
        registerPlugin(NowPlayingPlugin.class);
        registerPlugin(SpeechPlugin.class);
        registerPlugin(WidgetsPlugin.class);
        super.onCreate(savedInstanceState);
        keepAction(getIntent());
        live = new WeakReference<>(this);
    }

    @Override
    public void onDestroy() {
        if (live.get() == this) live = new WeakReference<>(null);
        super.onDestroy();
    }

    /** Hands a widget or notification button to the web layer as a window event. */
    public void dispatchWidgetAction(String action) {
        getBridge().triggerWindowJSEvent("widgetAction", new JSObject().put("action", action).toString());
    }

    /** The web layer decides first; when it does not handle back, the task moves to the back. */
    @Override
    public void onBackPressed() {
        getBridge().getWebView().evaluateJavascript(BACK_HOOK, new TaskToBackCallback(new q_2(this)));
    }
}
