/*
 * Checks start-up and sign-in: the login screen (FakeActivity) writing the default server URL, the
 * domain screen probing what is typed and storing the free URL, a refused and an accepted login,
 * and the dashboard built from what login stored. Each test runs against the stub server that the
 * base class starts and points KEY_url at.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import plus.sbs.MtelRecharge.stub.StubServer;

public class StartTest extends ServerTestBase {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    @Test
    public void theStartWritesTheServerUrlFromAppDomain() {
        // startServer has already written KEY_url, so it is removed first to see the start write
        // its own from R.string.app_domain.
        prefs().edit().remove("KEY_url").commit();
        Robolectric.buildActivity(FakeActivity.class).setup();
        assertEquals("http://" + RuntimeEnvironment.getApplication().getString(R.string.app_domain) + "/sbs_andro",
                prefs().getString("KEY_url", null));
    }

    @Test
    public void theDomainCheckStoresTheFreeUrlAndOpensTheLogin() throws Exception {
        DomainActivity domain = Robolectric.buildActivity(DomainActivity.class).setup().get();
        domain.findViewById(R.id.btn_domain).performClick();
        // Clicking with the field empty only shows this alert.
        assertEquals("Enter valid domin.", ((TextView) domain.findViewById(R.id.tv_link_alert)).getText().toString());

        // a domain typed without a scheme is checked over TLS: the first byte the server gets opens a handshake
        try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Ten seconds on accept, so a probe that never connects fails the test instead of
            // hanging it.
            tls.setSoTimeout(10_000);
            ((EditText) domain.findViewById(R.id.et_link)).setText("127.0.0.1:" + tls.getLocalPort());
            domain.findViewById(R.id.btn_domain).performClick();
            try (Socket call = tls.accept()) {
                // 0x16 is the type byte of a TLS handshake record; the socket is then closed
                // without an answer, so that probe fails.
                assertEquals(0x16, call.getInputStream().read());
            }
        }

        ((EditText) domain.findViewById(R.id.et_link)).setText("http://127.0.0.1:" + server.port());
        domain.findViewById(R.id.btn_domain).performClick();
        Intent intent = nextStarted(domain);
        assertEquals(FakeActivity.class.getName(), intent.getComponent().getClassName());
        // A probe that the stub answers stores the typed address plus "/sbs_andro_free" and moves
        // on to the login screen.
        assertEquals("http://127.0.0.1:" + server.port() + "/sbs_andro_free", prefs().getString("KEY_url", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        FakeActivity fake = Robolectric.buildActivity(FakeActivity.class).setup().get();
        ((EditText) fake.findViewById(R.id.et_user_name)).setText("reseller");
        ((EditText) fake.findViewById(R.id.et_password)).setText("wrong");
        fake.findViewById(R.id.btn_login).performClick();
        waitForToast("Wrong user name or password.");
        // No Intent was started, so the login screen stayed open.
        assertEquals(null, org.robolectric.Shadows.shadowOf(fake).getNextStartedActivity());
    }

    @Test
    public void theLoginWritesThePrefsAndServicesAndTheDashboardListsThem() throws Exception {
        String userKey = login();
        assertTrue(userKey.length() > 0);
        assertEquals("reseller", prefs().getString("KEY_userName", null));
        // These values come from the stub's seeded reseller account.
        assertEquals(11, prefs().getInt("KEY_id", 0));
        assertEquals("5000.00", prefs().getString("KEY_balance", null));
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        Cursor services = db.getServices();
        // Login stores the server's whole service list and two notices in the local database.
        assertEquals(server.services.size(), services.getCount());
        services.close();
        Cursor notices = db.getNotices();
        assertEquals(2, notices.getCount());
        notices.close();

        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        GridView menu = second.findViewById(R.id.grid_menu);
        // Five menu entries, the last being "Add Balance"; the services are split between two
        // lists, four in one and one in the other.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Add Balance", ((LabelItem) menu.getAdapter().getItem(4)).getLabel());
        RecyclerView services2 = second.findViewById(R.id.recycler_view_services);
        RecyclerView epins = second.findViewById(R.id.recycler_view_epin);
        assertEquals(4, services2.getAdapter().getItemCount());
        assertEquals(1, epins.getAdapter().getItemCount());
    }

    @Test
    public void servicesWithShortNamesShowTheirLettersOnTheDashboard() throws Exception {
        // Two more services with short names; the test only checks that each list binds every
        // position after a forced layout.
        server.services.add(new StubServer.Service("G P", "16", "5", "1"));
        server.services.add(new StubServer.Service("TV", "4096", "3", "0"));
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", login()));
        for (int list : new int[]{R.id.recycler_view_services, R.id.recycler_view_epin}) {
            RecyclerView view = second.findViewById(list);
            view.measure(0, 0);
            view.layout(0, 0, 480, 8000);
            for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
                assertNotNull(view.findViewHolderForAdapterPosition(i));
            }
        }
    }
}
