// Stand-in for Capacitor's Bridge. The real one runs the web layer in a WebView and carries its
// calls to the native plugins; the web layer is not part of this project, so this one carries
// calls made in Java: by plugin name and method name, with permission and activity results
// handed back to the named plugin callbacks.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Bridge {
    private record Pending(Plugin plugin, PluginCall call, String callbackName) {}

    private final Activity activity;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextRequestCode = new AtomicInteger(1);

    Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        this.webView = webView;
        for (Class<? extends Plugin> cls : pluginClasses) {
            try {
                Plugin plugin = cls.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + cls.getName(), e);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The @CapacitorPlugin names of the registered plugins, in the order they were registered. */
    public Set<String> getPluginNames() {
        return Collections.unmodifiableSet(plugins.keySet());
    }

    /** Runs the plugin's @PluginMethod of that name; an unknown one rejects the call. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin == null ? null : find(plugin, methodName);
        if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
            call.reject("Not implemented: " + pluginName + "." + methodName);
            return;
        }
        invoke(plugin, method, call);
    }

    /** Fires a window event in the WebView, with the keys of data (JSON) set on the event. */
    public void triggerWindowJSEvent(String eventName, String data) {
        String js = "window.dispatchEvent(Object.assign(new CustomEvent("
                + JSONObject.quote(eventName) + "), " + data + "))";
        activity.runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    void requestPermissions(Plugin plugin, String[] permissions, PluginCall call, String callbackName) {
        int code = nextRequestCode.getAndIncrement();
        pending.put(code, new Pending(plugin, call, callbackName));
        activity.requestPermissions(permissions, code);
    }

    /** A failure to start is thrown to the plugin, and nothing waits for a result. */
    void startActivityForResult(Plugin plugin, Intent intent, PluginCall call, String callbackName) {
        int code = nextRequestCode.getAndIncrement();
        activity.startActivityForResult(intent, code);
        pending.put(code, new Pending(plugin, call, callbackName));
    }

    void onRequestPermissionsResult(int requestCode) {
        Pending p = pending.remove(requestCode);
        if (p != null) invoke(p.plugin, find(p.plugin, p.callbackName), p.call);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pending p = pending.remove(requestCode);
        if (p != null) {
            invoke(p.plugin, find(p.plugin, p.callbackName), p.call, new ActivityResult(resultCode, data));
        }
    }

    /** The plugin's method of that name, private ones included. */
    private static Method find(Plugin plugin, String name) {
        for (Class<?> c = plugin.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) return m;
            }
        }
        return null;
    }

    private static void invoke(Plugin plugin, Method method, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(plugin, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
