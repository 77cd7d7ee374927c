// Stand-in for Capacitor's PluginCall: one call from the web layer, with its options and its answer.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;

public class PluginCall {
    private final JSObject data;
    private final CompletableFuture<JSObject> outcome = new CompletableFuture<>();

    /** data holds the options as the web layer sends them. */
    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** Completes once: with the resolved data, or exceptionally with the rejection's message. */
    public CompletableFuture<JSObject> outcome() {
        return outcome;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object v = data.opt(name);
        return v instanceof String ? (String) v : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object v = data.opt(name);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    public Double getDouble(String name, Double defaultValue) {
        Object v = data.opt(name);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object v = data.opt(name);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        outcome.complete(result);
    }

    public void reject(String message) {
        outcome.completeExceptionally(new Exception(message));
    }
}
