/*
 * Drives the request screens against the stub server as a user would: service() taps a dashboard
 * service, pick() taps a cell in each step's grid and send() fills and submits the last step. The
 * tests then check the toast, the reseller's balance in the stub, the stored transaction rows and
 * the newest history entry. Each next screen is built from the Intent the previous one fired, so
 * the extras pass along exactly as the app sets them. The last test points the app at a server
 * that refuses every call, to count how often a recharge reaches it.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestsTest extends ServerTestBase {

    private String userKey;

    @Before
    public void signIn() throws Exception {
        userKey = login();
        // room on the phone, so the screens fetch their icons (icon_url's fixed port: the fetch fails and its error path runs)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /** Taps the dashboard's service with this id and opens the screen it starts. */
    private Activity service(int serviceId) throws Exception {
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        // The dashboard gives each service's view the service id as its view id; the wait covers
        // the time until that view exists.
        idleUntil(() -> second.findViewById(serviceId) != null);
        second.findViewById(serviceId).performClick();
        return next(second);
    }

    private Activity next(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        // The started Intent already names its class, so the activity is built from that name, and
        // setup() runs it up to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Taps a cell of a screen's grid once the server's list is in it, and opens the screen it starts. */
    private Activity pick(Activity screen, int gridId, int position) throws Exception {
        RecyclerView grid = screen.findViewById(gridId);
        // findViewByPosition stays null until the adapter holds the server's list and that cell is
        // laid out.
        idleUntil(() -> grid.getLayoutManager().findViewByPosition(position) != null);
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the grid, as dispatchTouchEvent expects, so a down
        // and an up at the cell's centre with the same time make one tap there.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return next(screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the last step's fields (those it has) and sends. */
    private static void send(Activity screen, String number, String amount, String pin) {
        // Screens without input_number, such as the card step, ignore number, which is why the
        // card test passes null.
        if (screen.findViewById(R.id.input_number) != null) {
            ((EditText) screen.findViewById(R.id.input_number)).setText(number);
        }
        ((EditText) screen.findViewById(R.id.input_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.input_pin)).setText(pin);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private List<Map<String, String>> trx() {
        // The stub's trx rows owned by 11, the account that login() signs in as.
        return server.find("trx", 11);
    }

    /** Opens a history from a screen's Reports tab (HomeMenu: 0 History, 2 Prepaid) and reads a view of its newest row. */
    private String newestInHistory(Activity screen, int entry, int listId, int viewId) throws Exception {
        ((GridView) screen.findViewById(R.id.gridView_history)).performItemClick(null, entry, 0);
        RecyclerView list = next(screen).findViewById(listId);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list on a 480 by 8000 area binds its top rows, so position
        // 0 has a view holder to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void aRechargeRunsThroughTheThreeScreensAndLowersTheBalance() throws Exception {
        // Flexiload (64), then the first country and the second operator, which the stub lists as
        // India and Jio.
        Activity fl3 = pick(pick(service(64), R.id.recycler_view_country, 0), R.id.recycler_view_operator, 1);
        assertEquals("India > Jio", text(fl3, R.id.tv_operator));
        send(fl3, "919800000001", "50", "1234");
        assertEquals(SecondActivity.class.getName(), nextStarted(fl3).getComponent().getClassName());
        assertEquals("Request of 50 to 919800000001 received.", toast());
        // The reseller starts at 5000, so the 50 sent leaves 4950.
        assertEquals(4950, server.account("reseller").balance, 0.001);
        assertEquals("919800000001", newestInHistory(fl3, 0, R.id.recycler_view_history, R.id.tv_receiver));
    }

    @Test
    public void aWrongPinOrAnAmountOverTheBalanceIsRefused() throws Exception {
        // Starts the last step directly, with the extras the operator step would pass.
        Activity fl3 = open(NewRequestFlActivity3.class, new Intent().putExtra("KEY_userKey", userKey)
                .putExtra("KEY_serviceId", 64).putExtra("KEY_serviceName", "Flexiload").putExtra("KEY_countryId", "977")
                .putExtra("KEY_countryName", "Nepal").putExtra("KEY_operatorCode", "303").putExtra("KEY_operatorName", "Ncell"));
        // Counted before sending, so the last check shows that neither refusal added a row.
        int stored = trx().size();
        send(fl3, "9779800000001", "50", "9999");
        waitForToast("Wrong PIN.");
        // 5001 is just over the 5000 balance.
        send(fl3, "9779800000001", "5001", "1234");
        waitForToast("Insufficient balance.");
        assertEquals(5000, server.account("reseller").balance, 0.001);
        assertEquals(stored, trx().size());
    }

    @Test
    public void aCardBoughtShowsItsPinAndIsInTheCardHistory() throws Exception {
        Activity card2 = pick(service(256), R.id.recycler_view_card_country, 0);
        assertEquals("Bangladesh > Choose Operator:", text(card2, R.id.tv_operator));
        Activity card3 = pick(card2, R.id.recycler_view_card_operator, 1);
        send(card3, null, "100", "1234");
        idleUntil(() -> text(card3, R.id.tv_card).length() > 0);
        Map<String, String> card = trx().get(0);
        // The serial and PIN shown come from the row the stub stored, on two lines.
        assertEquals("Serial: " + card.get("serial") + "\nPIN: " + card.get("pin"), text(card3, R.id.tv_card));
        assertEquals("Robi", card.get("oname"));
        // 100 off the 5000 start.
        assertEquals(4900, server.account("reseller").balance, 0.001);
        assertEquals(card.get("pin"), newestInHistory(card3, 2, R.id.recycler_view_card_history, R.id.tv_pin));
    }

    @Test
    public void aPackageRunsThroughBothScreensIntoTheHistory() throws Exception {
        // Service 128 has two screens only: the operator grid, where position 1 is Banglalink,
        // then the send step.
        Activity pack11 = pick(service(128), R.id.recycler_view_operator_pack, 1);
        assertEquals("Banglalink", text(pack11, R.id.tv_operator));
        send(pack11, "01911000000", "30", "1234");
        assertEquals(SecondActivity.class.getName(), nextStarted(pack11).getComponent().getClassName());
        // Package rows are stored under cat "6", while ReportsTest seeds its rows under "5".
        assertEquals("6", trx().get(0).get("cat"));
        assertEquals("01911000000", newestInHistory(pack11, 0, R.id.recycler_view_history, R.id.tv_receiver));
    }

    @Test
    public void aRechargeIsSentToTheServerOnlyOnce() throws Exception {
        // Volley sends a request again when its retry policy allows, after a time-out (a server slower than the 120 s)
        // or a 401/403 refusal: a server that refuses at once takes the same path without the wait
        AtomicInteger calls = new AtomicInteger();
        // Port 0 takes a free port; every path answers 403 with the 7-byte body "refused", but
        // only paths ending in /request are counted, so other calls the screen makes leave the
        // count alone.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/request")) {
                calls.incrementAndGet();
            }
            ex.sendResponseHeaders(403, 7);
            ex.getResponseBody().write("refused".getBytes());
            ex.close();
        });
        refusing.start();
        try {
            // The app reads its server address from KEY_url, so rewriting it sends this screen's
            // calls to the refusing server; the login in signIn already ran against the stub.
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                    .putString("KEY_url", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/sbs_andro").commit();
            Activity fl3 = open(NewRequestFlActivity3.class, new Intent().putExtra("KEY_userKey", userKey)
                    .putExtra("KEY_serviceId", 64).putExtra("KEY_serviceName", "Flexiload").putExtra("KEY_countryId", "977")
                    .putExtra("KEY_countryName", "Nepal").putExtra("KEY_operatorCode", "303").putExtra("KEY_operatorName", "Ncell"));
            send(fl3, "9779800000001", "50", "1234");
            // Volley reports a 403 as AuthFailureError and the screen toasts its text; a count of
            // 1 means the request was not sent again.
            waitForToast("com.android.volley.AuthFailureError");
            assertEquals(1, calls.get());
        } finally {
            // stop(0) in finally frees the port even when an assertion fails.
            refusing.stop(0);
        }
    }
}
