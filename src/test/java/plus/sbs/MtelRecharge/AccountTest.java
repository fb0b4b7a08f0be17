package plus.sbs.MtelRecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ServerTestBase {

    /** Logs in, then opens a screen the way the dashboard does (an options-menu item or a menu-grid entry). */
    private <T extends Activity> T fromDashboard(Class<T> screen, int menuItem, String gridLabel) throws Exception {
        // The dashboard reads the user key from "KEY_userKey", so the key from login() has to go
        // in under that exact name.
        SecondActivity second = open(SecondActivity.class, new Intent().putExtra("KEY_userKey", login()));
        if (gridLabel == null) {
            shadowOf(second).clickMenuItem(menuItem);
        } else {
            GridView grid = second.findViewById(R.id.grid_menu);
            // Grid entries are matched by label, not position. An entry that moves in the grid
            // still works, but if no label matches, nothing is clicked. Every matching entry is
            // clicked, so a label used twice starts two screens.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((LabelItem) grid.getAdapter().getItem(i)).getLabel().equals(gridLabel)) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // Holds whatever the chosen option-menu item or grid entry started. The check below makes
        // sure it is the expected screen.
        Intent intent = nextStarted(second);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so it gets the same extras (the user
        // key) the dashboard passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates no child rows until it is measured and laid out. 480x1600 gives it
        // a fixed box to fill.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // getChildAt takes a child index, not an adapter position. The two agree only while the
        // list is unscrolled.
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void pins(Activity pin, String old, String fresh, String confirm) {
        ((EditText) pin.findViewById(R.id.input_old_pin)).setText(old);
        ((EditText) pin.findViewById(R.id.input_new_pin)).setText(fresh);
        ((EditText) pin.findViewById(R.id.input_con_pin)).setText(confirm);
        pin.findViewById(R.id.btn_submitChangePin).performClick();
    }

    @Test
    public void aPinChangeTakesEffectAfterTheFormRefusesAShortPinAndADifferingConfirm() throws Exception {
        PinActivity pin = fromDashboard(PinActivity.class, R.id.action_pin, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing()); // /options gave the minimum length

        // "567" has 3 characters, one under the minimum of 4, so the form refuses it before any
        // request.
        pins(pin, "1234", "567", "567");
        assertEquals("PIN not less then 4 character.",
                String.valueOf(((TextInputLayout) pin.findViewById(R.id.input_layout_new_pin)).getError()));
        pins(pin, "1234", "5678", "5679");
        assertEquals("Not match confirm PIN.",
                String.valueOf(((TextInputLayout) pin.findViewById(R.id.input_layout_con_pin)).getError()));
        // Neither refusal starts a screen or reaches the server, so the stored PIN is still the
        // original.
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertEquals("1234", server.account("reseller").pin);

        pins(pin, "1234", "5678", "5678");
        // A successful change sends the user back to the login screen.
        assertEquals(FakeActivity.class.getName(), nextStarted(pin).getComponent().getClassName());
        assertEquals("PIN changed. Please log in again.", toast());
        assertEquals("5678", server.account("reseller").pin);

        // the old PIN no longer passes
        pins(pin, "1234", "4321", "4321");
        waitForToast("Current PIN is wrong.");
        assertEquals("5678", server.account("reseller").pin);
    }

    @Test
    public void theNoticesFromTheLoginAreListedNewestFirstAndDeletedAll() throws Exception {
        AllNoticeActivity notices = fromDashboard(AllNoticeActivity.class, R.id.action_notice, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = notices.findViewById(R.id.recycler_view_all_notice);
        // The two notices come from the login response, not from a request made by this screen.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Maintenance", text(first, R.id.tv_title));
        assertEquals("Service pause on Friday 2-3 am.", text(first, R.id.tv_body));
        assertEquals("2026-12-05 09:30:00", text(first, R.id.tv_date));

        shadowOf(notices).clickMenuItem(R.id.action_delete_all_notice);
        // On this dialog the confirming "Yes" sits in the negative button slot, so that is the
        // button clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
        assertEquals(SecondActivity.class.getName(), nextStarted(notices).getComponent().getClassName());
        // Notices live in the local database, so "deleted all" is checked there. The cursor is
        // closed once counted.
        Cursor left = new LocalDatabase(RuntimeEnvironment.getApplication()).getNotices();
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void theServersOffersAreListed() throws Exception {
        OffersViewActivity offers = fromDashboard(OffersViewActivity.class, R.id.action_offers, null);
        RecyclerView list = offers.findViewById(R.id.recycler_view_offers);
        // The adapter is only set once the offers response arrives, so null means not loaded yet.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("India", text(first, R.id.tv_country));
        assertEquals("Airtel", text(first, R.id.tv_operator));
        assertEquals("2 GB/day, 28 days", text(first, R.id.tv_description));
        assertEquals("299", text(first, R.id.tv_amount));
        assertEquals("2%", text(first, R.id.tv_discount));
    }

    @Test
    public void theDistributorsOfTheChosenCityAreListed() throws Exception {
        // With a grid label given, the menu item 0 is never used.
        FindDistributorsActivity_Afer_Login find =
                fromDashboard(FindDistributorsActivity_Afer_Login.class, 0, "Find Distributor");
        Spinner cities = find.findViewById(R.id.spinner_city);
        idleUntil(() -> cities.getAdapter() != null);
        assertEquals(3, cities.getAdapter().getCount());
        // The city list has 3 entries, and "Dhaka" is at position 1.
        cities.setSelection(1);
        assertEquals("Dhaka", cities.getSelectedItem());

        // The search handler is called directly with a null View, so it must not use its argument.
        find.onClickBtnSearch(null);
        RecyclerView list = find.findViewById(R.id.recycler_view_distributor);
        // Search results arrive asynchronously, so the test waits until there is at least one row.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Gulshan Telecom", text(first, R.id.tv_name));
        assertEquals("Plot 9, Gulshan Avenue, Dhaka\nDhaka Division, Bangladesh", text(first, R.id.tv_address));
    }
}
