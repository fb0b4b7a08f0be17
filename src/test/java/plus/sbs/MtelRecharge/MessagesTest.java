/*
 * Runs the SMS and eCard flows against the server kept by ServerTestBase. Helper methods build a
 * new form activity, fill its fields and press submit. The tests then check the next started
 * screen, the toasts, the server's reseller balance and the SMS history. Because each helper call
 * builds a new activity, a test can submit again with the same intent.
 */
package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends ServerTestBase {

    /**
     * Sends the eCard for the fixed number 01711222333 and returns the activity, so the caller can
     * see what it started.
     */
    private EPinActivity sendEcard(Intent intent, String ecard) {
        EPinActivity epin = Robolectric.buildActivity(EPinActivity.class, intent).setup().get();
        ((EditText) epin.findViewById(R.id.et_epin)).setText(ecard);
        ((EditText) epin.findViewById(R.id.et_number)).setText("01711222333");
        epin.findViewById(R.id.btn_epin_submit).performClick();
        return epin;
    }

    /**
     * Fills the sender and message fields and submits. The activity is returned so the caller can
     * check field errors or the next screen.
     */
    private NewRequestSmsActivity fillSms(Intent intent, String sms) {
        NewRequestSmsActivity form = Robolectric.buildActivity(NewRequestSmsActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.input_sender_name)).setText("Rahim");
        ((EditText) form.findViewById(R.id.input_sender_number)).setText("01711222333");
        ((EditText) form.findViewById(R.id.input_sms)).setText(sms);
        form.findViewById(R.id.btn_submitSms).performClick();
        return form;
    }

    @Test
    public void anSmsSentAppearsInTheSmsHistory() throws Exception {
        String userKey = login();
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        ((RecyclerView) second.findViewById(R.id.recycler_view_services)).findViewById(32).performClick();
        Intent intent = nextStarted(second);
        assertEquals(NewRequestSmsActivity.class.getName(), intent.getComponent().getClassName());

        NewRequestSmsActivity form = fillSms(intent, "Meet at 5, not 6");
        // A sent SMS returns to the dashboard with a toast naming the receiver.
        assertEquals(SecondActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals("SMS sent to 01711222333.", toast());
        // One SMS takes the reseller balance to 4999 on the server.
        assertEquals(4999, server.account("reseller").balance, 0.001);

        HistorySMSActivity history = open(HistorySMSActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        RecyclerView list = history.findViewById(R.id.recycler_view_sms_history);
        // The history loads asynchronously, so the test waits for a first row.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("01711222333", ((TextView) row.findViewById(R.id.tv_receiver)).getText().toString());
        assertEquals("Meet at 5, not 6", ((TextView) row.findViewById(R.id.tv_sms)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsRefusedOnTheFormAndAnSmsPastTheBalanceByTheServer() throws Exception {
        Intent intent = new Intent().putExtra("KEY_userKey", login()).putExtra("KEY_serviceId", 32).putExtra("KEY_serviceName", "Bulk SMS");
        // A message of only a space counts as empty and is refused on the form.
        NewRequestSmsActivity form = fillSms(intent, " ");
        assertEquals("Write your SMS", ((TextInputLayout) form.findViewById(R.id.input_layout_sms)).getError().toString());

        // A balance of 0.5 is too little for the SMS. The server refuses it, no screen starts, and
        // the balance stays 0.5.
        server.account("reseller").balance = 0.5;
        form = fillSms(intent, "Hello");
        waitForToast("Insufficient balance.");
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertEquals(0.5, server.account("reseller").balance, 0.001);
    }

    @Test
    public void anEcardIsAcceptedOnceAndRefusedTheSecondTime() throws Exception {
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", login()));
        RecyclerView epins = second.findViewById(R.id.recycler_view_epin);
        // The eCard item with view id 8192 opens the form for "Google Play".
        epins.findViewById(8192).performClick();
        Intent intent = nextStarted(second);
        assertEquals("Google Play", intent.getStringExtra("strServiceName"));

        EPinActivity epin = sendEcard(intent, "1111222233334444");
        // An accepted eCard starts FakeActivity and toasts the amount 500.
        assertEquals(FakeActivity.class.getName(), nextStarted(epin).getComponent().getClassName());
        assertEquals("500 recharged to 01711222333.", toast());

        // The same card number is refused as already used, and "9999" as unknown; neither
        // submission starts a screen.
        epin = sendEcard(intent, "1111222233334444");
        waitForToast("This eCard is already used.");
        sendEcard(intent, "9999");
        waitForToast("Unknown eCard.");
        assertEquals(null, shadowOf(epin).getNextStartedActivity());
    }
}
