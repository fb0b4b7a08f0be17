/*
 * Reports whether the device currently has an active network that is connected, using the platform
 * ConnectivityManager.
 */
package plus.sbs.MtelRecharge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {

    private final Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is missing, the device is reported as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also means offline; a connected network does not prove that the server
        // can be reached.
        return info != null && info.isConnected();
    }
}
