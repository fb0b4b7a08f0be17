package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class BalanceTest extends ServerTestBase {

    /** Opens a dashboard menu entry and returns the screen it starts. */
    private <T extends Activity> T fromDashboard(String userKey, int entry, Class<T> screen) {
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", userKey));
        ((GridView) second.findViewById(R.id.grid_menu)).performItemClick(null, entry, 0);
        // Returns null when the click started nothing, which then fails as an exception on the
        // next line.
        Intent intent = Shadows.shadowOf(second).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    @Test
    public void aCardSentLowersTheBalanceIsListedAndItsPinAddsItOnce() throws Exception {
        String userKey = login();
        BalanceCardActivity card = fromDashboard(userKey, 3, BalanceCardActivity.class);
        ((EditText) card.findViewById(R.id.input_balance_number)).setText("01711223344");
        ((EditText) card.findViewById(R.id.input_balance_amount)).setText("100");
        card.findViewById(R.id.btn_balance_buy).performClick();
        // The latest dialog is the PIN confirmation opened by the buy button. "1234" is the
        // reseller's PIN in the server data.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_pin_code)).setText("1234");
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Balance card of 100 sent to 01711223344.");
        assertEquals(SecondActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        // 5000 at the start minus the 100 card gives 4900.
        assertEquals(4900, server.account("reseller").balance, 0.001);

        Cursor numbers = new LocalDatabase(RuntimeEnvironment.getApplication()).getNumbers();
        // The number just sent is expected to be the last row, with the number in column 0.
        numbers.moveToLast();
        assertEquals("01711223344", numbers.getString(0));
        numbers.close();

        RecyclerView history = open(HistoryBalanceCardActivity.class, new Intent().putExtra("KEY_userKey", userKey))
                .findViewById(R.id.recycler_view_card_history);
        // Two balance cards already in the server data plus the one just sent make 3.
        idleUntil(() -> history.getAdapter().getItemCount() == 3);
        history.measure(0, 0);
        // The list is laid out 8000 pixels tall so all three rows are bound.
        history.layout(0, 0, 480, 8000);
        assertEquals("01711223344", ((TextView) history.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_serial)).getText().toString());

        // Relies on the card just sent being the first "trx" row found for account 11.
        String pin = server.find("trx", 11).get(0).get("pin");
        addBalance(userKey, pin);
        waitForToast("Balance added: 100.");
        assertEquals(5000, server.account("reseller").balance, 0.001);
        // The same card PIN a second time is refused, and the balance stays at 5000, so a card
        // adds its value only once.
        addBalance(userKey, pin);
        waitForToast("Invalid or used card PIN.");
        assertEquals(5000, server.account("reseller").balance, 0.001);
    }

    private void addBalance(String userKey, String cardPin) {
        AddBalanceActivity add = fromDashboard(userKey, 4, AddBalanceActivity.class);
        ((EditText) add.findViewById(R.id.input_card_pin)).setText(cardPin);
        add.findViewById(R.id.btn_balance_add).performClick();
    }

    @Test
    public void aShortNumberIsRefusedOnTheForm() throws Exception {
        BalanceCardActivity card = open(BalanceCardActivity.class, new Intent().putExtra("KEY_userKey", login()));
        ((EditText) card.findViewById(R.id.input_balance_number)).setText("01711");
        ((EditText) card.findViewById(R.id.input_balance_amount)).setText("100");
        // The dialog shown before the click. If the same one is still the latest afterwards, the
        // form opened no confirmation.
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_balance_buy).performClick();
        assertEquals(card.getString(R.string.err_msg_number),
                String.valueOf(((TextInputLayout) card.findViewById(R.id.input_layout_balance_number)).getError()));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
