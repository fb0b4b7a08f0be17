/*
 * Drives the history screens (flexi, SMS, card, balance card, bill, received and reseller payment)
 * against the server kept by ServerTestBase. It checks what their lists show, that they page 20
 * rows at a time, that filter dialogs start a new filtered screen, and that a failed page is asked
 * for again. Helpers open a screen, wait until a RecyclerView holds an exact row count, and read a
 * text field from a laid-out row. `trx` counts server "trx" rows by category, so expected totals
 * come from the same data the screens fetch. Several tests swap a server endpoint through
 * `server.on` and restore the saved handler, read by reflection, before the next step.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import plus.sbs.MtelRecharge.stub.HistoryEndpoints;
import plus.sbs.MtelRecharge.stub.StubServer;

public class HistoriesTest extends ServerTestBase {

    /**
     * Login key, kept so every later signedIn call in the same test reuses it instead of logging
     * in again.
     */
    private String userKey;

    /**
     * Logs in only on the first call. Each call still builds a new Intent, so extras one step adds
     * never reach the intent of another step.
     */
    private Intent signedIn() throws InterruptedException {
        if (userKey == null) {
            userKey = login();
        }
        return new Intent().putExtra("KEY_userKey", userKey);
    }

    /**
     * Waits until the adapter reports exactly `rows` items, then asserts the count. The latest
     * toast is the failure message, so an error the screen showed appears in the report. The view
     * is returned for reading its rows.
     */
    private static RecyclerView list(Activity screen, int id, int rows) throws InterruptedException {
        RecyclerView view = screen.findViewById(id);
        idleUntil(() -> view.getAdapter().getItemCount() == rows);
        assertEquals(toast(), rows, view.getAdapter().getItemCount());
        return view;
    }

    private static String text(RecyclerView view, int position, int id) {
        // RecyclerView creates holders only during a layout pass. The tall 480 by 8000 box lets
        // rows far down, such as position 20, get a holder without scrolling; without it
        // findViewHolderForAdapterPosition would return null.
        view.measure(0, 0);
        view.layout(0, 0, 480, 8000);
        return ((TextView) view.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Counts the rows of server.find("trx", 11) whose "cat" equals `cat` and that also pass
     * `also`, for example trx("5", r -> true) for every category 5 row.
     */
    private long trx(String cat, Predicate<Map<String, String>> also) {
        return server.find("trx", 11).stream().filter(r -> r.get("cat").equals(cat) && also.test(r)).count();
    }

    @Test
    public void theRechargeHistoryListsTwentyAtATimeNewestFirstAndPages() throws Exception {
        // The dashboard's first grid item opens the flexi history with an empty service, which the
        // test expects to mean no service filter.
        SecondActivity second = open(SecondActivity.class, signedIn());
        ((GridView) second.findViewById(R.id.grid_menu)).performItemClick(null, 0, 0);
        Intent history = shadowOf(second).getNextStartedActivity();
        assertEquals("", history.getStringExtra("KEY_service"));
        HistoryFlexiActivity screen = open(HistoryFlexiActivity.class, history);
        RecyclerView view = list(screen, R.id.recycler_view_history, 20);
        // The first category 5 or 6 row from find must be the list's first row, so the test relies
        // on find giving rows in the order the screen shows them.
        Map<String, String> newest = server.find("trx", 11).stream().filter(r -> r.get("cat").matches("[56]")).findFirst().get();
        assertEquals(newest.get("receiver"), text(view, 0, R.id.tv_receiver));
        assertEquals("Complete", text(view, 0, R.id.tv_status));

        // Scrolling to the last of the first 20 rows asks for the next page. The expected count is
        // every category 5 and 6 row, so that page must bring in all the rest.
        view.scrollToPosition(19);
        long all = trx("5", r -> true) + trx("6", r -> true);
        list(screen, R.id.recycler_view_history, (int) all);
    }

    @Test
    public void theFlexiFiltersNarrowTheListByNumberServiceAndDate() throws Exception {
        // Empty number, date and service extras leave every filter unset.
        HistoryFlexiActivity screen = open(HistoryFlexiActivity.class, signedIn().putExtra("KEY_number", "")
                .putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", ""));
        RecyclerView all = list(screen, R.id.recycler_view_history, 20);

        // a cancelled date filter leaves the list unfiltered for the next refresh
        screen.findViewById(R.id.fab_by_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dialog's dismissal before the refresh below.
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the newest row with a new receiver is added. The refresh must put it at the
        // top, which shows the refresh ran without the cancelled date filter.
        Map<String, String> copy = new LinkedHashMap<>(server.find("trx", 11).get(0));
        copy.put("receiver", "01999000111");
        server.rows.add(copy);
        screen.onRefresh();
        idleUntil(() -> "01999000111".equals(text(all, 0, R.id.tv_receiver)));
        assertTrue(all.getAdapter().getItemCount() >= 20);

        // Two digits are refused with an error on the field and the dialog stays open. Four digits
        // then start a new screen carrying the number.
        screen.findViewById(R.id.fab_by_number).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_number)).setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Minimum 3 digit", ((EditText) dialog.findViewById(R.id.et_number)).getError().toString());
        ((EditText) dialog.findViewById(R.id.et_number)).setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The filtered screen is not opened by Robolectric itself: the test takes its intent and
        // opens it.
        Intent byNumber = nextStarted(screen);
        assertEquals("9999", byNumber.getStringExtra("KEY_number"));
        HistoryFlexiActivity numbered = open(HistoryFlexiActivity.class, byNumber);
        RecyclerView view = list(numbered, R.id.recycler_view_history, 1);
        // Exactly one row matches "9999", and its receiver is 01711009999.
        assertEquals("01711009999", text(view, 0, R.id.tv_receiver));

        screen.findViewById(R.id.fab_by_service).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinnerService);
        // The service spinner fills after an asynchronous load, so the test waits for three
        // entries. Index 2 gives service "128", whose list must hold every category 6 row.
        idleUntil(() -> spinner.getCount() == 3);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent byService = nextStarted(screen);
        assertEquals("128", byService.getStringExtra("KEY_service"));
        list(open(HistoryFlexiActivity.class, byService), R.id.recycler_view_history, (int) trx("6", r -> true));

        // The day is the first 10 characters of the time of the eleventh category 5 row, so it is
        // a day known to have data. The same day is used as both from and to.
        String day = server.find("trx", 11).stream().filter(r -> r.get("cat").equals("5")).skip(10).findFirst().get()
                .get("time").substring(0, 10);
        screen.findViewById(R.id.fab_by_date).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_from_date)).setText(day);
        ((EditText) dialog.findViewById(R.id.et_to_date)).setText(day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent byDate = nextStarted(screen);
        // The date-filtered flexi list covers categories 5 and 6, so both counts for that day are
        // added.
        long thatDay = trx("5", r -> r.get("time").startsWith(day)) + trx("6", r -> r.get("time").startsWith(day));
        list(open(HistoryFlexiActivity.class, byDate), R.id.recycler_view_history, (int) thatDay);
    }

    @Test
    public void theSmsCardAndBalanceCardHistoriesListTheirRowsAndRefresh() throws Exception {
        // Three SMS rows are seeded; the newest receiver comes first.
        HistorySMSActivity sms = open(HistorySMSActivity.class, signedIn());
        RecyclerView view = list(sms, R.id.recycler_view_sms_history, 3);
        assertEquals("01511223344", text(view, 0, R.id.tv_receiver));
        // Adds a new Bulk SMS row for the reseller. After the refresh it must be first, with four
        // rows in all and the status "Pending".
        HistoryEndpoints.trx(server, server.account("reseller"), "1", "32", "Bulk SMS", 1, 0, 0.5, 0, StubServer.now(),
                "sender", "11", "sender_name", "Rahim Traders", "sender_id", "MTEL", "receiver", "01999888777",
                "sms", "Hello", "send_time", StubServer.now());
        sms.onRefresh();
        list(sms, R.id.recycler_view_sms_history, 4);
        assertEquals("01999888777", text(view, 0, R.id.tv_receiver));
        assertEquals("Pending", text(view, 0, R.id.tv_status));

        // The card history shows three rows with the newest PIN first. The balance card history
        // shows two rows with the newest serial first.
        view = list(open(HistoryCardActivity.class, signedIn()), R.id.recycler_view_card_history, 3);
        assertEquals("55512340", text(view, 0, R.id.tv_pin));
        view = list(open(HistoryBalanceCardActivity.class, signedIn()), R.id.recycler_view_card_history, 2);
        assertEquals("01822334455", text(view, 0, R.id.tv_serial));
    }

    /** Live Volley network threads: four for each request queue that runs. */
    private static long volleyThreads() {
        // Counts threads by type rather than by name, so that only Volley dispatchers are counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The stand-in's endpoint of a name, to wrap it or put it back. */
    private StubServer.Endpoint endpoint(String name) {
        // The server keeps its handlers in a private "endpoints" map. It is read by reflection so
        // that a test can wrap a handler, or restore it after replacing it through server.on.
        Map<String, StubServer.Endpoint> endpoints = ReflectionHelpers.getField(server, "endpoints");
        return endpoints.get(name);
    }

    @Test
    public void theHistoriesLoadAndRefreshThroughOneRequestQueueTillDestroyed() throws Exception {
        // Carries every extra the three screen types read, so one intent serves them all.
        Intent intent = signedIn().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "")
                .putExtra("KEY_payment_type", "1");
        // Counts responses finished by either wrapped endpoint, so the test waits on real answers
        // rather than on time.
        AtomicInteger answers = new AtomicInteger();
        for (String name : new String[]{"history", "balanceHistory"}) {
            StubServer.Endpoint history = endpoint(name);
            // Each wrapper calls the saved handler first and counts only after it returns an
            // answer.
            server.on(name, call -> {
                String answer = history.handle(call);
                answers.incrementAndGet();
                return answer;
            });
        }
        // For each screen, the first load and two refreshes must give three answers while adding
        // at most four Volley threads, which is one request queue. After destroy, the thread count
        // must fall back to where it started.
        for (Class<? extends Activity> type : Arrays.asList(HistoryBillActivity.class, HistoryFlexiActivity.class, HistoryReceiveActivity.class)) {
            long before = volleyThreads();
            int start = answers.get();
            // setClass retargets the shared intent at each screen type before it is built and set
            // up.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
            idleUntil(() -> answers.get() == start + 1);
            ((SwipeRefreshLayout.OnRefreshListener) screen.get()).onRefresh();
            idleUntil(() -> answers.get() == start + 2);
            ((SwipeRefreshLayout.OnRefreshListener) screen.get()).onRefresh();
            idleUntil(() -> answers.get() == start + 3);
            // The message carries the number of extra threads, for example "HistoryBillActivity:
            // 8" if a second queue ran.
            assertTrue(type.getSimpleName() + ": " + (volleyThreads() - before), volleyThreads() - before <= 4);
            screen.destroy();
            idleUntil(() -> volleyThreads() == before);
            assertEquals(type.getSimpleName(), before, volleyThreads());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNextPageThatFailsLeavesNoLoadingRowAndIsAskedForAgain() throws Exception {
        Intent intent = signedIn().putExtra("KEY_number", "").putExtra("KEY_from", "").putExtra("KEY_to", "").putExtra("KEY_service", "");
        StubServer.Endpoint history = endpoint("history");
        // Each entry holds the screen type, its list id and the trx category the screen lists.
        Object[][] screens = {{HistorySMSActivity.class, R.id.recycler_view_sms_history, "1"},
                {HistoryCardActivity.class, R.id.recycler_view_card_history, "2"},
                {HistoryBillActivity.class, R.id.recycler_view_bill_history, "8"},
                {HistoryFlexiActivity.class, R.id.recycler_view_history, "5"}};
        for (Object[] s : screens) {
            // Adds 25 copies of that category's first row with fresh ids, so there are more than
            // 20 rows and a second page exists.
            Map<String, String> row = server.find("trx", 11).stream().filter(r -> r.get("cat").equals(s[2])).findFirst().get();
            for (int i = 0; i < 25; i++) {
                Map<String, String> copy = new LinkedHashMap<>(row);
                copy.put("id", String.valueOf(server.newId()));
                server.rows.add(copy);
            }
            // The flexi list also shows category 6, so its total adds those rows.
            long all = trx((String) s[2], r -> true) + (s[2].equals("5") ? trx("6", r -> true) : 0);
            Activity screen = open((Class<Activity>) s[0], intent);
            RecyclerView view = list(screen, (int) s[1], 20);

            // From here every history request throws, so the next-page request fails.
            server.on("history", call -> {
                throw new Exception("down");
            });
            view.scrollToPosition(19);
            // The loading row first appears as item 21, then must be removed when the failure
            // arrives, leaving 20.
            idleUntil(() -> view.getAdapter().getItemCount() == 21);
            idleUntil(() -> view.getAdapter().getItemCount() == 20);
            assertEquals(s[0].toString(), 20, view.getAdapter().getItemCount());

            // After the handler is restored, scrolling to the top and back to row 19 must ask for
            // page 2 again. Two pages hold at most 40 rows, hence min(40, all).
            server.on("history", history);
            view.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            view.scrollToPosition(19);
            list(screen, (int) s[1], (int) Math.min(40, all));
        }
    }

    @Test
    public void theBillHistoryLoadsWithoutWritingItsRowsToTheLog() throws Exception {
        // Logging in before stdout is redirected keeps login's output out of the capture.
        Intent intent = signedIn();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(log, true));
        try {
            list(open(HistoryBillActivity.class, intent), R.id.recycler_view_bill_history, 2);
        } finally {
            // Restored in finally so that a failed wait cannot leave stdout redirected for the
            // tests that follow.
            System.setOut(out);
        }
        // "Dhaka WASA" is a provider name shown in a bill row. Its absence shows the rows were not
        // written to stdout.
        assertFalse(log.toString(), log.toString().contains("Dhaka WASA"));
    }

    @Test
    public void aRecycledBillRowShowsOnlyItsOwnImage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<BillHistoryItem> items = new ArrayList<>();
        // The four items are alike except for the image name: "WASA", an empty name, "DESCO" and
        // "EB".
        for (String service : new String[]{"WASA", "", "DESCO", "EB"}) {
            items.add(new BillHistoryItem("1", "11", "Rahim Traders", service, "850", "855", "4000", "BP1", StubServer.now(),
                    "55667781", "N/A", "Gulshan", "INV-1", StubServer.now(), "10.0.0.5", 4, service));
        }
        // Only desco.png is written under the app's images folder on external storage, so only the
        // DESCO row finds a cached logo.
        File logo = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/images/desco.png");
        logo.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(logo)) {
            // A 4 by 4 PNG is enough for a decodable image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // One holder is rebound to each item in turn, as RecyclerView recycling would do.
        BillHistoryAdapter adapter = new BillHistoryAdapter(app, items, new RecyclerView(app));
        BillHistoryAdapter.BillViewHolder row = (BillHistoryAdapter.BillViewHolder) adapter.onCreateViewHolder(new LinearLayout(app), 1);
        int billColor = ContextCompat.getColor(app, R.color.billpay_color);
        // True only for a plain colour background equal to billpay_color.
        Predicate<View> onBillColor = v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == billColor;

        adapter.onBindViewHolder(row, 0); // no cached logo: the name's letters on the bill colour
        assertTrue(row.billImage.getDrawable() instanceof TextDrawable && onBillColor.test(row.imageLayout));
        adapter.onBindViewHolder(row, 1); // no image name: empty, as a new row
        assertTrue(row.billImage.getDrawable() == null && !onBillColor.test(row.imageLayout) && !onBillColor.test(row.billImage));
        // Row 0 is bound again just before DESCO, so the logo bind must clear the lettered
        // drawable and the bill colour that row 0 left behind.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 2); // the cached logo, not on the bill colour
        assertTrue(!(row.billImage.getDrawable() instanceof TextDrawable) && !onBillColor.test(row.imageLayout) && !onBillColor.test(row.billImage));
        adapter.onBindViewHolder(row, 3); // a name of two letters
        assertTrue(row.billImage.getDrawable() instanceof TextDrawable);
    }

    @Test
    public void theReceivedHistoryListsByPaymentTypeAndItsFilterReopensIt() throws Exception {
        // Payment type "1" gives two received rows, the newest for 1500 of type "Transfer".
        HistoryReceiveActivity screen = open(HistoryReceiveActivity.class, signedIn().putExtra("KEY_payment_type", "1"));
        RecyclerView view = list(screen, R.id.recycler_view_receive_history, 2);
        assertEquals("1500", text(view, 0, R.id.tv_amount));
        assertEquals("Transfer", text(view, 0, R.id.tv_type));

        // The returned button starts this screen again with payment type "2" and finishes the
        // current one.
        screen.findViewById(R.id.fab_returned).performClick();
        Intent returned = nextStarted(screen);
        assertEquals("2", returned.getStringExtra("KEY_payment_type"));
        assertTrue(screen.isFinishing());
        view = list(open(HistoryReceiveActivity.class, returned), R.id.recycler_view_receive_history, 1);
        assertEquals("500", text(view, 0, R.id.tv_amount));
    }

    @Test
    public void thePaymentHistoryCoversAllResellersOrOne() throws Exception {
        SecondActivity second = open(SecondActivity.class, signedIn());
        ((GridView) second.findViewById(R.id.grid_menu)).performItemClick(null, 1, 1);
        Intent resellers = shadowOf(second).getNextStartedActivity();
        assertEquals(ResellerPaymentHistoryActivity.class.getName(), resellers.getComponent().getClassName());
        RecyclerView view = list(open(ResellerPaymentHistoryActivity.class, resellers), R.id.recycler_view_reseller_payment, 2);
        assertEquals("400", text(view, 0, R.id.tv_amount));

        // The same screen limited to reseller "21" with payment type "0".
        Intent one = signedIn().putExtra("KEY_rsId", "21").putExtra("KEY_rsName", "shop1").putExtra("KEY_payment_type", "0");
        view = list(open(ResellerPaymentHistoryActivity.class, one), R.id.recycler_view_reseller_payment, 2);
        assertEquals("Refund", text(view, 0, R.id.tv_type));
    }

    @Test
    public void aFailedNextPageOfThePaymentHistoriesIsAskedForAgain() throws Exception {
        // Adds 20 rows to each payment list, so both lists run past one page.
        for (int i = 0; i < 20; i++) {
            server.add("payment", 1, "to", "11", "bal_to_name", "Rahim Traders", "amount", "70", "actual", "70",
                    "paytime", StubServer.now(), "note", "Received", "p_type", "1", "type", "Transfer");
            server.add("payment", 11, "to", "21", "bal_to_name", "Karim Store", "amount", "70", "actual", "70",
                    "paytime", StubServer.now(), "note", "Paid", "p_type", "1", "type", "Transfer");
        }
        // After the retry, the received list must hold 23 rows with 1500 at position 20, the first
        // row of page 2. The reseller list must hold 24 rows with 100 there.
        nextPageAfterAFailure(open(HistoryReceiveActivity.class, signedIn().putExtra("KEY_payment_type", "0")),
                R.id.recycler_view_receive_history, "balanceHistory", 23, "1500");
        nextPageAfterAFailure(open(ResellerPaymentHistoryActivity.class, signedIn().putExtra("KEY_payment_type", "0")),
                R.id.recycler_view_reseller_payment, "rsPayHistory", 24, "100");
    }

    /** Page 1 of 20 rows, then page 2 fails once: the loading row goes and the next scroll gets page 2. */
    private void nextPageAfterAFailure(Activity screen, int id, String endpoint, int rows, String amount) throws Exception {
        // The page size is 20, so scrolling to row 19 asks for page 2.
        RecyclerView view = list(screen, id, 20);
        StubServer.Endpoint original = endpoint(endpoint);
        server.on(endpoint, call -> {
            throw new Exception("down");
        });
        // Toasts are counted first, so that a new toast proves the failure was reported before the
        // handler is restored.
        int toasts = ShadowToast.shownToastCount();
        view.scrollToPosition(19);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        server.on(endpoint, original);
        // Scrolling up and back down is what makes the screen ask for page 2 again.
        view.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        view.scrollToPosition(19);
        list(screen, id, rows);
        assertEquals(amount, text(view, 20, R.id.tv_amount));
    }

    @Test
    public void theBillReceiptIsPrintedToTheSavedPrinterAndShared() throws Exception {
        // Grants BLUETOOTH_CONNECT and sets up an enabled adapter with one bonded printer named
        // POS-58.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("POS-58");
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        // Saves the printer under "MyPref" in the form PrinterActivity stores: the device's string
        // form as "printer_id", together with its name.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("printer_id", String.valueOf(printer)).putString("printer_name", "POS-58").commit();

        HistoryBillActivity screen = open(HistoryBillActivity.class, signedIn());
        RecyclerView view = list(screen, R.id.recycler_view_bill_history, 2);
        BillHistoryAdapter adapter = (BillHistoryAdapter) view.getAdapter();
        // Printing needs the adapter's connection, so the test waits until its private output
        // stream, read by reflection, is set.
        idleUntil(() -> ReflectionHelpers.getField(adapter, "outputStream") != null);

        // Clicking a row opens its details dialog, whose print button writes the receipt to the
        // socket.
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Dhaka WASA", ((TextView) details.findViewById(R.id.tv_provider)).getText().toString());
        details.findViewById(R.id.btn_print).performClick();
        assertEquals("Printing...", toast());
        BluetoothSocket socket = ReflectionHelpers.getField(adapter, "bluetoothSocket");
        // The socket's shadow records every byte written. They are all read and decoded as UTF-8.
        InputStream printed = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[printed.available()];
        printed.read(bytes);
        String receipt = new String(bytes, StandardCharsets.UTF_8);
        // The receipt must carry the account ID, a refer ID and the operator name, and must have
        // no "Account Name" line.
        assertTrue(receipt, receipt.contains("Account ID: 55667781") && receipt.contains("Refer ID: ")
                && receipt.contains("Operator Name: Rahim Traders") && !receipt.contains("Account Name"));

        // The send button starts a chooser that wraps an ACTION_SEND whose text holds the bill
        // number.
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Bill No: INV-201"));
    }
}
