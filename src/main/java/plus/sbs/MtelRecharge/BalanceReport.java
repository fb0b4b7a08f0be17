package plus.sbs.MtelRecharge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Shows the signed-in reseller's balance, as the login keeps it (KEY_balance), on the screen
 * that creates it (AddBalanceActivity: TextView text_balance).
 */
public class BalanceReport {

    public BalanceReport(Activity activity, String userKey) {
        SharedPreferences pref = activity.getSharedPreferences("MyPref", Activity.MODE_PRIVATE);
        TextView balanceView = activity.findViewById(R.id.text_balance);
        balanceView.setText("Balance: " + pref.getString("KEY_balance", "0"));
    }
}
