/*
 * Stand-in for the server's SMS and e-card endpoints (part of the stand-in server, not the real one):
 * /sendmessege sends an SMS against the balance and stores it under the SMS history (category 1);
 * /ePin takes an e-card number the server holds, once, and recharges the mobile with it.
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONObject;

import java.util.Map;

class MessageEndpoints {
    /** What one SMS of up to 160 characters costs. */
    static final int SMS_RATE = 1;

    static void register(StubServer server) {
        server.add("ecard", 0, "epin", "1111222233334444", "service_id", "8192", "value", "500", "used", "");
        server.add("ecard", 0, "epin", "5555666677778888", "service_id", "8192", "value", "1000", "used", "");
        server.on("sendmessege", call -> StubServer.sealed(sendMessage(server, call)));
        server.on("ePin", call -> ePin(server, call).toString());
    }

    private static JSONObject sendMessage(StubServer server, StubServer.Call call) throws Exception {
        StubServer.Account a = call.user;
        if (a == null) {
            return new JSONObject().put("success", 2);
        }
        StubServer.Service service = server.service(call.get("KEY_SERVICE"));
        if (service == null || !service.catId.equals("1")) {
            return StubServer.refused("Unknown service.");
        }
        String sms = call.get("KEY_SMS");
        int cost = SMS_RATE * Math.max(1, (sms.length() + 159) / 160);
        synchronized (server) {
            if (a.balance < cost) {
                return StubServer.refused("Insufficient balance.");
            }
            String time = StubServer.now();
            HistoryEndpoints.trx(server, a, "1", service.type, service.title, cost, 0, 0, 4, time,
                    "sender", String.valueOf(a.id), "sender_name", a.fullName, "sender_id", call.get("KEY_SENDER"),
                    "receiver", call.get("KEY_NUMBER"), "sms", sms, "send_time", time);
        }
        return StubServer.ok().put("error", "SMS sent to " + call.get("KEY_NUMBER") + ".");
    }

    private static JSONObject ePin(StubServer server, StubServer.Call call) throws Exception {
        synchronized (server) {
            for (Map<String, String> card : server.find("ecard", 0)) {
                if (card.get("epin").equals(call.get("KEY_EPIN")) && card.get("service_id").equals(call.get("KEY_SID"))) {
                    if (!card.get("used").isEmpty()) {
                        return StubServer.refused("This eCard is already used.");
                    }
                    card.put("used", call.get("KEY_NUMBER"));
                    card.put("time", StubServer.now());
                    return StubServer.ok().put("error", card.get("value") + " recharged to " + call.get("KEY_NUMBER") + ".");
                }
            }
        }
        return StubServer.refused("Unknown eCard.");
    }
}
