/*
 * Capacitor plugin "Speech": listen opens the system recognizer for free-form Russian speech with
 * one result, and speechResult settles the same call with {text} or a rejection.
 */
package com.fentatro.music;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;

@CapacitorPlugin(name = "Speech")
public class SpeechPlugin extends Plugin {

    @PluginMethod
    public void listen(PluginCall call) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говорите...");

        try {
            // The name must match the @ActivityCallback method so Capacitor routes the result to
            // speechResult.
            startActivityForResult(call, intent, "speechResult");
        } catch (Throwable t) {
            call.reject("Не удалось запустить распознавание: " + t.getMessage());
        }
    }

    @ActivityCallback
    public void speechResult(PluginCall call, ActivityResult result) {
        if (call == null) return;
        String text = "";
        // RESULT_OK with data resolves, with "" text when the list is empty; a cancel, any other
        // code or missing data rejects with "cancelled".
        if (result != null && result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> results = result.getData().getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) text = results.get(0);
        } else {
            call.reject("cancelled");
            return;
        }
        JSObject res = new JSObject();
        res.put("text", text);
        call.resolve(res);
    }
}
