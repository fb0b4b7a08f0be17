package plus.sbs.MtelRecharge;

import android.app.Activity;
import android.content.Intent;

/**
 * Keeps a screen inside a signed-in session: a screen opened without a userKey
 * goes back to the login (FakeActivity), as every time-out path does.
 */
public class SessionTracker {

    public SessionTracker(Activity activity, String userKey) {
        if (userKey == null || userKey.isEmpty()) {
            Intent intent = new Intent(activity, FakeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
