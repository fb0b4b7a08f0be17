package plus.sbs.MtelRecharge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plus.sbs.MtelRecharge.stub.StubServer;

/**
 * Starts the app as its users would here (README): the stand-in server on app_domain's port, then the launcher
 * activity under Robolectric, printing what the first screen shows. Not run by `mvn test`; run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // app_domain is read as "host:port". The port is everything after the first colon, so
        // "host:8080" gives 8080.
        String domain = RuntimeEnvironment.getApplication().getString(R.string.app_domain);
        // A value with no colon is parsed whole, and one with a scheme before the host puts
        // "//host:port" into parseInt. Either way it throws NumberFormatException.
        StubServer server = StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher is taken from the manifest's launch intent, so whichever activity the
            // manifest marks is the one that runs.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + launcher.getSimpleName() + " (server " + server.url() + ")");
            print(activity.getWindow().getDecorView());
        } finally {
            // Stopped in finally, so the port is released even when the activity fails to start.
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Walks the whole view tree depth first, so text views are printed in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
