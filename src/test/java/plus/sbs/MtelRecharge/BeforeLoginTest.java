package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.Map;

import plus.sbs.MtelRecharge.stub.StubServer;

public class BeforeLoginTest extends ServerTestBase {

    /** Opens a screen through its link on the login screen. */
    private <T extends android.app.Activity> T openFromLogin(int link, Class<T> screen) throws Exception {
        // The link is clicked on the login screen, which is how a user who is not signed in gets
        // to these screens.
        FakeActivity fake = Robolectric.buildActivity(FakeActivity.class).setup().get();
        fake.findViewById(link).performClick();
        Intent intent = nextStarted(fake);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private RegisterActivity fillRegistration(String email, String phone, String name) throws Exception {
        // Location permissions are granted before the registration screen opens, so opening it
        // does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Picasso gets its context from this content provider. Without it, image loads on the
        // registration screen fail under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        RegisterActivity register = openFromLogin(R.id.tv_register, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_full_name)).setText(name);
        return register;
    }

    @Test
    public void registeringStoresAPendingResellerAndReturnsToTheLogin() throws Exception {
        // opened offline, sent once the connection is back
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline while the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RegisterActivity register = fillRegistration("new.shop", "1812345678", "New Shop");
        // Connectivity is restored before submitting, so the request goes out.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        register.findViewById(R.id.btn_submit).performClick();
        // "new.shop" has no "@", so it is refused on the form and nothing is sent.
        assertEquals("Enter Valid Email", ((EditText) register.findViewById(R.id.et_email)).getError().toString());

        ((EditText) register.findViewById(R.id.et_email)).setText("new@shop.example");
        register.findViewById(R.id.btn_submit).performClick();
        Intent intent = nextStarted(register);
        assertEquals(FakeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Thank you New Shop, your registration is pending approval.", toast());
        Map<String, String> row = server.find("pending_reseller", 0).get(0);
        // The entered number gets the country prefix: "1812345678" becomes "+8801812345678".
        assertEquals("+8801812345678", row.get("mobile"));
        assertEquals("new@shop.example", row.get("email"));
        assertEquals("New Shop", row.get("fullname"));
    }

    @Test
    public void aMobileAlreadyKnownShowsTheServersErrorAndStays() throws Exception {
        RegisterActivity register = fillRegistration("rahim@example.com", "1711000000", "Rahim Traders");
        register.findViewById(R.id.btn_submit).performClick();
        // The refusal is the server's own message, shown once its reply arrives.
        waitForToast("The mobile +8801711000000 is already registered.");
        assertNull(shadowOf(register).getNextStartedActivity());
        // A refused registration leaves no pending row.
        assertEquals(0, server.find("pending_reseller", 0).size());
    }

    @Test
    public void theDistributorSearchListsTheDistributorsOfTheChosenCity() throws Exception {
        // this screen calls the server named by R.string.app_domain, so a stand-in listens on its port for this test
        String domain = RuntimeEnvironment.getApplication().getString(R.string.app_domain);
        // The port is fixed by app_domain, so starting is retried until an earlier run lets go of
        // it.
        StubServer atDomain = startWhenFree(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        try {
            FindDistributorsActivity_Before_Login find = openFromLogin(R.id.tv_find_distributor, FindDistributorsActivity_Before_Login.class);
            Spinner cities = find.findViewById(R.id.spinner_city);
            idleUntil(() -> cities.getAdapter() != null);
            assertEquals(3, cities.getAdapter().getCount());
            assertEquals("Dhaka", cities.getAdapter().getItem(1));
            cities.setSelection(1);
            ((ViewGroup) cities.getParent()).getChildAt(2).performClick();
            RecyclerView list = find.findViewById(R.id.recycler_view_distributor);
            idleUntil(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
            TextView address = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_address);
            assertEquals("Plot 9, Gulshan Avenue, Dhaka\nDhaka Division, Bangladesh", address.getText().toString());

            // a failed search leaves no rows of the last one on the screen
            atDomain.on("getDisDetails", call -> { throw new Exception("down"); });
            ((ViewGroup) cities.getParent()).getChildAt(2).performClick();
            // Waits on laid-out rows, not the adapter count, because the check is that no old row
            // stays visible.
            idleUntil(() -> list.getChildCount() == 0);
            assertEquals(0, list.getChildCount());
        } finally {
            atDomain.stop();
        }
    }

    @Test
    public void aSearchWithoutTheCityListAsksForACity() throws Exception {
        String domain = RuntimeEnvironment.getApplication().getString(R.string.app_domain);
        StubServer atDomain = startWhenFree(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        try {
            // Made to fail before the screen opens, so the city list never loads.
            atDomain.on("getDisCityList", call -> { throw new Exception("down"); });
            FindDistributorsActivity_Before_Login find = openFromLogin(R.id.tv_find_distributor, FindDistributorsActivity_Before_Login.class);
            // The toast from the failed city-list load. Waiting for it means the load has
            // finished.
            idleUntil(() -> toast() != null);
            Spinner cities = find.findViewById(R.id.spinner_city);
            ((ViewGroup) cities.getParent()).getChildAt(2).performClick();
            // Searching with no city list at all is refused on the screen with this message.
            assertEquals("Select a city.", toast());
        } finally {
            atDomain.stop();
        }
    }

    /** Another run of this test may hold the port for a moment. */
    private static StubServer startWhenFree(int port) throws Exception {
        // Retries every 200 ms for up to 30 seconds (about 150 attempts). After that, the last
        // BindException is rethrown.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                return StubServer.start(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
