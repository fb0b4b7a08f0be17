/*
 * Stand-in for the server's account endpoints (part of the stand-in server, not the real one):
 * /options (the server's settings, e.g. pin_len), /pinChange and /offer_list.
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class AccountEndpoints {

    static void register(StubServer server) {
        Map<String, Integer> options = new HashMap<>();
        options.put("pin_len", 4);
        String[][] offers = {
                {"Bangladesh", "Grameenphone", "30 GB, 30 days", "499", "5%"},
                {"Bangladesh", "Robi", "100 minutes, 7 days", "99", "3%"},
                {"India", "Airtel", "2 GB/day, 28 days", "299", "2%"}};
        for (String[] o : offers) {
            server.add("offer", 0, "country", o[0], "operator", o[1], "p_desc", o[2], "amount", o[3], "p_disc", o[4]);
        }

        server.on("options", call -> {
            if (call.user == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            Integer value = options.get(call.get("KEY_OPTION"));
            return StubServer.sealed(value == null ? StubServer.refused("No such option.") : StubServer.ok().put("options", value));
        });

        server.on("pinChange", call -> {
            StubServer.Account a = call.user;
            if (a == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            String newPin = call.get("KEY_NEWPIN");
            if (!a.pin.equals(call.get("KEY_PIN"))) {
                return StubServer.sealed(StubServer.refused("Current PIN is wrong."));
            }
            if (newPin.length() < options.get("pin_len") || !newPin.equals(call.get("KEY_CONPIN"))) {
                return StubServer.sealed(StubServer.refused("New PIN is not valid."));
            }
            a.pin = newPin;
            return StubServer.sealed(StubServer.ok().put("error", "PIN changed. Please log in again."));
        });

        // a bare JSON array, not sealed, as OffersViewActivity reads it
        server.on("offer_list", call -> {
            JSONArray list = new JSONArray();
            if (call.user != null) {
                for (Map<String, String> o : server.find("offer", 0)) {
                    list.put(StubServer.json(o));
                }
            }
            return list.toString();
        });
    }
}
