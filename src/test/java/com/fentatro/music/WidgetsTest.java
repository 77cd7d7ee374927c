/*
 * Tests the widget plugin and the home-screen widget providers against Robolectric's shadow widget
 * manager. That manager places widgets of each size and returns their inflated views. Tests either
 * drive plugin calls through the BridgeTest helpers or write WidgetStore prefs directly. They then
 * read back the widgets' text, visibility, progress and bitmap widths, and the intents and
 * JavaScript that widget buttons produce.
 */
package com.fentatro.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

public class WidgetsTest extends BridgeTest {
    /**
     * createWidget places a widget and returns its id. getViewFor returns that widget's current
     * view, so it also shows redraws made after placement.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * The view reflects whatever WidgetStore holds when the widget is placed, so store must run
     * first for its values to appear.
     */
    private View placed(Class<? extends BasePlayerWidget> kls, int layout) {
        return widgets.getViewFor(widgets.createWidget(kls, layout));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawn bitmap's width tells the cover sizes apart: 400 for the widget cover, 200 for the
     * raw stored bitmap.
     */
    private static int imageWidth(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private void store(String title) {
        // Positions are in milliseconds: 30000 and 180000 match the 30 and 180 seconds the update
        // test sends, so both tests expect "0:30 / 3:00".
        WidgetStore.prefs(app).edit().putString("title", title).putString("artist", "Band")
                .putLong("pos", 30_000).putLong("dur", 180_000).apply();
    }

    @Test
    public void updateRedrawsPlacedWidgetsWithStateAndCover() throws Exception {
        int id = widgets.createWidget(PlayerWidgetMedium.class, R.layout.widget_player_medium);
        JSObject options = new JSObject().put("title", "Song").put("artist", "Band").put("playing", true)
                .put("accent", "#FF0000").put("position", 30).put("duration", 180)
                .put("artwork", pngDataUrl(300, 200));
        resolved(call("Widgets", "update", options));

        for (String name : new String[] {"np_art.png", "np_art_round.png", "np_art_bg.png"}) {
            assertTrue(name, new File(app.getFilesDir(), name).length() > 0);
        }
        Bitmap cover = BitmapFactory.decodeFile(new File(app.getFilesDir(), "np_art.png").getPath());
        // The 300x200 artwork is stored as a 512x512 square.
        assertEquals(512, cover.getWidth());
        assertEquals(512, cover.getHeight());
        View view = widgets.getViewFor(id);
        assertEquals("Song", text(view, R.id.w_title));
        assertEquals("Band", text(view, R.id.w_artist));
        assertEquals("0:30 / 3:00", text(view, R.id.w_time));
        // 30 of 180 seconds is one sixth, and 166 is one sixth of 1000 truncated.
        assertEquals(166, ((ProgressBar) view.findViewById(R.id.w_prog)).getProgress());
        // The widget shows its cover 400 wide here from a 512 file, and also from a 200 file in
        // the size test.
        assertEquals(400, imageWidth(view, R.id.w_cover));
    }

    @Test
    public void clearShowsTheEmptyState() throws Exception {
        // Seeding a title first means the empty state can only come from the clear call.
        store("Song");
        int id = widgets.createWidget(PlayerWidgetLarge.class, R.layout.widget_player_large);
        resolved(call("Widgets", "clear", new JSObject()));
        View view = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.w_empty).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.w_content).getVisibility());
    }

    @Test
    public void pendingActionIsTheLaunchActionOnce() throws Exception {
        start(new Intent(app, MainActivity.class).putExtra("widget_action", "next"));
        assertEquals("next", resolved(call("Widgets", "pendingAction", new JSObject())).getString("action"));
        // The launch action is handed out once; the second call finds it consumed and gets a null
        // action.
        assertTrue(resolved(call("Widgets", "pendingAction", new JSObject())).isNull("action"));
    }

    @Test
    public void requestPinAsksTheLauncherForTheSize() throws Exception {
        // With pin support on, one small widget is placed. With it off, the same call is rejected
        // with "unsupported".
        widgets.setRequestPinAppWidgetSupported(true);
        resolved(call("Widgets", "requestPin", new JSObject().put("size", "small")));
        assertEquals(1, AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, PlayerWidgetSmall.class)).length);

        widgets.setRequestPinAppWidgetSupported(false);
        assertEquals("unsupported", rejection(call("Widgets", "requestPin", new JSObject())));
    }

    @Test
    public void eachSizeBuildsFromTheStoredState() {
        store("Song");
        Bitmap cover = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        WidgetStore.saveBitmap(app, cover, "np_art.png");

        View large = placed(PlayerWidgetLarge.class, R.layout.widget_player_large);
        assertEquals("Song", text(large, R.id.w_title));
        assertEquals(400, imageWidth(large, R.id.w_cover));
        assertEquals("Song", text(placed(PlayerWidgetMedium.class, R.layout.widget_player_medium), R.id.w_title));

        View small = placed(PlayerWidgetSmall.class, R.layout.widget_player_small);
        assertEquals("0:30 / 3:00", text(small, R.id.w_time));
        // The small size draws the raw 200-wide cover as a background under a scrim and hides the
        // prev and next buttons.
        assertEquals(200, imageWidth(small, R.id.w_bg));
        assertEquals(View.VISIBLE, small.findViewById(R.id.w_scrim).getVisibility());
        assertEquals(View.GONE, small.findViewById(R.id.w_prev).getVisibility());
        assertEquals(View.GONE, small.findViewById(R.id.w_next).getVisibility());
    }

    @Test
    public void widgetButtonsReachTheAppOrStartIt() {
        start(new Intent(app, MainActivity.class));
        WidgetActionReceiver receiver = new WidgetActionReceiver();
        receiver.onReceive(app, new Intent().putExtra("action", "toggle"));
        // Bridge posts the script with runOnUiThread, so the main looper must run before the
        // WebView has evaluated it.
        shadowOf(Looper.getMainLooper()).idle();
        // This matches Bridge's event script: the quoted event name, then the action JSON merged
        // onto the event.
        assertTrue(shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript()
                .contains("new CustomEvent(\"widgetAction\"), {\"action\":\"toggle\"})"));

        closeApp();
        // Clearing first means the checks below see only activities started by the receiver.
        shadowOf(app).clearNextStartedActivities();
        // With no action extra, the receiver starts nothing. With an action, it starts
        // MainActivity and carries the action as widget_action.
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
        receiver.onReceive(app, new Intent().putExtra("action", "prev"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("prev", started.getStringExtra("widget_action"));
    }
}
