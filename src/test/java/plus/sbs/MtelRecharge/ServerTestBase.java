package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import plus.sbs.MtelRecharge.stub.StubServer;

/** Starts the stand-in server on a free port and points the app at it (KEY_url), as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, so tests never clash on a fixed one.
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("KEY_url", server.url()).commit();
        // the device's id, which a real device has and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, giving Volley's threads real time. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // After 10 s the loop just stops; the caller's following assert is what fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock on 10 ms, and the sleep gives Volley's background
            // threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A last idle runs whatever was posted in the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, once it has started one. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek only waits; get removes the intent, so a second call gives the next one started.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(toast()));
        // Asserting again makes a timeout fail with both texts shown.
        assertEquals(text, toast());
    }

    /** Logs in through the login screen as the seeded reseller; returns the userKey it hands to SecondActivity. */
    protected String login() throws InterruptedException {
        FakeActivity fake = Robolectric.buildActivity(FakeActivity.class).setup().get();
        ((EditText) fake.findViewById(R.id.et_user_name)).setText("reseller");
        ((EditText) fake.findViewById(R.id.et_password)).setText("secret1");
        fake.findViewById(R.id.btn_login).performClick();
        Intent intent = nextStarted(fake);
        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("KEY_userKey");
    }

    /** Starts a logged-in screen with the userKey, as SecondActivity and HomeMenu start them. */
    protected <T extends Activity> T open(Class<T> screen, Intent extras) {
        // setClass makes the caller's intent name the screen, so callers pass only extras.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
