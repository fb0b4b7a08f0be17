/*
 * Seeds the stub server with fixed transactions for the logged-in reseller (owner 11) and for
 * owners 21 and 22, then opens the profit/loss, total and reseller report screens and checks the
 * rows and totals they draw from the server's answers. Each test reads a report in two ways:
 * table() flattens its TableLayout into "cell|cell|cell" strings, and the three total TextViews
 * are read after waitForTotals has let the server call finish. Every sum asserted follows from the
 * rows added in rows(), so changing any seeded amount, status or date changes the expected
 * figures. The other tests cover an expired session, the reseller picker dialog and the home menu
 * grids.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import plus.sbs.MtelRecharge.stub.StubServer;

public class ReportsTest extends ServerTestBase {

    /**
     * The first ten characters of the stub server's clock, the date part that trx() joins to "
     * 10:00:00", so the seeded rows fall on the day the server treats as today.
     */
    private final String today = StubServer.now().substring(0, 10);
    private String userKey;

    @Before
    public void rows() throws Exception {
        userKey = login();
        // Drops every transaction the stub already had, so the sums below come only from these
        // eight rows.
        server.rows.removeIf(r -> r.get("kind").equals("trx"));
        // Rows with status "4" and status "0" both count: owner 11's two Flexiload rows make 100 +
        // 50 = 150.00 usage and 3 + 1.5 = 4.50 commission.
        trx(11, "64", "Flexiload", "100", "97", "3", "0", "4", today);
        trx(11, "64", "Flexiload", "50", "48.5", "1.5", "0", "0", today);
        trx(11, "64", "Flexiload", "500", "485", "15", "0", "2", today); // failed: not counted
        trx(11, "32", "Bulk SMS", "10", "11", "0", "1", "4", today);
        trx(21, "64", "Flexiload", "200", "196", "4", "0", "4", today);
        trx(22, "128", "Internet Pack", "300", "291", "9", "0", "4", today);
        // These two rows are on another day, so they appear only in the total report, the
        // 2025-01-15 profit/loss and the all-days reseller report.
        trx(11, "64", "Flexiload", "1000", "970", "30", "0", "4", "2025-01-15");
        trx(22, "128", "Internet Pack", "40", "39", "1", "0", "4", "2025-01-15");
    }

    /**
     * Stores one row of kind trx for owner, always under cat "5" and timed at 10:00 on day, with
     * the string values passed to the server as given.
     */
    private void trx(int owner, String id, String service, String amount, String cost, String comi, String chrg,
                     String status, String day) {
        server.add("trx", owner, "cat", "5", "service_id", id, "service", service, "amount", amount, "mycost", cost,
                "comi", comi, "chrg", chrg, "status", status, "time", day + " 10:00:00");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The report's rows, each as its cells joined by "|". */
    private static List<String> table(Activity a) {
        TableLayout table = a.findViewById(R.id.table_total_report);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells are trimmed and joined with "|", so an empty cell shows as two bars
                // together: "Total Usage||350.00" is a label, an empty amount cell and the total.
                b.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText().toString().trim());
            }
            rows.add(b.toString());
        }
        return rows;
    }

    private static void waitForTotals(Activity a) throws InterruptedException {
        // A report either fills tv_total_amount or, when the server has nothing for the day, sets
        // the header to "No Data" and leaves the totals blank, so the wait accepts either.
        // idleUntil gives up after ten seconds, so a report that never loads fails on the
        // assertions that follow.
        idleUntil(() -> text(a, R.id.tv_total_amount).length() > 0 || text(a, R.id.tv_header).equals("No Data"));
    }

    private static void assertTotals(Activity a, String amount, String cost, String profit) {
        assertEquals(amount, text(a, R.id.tv_total_amount));
        assertEquals(cost, text(a, R.id.tv_total_cost));
        assertEquals(profit, text(a, R.id.tv_profit));
    }

    @Test
    public void profitLossShowsTheDaysSumsAndPicksAnotherDate() throws Exception {
        Report_ProfitLoss_Activity report = open(Report_ProfitLoss_Activity.class,
                new Intent().putExtra("KEY_userKey", userKey).putExtra("KEY_date", today));
        waitForTotals(report);
        assertEquals(today + " - Usage", text(report, R.id.tv_header));
        List<String> rows = table(report);
        assertTrue(rows.contains("Flexiload|Amount|Total"));
        assertTrue(rows.contains("My Usage|150.00|"));
        // Owner 21's 200 shows as Rs Usage, and with the reseller's 150 it makes the 350.00 in the
        // third column.
        assertTrue(rows.contains("Rs Usage|200.00|"));
        assertTrue(rows.contains("Total Usage||350.00"));
        assertTrue(rows.contains("My Commission|4.50|"));
        assertTrue(rows.contains("My Profit||4.50"));
        assertTrue(rows.contains("Internet Pack|Amount|Total"));
        // The only non-zero chrg among today's rows is the Bulk SMS row's 1.
        assertTrue(rows.contains("My Charge|1.00|"));
        // Amount covers every row of the day, 150 + 200 + 10 + 300 = 660; cost only the reseller's
        // own, 97 + 48.5 + 11 = 156.50; profit 660 − 156.50 = 503.50.
        assertTotals(report, "660.00", "156.50", "503.50");

        EditText date = report.findViewById(R.id.et_date);
        date.setText("2025-01-15");
        ((ViewGroup) date.getParent()).getChildAt(1).performClick();
        Intent next = nextStarted(report);
        assertEquals("2025-01-15", next.getStringExtra("KEY_date"));
        Report_ProfitLoss_Activity other = open(Report_ProfitLoss_Activity.class, next);
        waitForTotals(other);
        // On 2025-01-15: amount 1000 + 40 = 1040, cost the reseller's own 970, profit 1040 − 970 =
        // 70.
        assertTotals(other, "1040.00", "970.00", "70.00");

        // A day without rows gives the "No Data" header and hides the cost layout.
        Report_ProfitLoss_Activity empty = open(Report_ProfitLoss_Activity.class,
                new Intent().putExtra("KEY_userKey", userKey).putExtra("KEY_date", "2024-02-02"));
        waitForTotals(empty);
        assertEquals("No Data", text(empty, R.id.tv_header));
        assertEquals(View.GONE, empty.findViewById(R.id.layout_cost_report).getVisibility());
    }

    @Test
    public void aServiceWithoutResellerValuesStillShowsInEveryReport() throws Exception {
        // a reseller without sub-resellers: the server leaves their values empty
        server.on("resReport", call -> StubServer.sealed(StubServer.ok().put("report", new JSONArray().put(new JSONObject()
                .put("service_id", "64").put("srv_name", "Flexiload").put("myusage", "150.00").put("mycost", "145.50")
                .put("mycomi", "4.50").put("mychrg", "0.00").put("myprofit", "4.50").put("rsusage", "")
                .put("rscost", "").put("rscomi", "").put("rschrg", "")))));
        // The same reply feeds all three screens, so each must draw no Rs rows from the empty
        // reseller strings; the totals are then just the reseller's own 150.00 usage and 145.50
        // cost, 4.50 apart.
        Activity[] reports = {
                open(Report_ProfitLoss_Activity.class, new Intent().putExtra("KEY_userKey", userKey).putExtra("KEY_date", today)),
                open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", userKey)),
                open(Report_Reseller_Activity.class, new Intent().putExtra("KEY_userKey", userKey)
                        .putExtra("KEY_subUserId", "21").putExtra("KEY_date", today))};
        for (Activity report : reports) {
            waitForTotals(report);
            List<String> rows = table(report);
            assertTrue(rows.contains("My Usage|150.00|"));
            assertTrue(rows.contains("Total Usage||150.00"));
            assertTrue(rows.stream().noneMatch(r -> r.startsWith("Rs")));
            assertTotals(report, "150.00", "145.50", "4.50");
        }
    }

    @Test
    public void totalReportSumsEveryDay() throws Exception {
        Report_Total_Activity report = open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", userKey));
        waitForTotals(report);
        assertEquals("Total Report", text(report, R.id.tv_header));
        assertTrue(table(report).contains("My Usage|1150.00|"));
        // Every day counts here: the reseller's Flexiload usage is 150 + 1000 = 1150, amount 660 +
        // 1040 = 1700, cost 156.50 + 970 = 1126.50 and profit 1700 − 1126.50 = 573.50.
        assertTotals(report, "1700.00", "1126.50", "573.50");
    }

    @Test
    public void anExpiredSessionGoesBackToTheLogin() throws Exception {
        // A userKey the server does not know sends the screen back to the login screen with the "
        // Time Out. " toast.
        Report_Total_Activity report = open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", "gone"));
        Intent next = nextStarted(report);
        assertEquals(FakeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(" Time Out. ", toast());
    }

    @Test
    public void theResellerPickerOpensTheResellerReport() throws Exception {
        Report_Total_Activity host = open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", userKey));
        waitForTotals(host);
        GridView reports = host.findViewById(R.id.gridView_report);
        // Position 2 of the reports grid opens the sub-reseller dialog; the wait also requires its
        // spinner, so the dialog is read only once its list view is there.
        reports.performItemClick(null, 2, 2);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerRsList) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner list = dialog.findViewById(R.id.spinnerRsList);
        // Two entries; position 1 hands over sub-user id 22, the owner of the 300 Internet Pack
        // row.
        assertEquals(2, list.getCount());
        list.setSelection(1);
        ((EditText) dialog.findViewById(R.id.et_date)).setText(today);
        dialog.findViewById(R.id.btn_sumbit).performClick();
        Intent next = nextStarted(host);
        assertEquals(Report_Reseller_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("22", next.getStringExtra("KEY_subUserId"));

        Report_Reseller_Activity report = open(Report_Reseller_Activity.class, next);
        waitForTotals(report);
        assertEquals("Reseller: shop2(2)", text(report, R.id.tv_header));
        // Owner 22 today: amount 300, cost 291, profit 300 − 291 = 9.
        assertTotals(report, "300.00", "291.00", "9.00");

        // An empty KEY_date takes all days and adds the 2025-01-15 row: 300 + 40 = 340, 291 + 39 =
        // 330, 9 + 1 = 10; putExtra changes next itself, which the test no longer needs.
        Report_Reseller_Activity allDays = open(Report_Reseller_Activity.class, next.putExtra("KEY_date", ""));
        waitForTotals(allDays);
        assertTotals(allDays, "340.00", "330.00", "10.00");
    }

    @Test
    public void aResellerWithoutSubResellersIsToldSo() throws Exception {
        // With both sub-reseller accounts moved to parent 0, nobody is below the reseller, so the
        // reports grid's third entry gives a toast instead of the dialog.
        server.account("shop1").parent = 0;
        server.account("shop2").parent = 0;
        Report_Total_Activity host = open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", userKey));
        ((GridView) host.findViewById(R.id.gridView_report)).performItemClick(null, 2, 2);
        waitForToast("No Reseller. ");
    }

    @Test
    public void homeMenuGridsOpenTheirScreens() throws Exception {
        Report_Total_Activity host = open(Report_Total_Activity.class, new Intent().putExtra("KEY_userKey", userKey));
        waitForTotals(host);
        GridView history = host.findViewById(R.id.gridView_history);
        Class<?>[] screens = {HistoryFlexiActivity.class, HistorySMSActivity.class, HistoryCardActivity.class,
                HistoryBillActivity.class, HistoryReceiveActivity.class, ResellerPaymentHistoryActivity.class,
                HistoryBalanceCardActivity.class};
        // The count check keeps this list and the grid the same length, so each position is
        // matched to its screen in order.
        assertEquals(screens.length, history.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            history.performItemClick(null, i, i);
            Intent next = nextStarted(host);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(userKey, next.getStringExtra("KEY_userKey"));
        }
        GridView reports = host.findViewById(R.id.gridView_report);
        // Report entry 0 opens the profit/loss for today and entry 1 the total report; entry 2 is
        // the picker tested above.
        reports.performItemClick(null, 0, 0);
        Intent profitLoss = nextStarted(host);
        assertEquals(Report_ProfitLoss_Activity.class.getName(), profitLoss.getComponent().getClassName());
        assertEquals(today, profitLoss.getStringExtra("KEY_date"));
        reports.performItemClick(null, 1, 1);
        assertEquals(Report_Total_Activity.class.getName(), nextStarted(host).getComponent().getClassName());
    }
}
