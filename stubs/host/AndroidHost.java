// Stand-in for the Android host (a device or an emulator), which this machine lacks: it starts
// MainActivity under Robolectric and prints what the activity shows.
// Run: mvn -q -B test-compile exec:exec [-Dwidget.action=next]
package host;

import android.content.Intent;
import android.view.ViewGroup;

import com.fentatro.music.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public final class AndroidHost {

    /** args[0], when given and not empty, is the widget_action of the launch intent. */
    public static void main(String[] args) {
        System.setProperty("host.widget_action", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            String action = System.getProperty("host.widget_action", "");
            if (!action.isEmpty()) intent.putExtra("widget_action", action);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            System.out.println("MainActivity shows: " + content.getChildAt(0).getClass().getSimpleName());
            System.out.println("Plugins on the bridge: " + String.join(", ", activity.getBridge().getPluginNames()));
            System.out.println("Pending widget action: " + MainActivity.takePendingAction());
        }
    }
}
