package com.fentatro.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

public class AppStartTest extends BridgeTest {
    @Test
    public void mainActivityRegistersTheFourPlugins() {
        start(new Intent(app, MainActivity.class));
        assertEquals(List.of("MusicLibrary", "NowPlaying", "Speech", "Widgets"),
                List.copyOf(activity.getBridge().getPluginNames()));
    }
}
