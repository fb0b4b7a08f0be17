package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

public class ComplaintsTest extends ServerTestBase {

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aComplaintSentIsListedInComplainActivity() throws Exception {
        String userKey = login();
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        shadowOf(second).clickMenuItem(R.id.action_complain);
        Intent started = shadowOf(second).getNextStartedActivity();
        ComplainActivity complains = open(ComplainActivity.class, started);
        complains.findViewById(R.id.btn_new_complain).performClick();
        ComplainNewActivity form = open(ComplainNewActivity.class, shadowOf(complains).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.input_subject)).setText("Recharge not received");
        ((EditText) form.findViewById(R.id.input_complain)).setText("Sent 50 to 01711000001, balance cut, no recharge.");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        Intent next = nextStarted(form);
        assertEquals("Your complain has been sent.", toast());
        assertTrue(form.isFinishing());

        ComplainActivity listed = open(ComplainActivity.class, next);
        RecyclerView rows = listed.findViewById(R.id.recycler_view_complain);
        idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Recharge not received", text(rows, 0, R.id.tv_subject));
        assertEquals("Sent 50 to 01711000001, balance cut, no recharge.", text(rows, 0, R.id.tv_message));
    }

    @Test
    public void anEmptySubjectIsRefusedOnTheForm() throws Exception {
        ComplainNewActivity form = open(ComplainNewActivity.class, new Intent().putExtra("KEY_userKey", login()));
        ((EditText) form.findViewById(R.id.input_complain)).setText("No recharge.");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        assertEquals("Enter Subject", ((TextInputLayout) form.findViewById(R.id.input_layout_subject)).getError().toString());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertTrue(server.find("complain", 11).isEmpty());
    }

    @Test
    public void theBankReportListsTheResellersPayments() throws Exception {
        String userKey = login();
        server.add("bankpay", 11, "short_name", "CITY", "amount", "700", "charge", "7", "details", "Slip 9",
                "note", "", "created", "2026-12-08 10:00:00", "updated", "2026-12-08 10:00:00", "status", "5");
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        shadowOf(second).clickMenuItem(R.id.action_bank_report);
        ReportBankPaymentActivity report = open(ReportBankPaymentActivity.class, shadowOf(second).getNextStartedActivity());
        RecyclerView rows = report.findViewById(R.id.recycler_view_bank_pay);
        idleUntil(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("CITY", text(rows, 0, R.id.tv_acc_number));
        assertEquals("Cancel", text(rows, 0, R.id.tv_status));
        assertEquals("BRAC", text(rows, 1, R.id.tv_acc_number));
        assertEquals("Pending", text(rows, 1, R.id.tv_status));
        assertEquals("2000", text(rows, 2, R.id.tv_amount));
        assertEquals("Complete", text(rows, 2, R.id.tv_status));
    }
}
