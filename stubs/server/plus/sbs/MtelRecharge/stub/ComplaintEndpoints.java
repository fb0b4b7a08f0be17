/*
 * Part of the stand-in for the MtelRecharge server (not the real one): complaints and the bank payment report.
 * /complainNew stores a complaint ("complain" rows), /complainList lists the reseller's complaints, newest first,
 * /payReport lists the reseller's bank payments ("bankpay" rows: seeded here, and any stored later).
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class ComplaintEndpoints {

    static void register(StubServer s) {
        int reseller = s.account("reseller").id;
        s.add("bankpay", reseller, "short_name", "DBBL", "amount", "2000", "charge", "20", "details", "Deposit slip 55101",
                "note", "Received", "created", "2026-12-01 11:00:00", "updated", "2026-12-01 12:10:00", "status", "4");
        s.add("bankpay", reseller, "short_name", "BRAC", "amount", "1500", "charge", "15", "details", "Transfer ref 7781",
                "note", "", "created", "2026-12-06 09:20:00", "updated", "2026-12-06 09:20:00", "status", "0");

        s.on("complainNew", call -> {
            if (call.user == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            String subject = call.get("SUBJECT").trim(), message = call.get("MESSAGE").trim();
            if (subject.isEmpty() || message.isEmpty()) {
                return StubServer.sealed(new JSONObject().put("success", 0).put("message", "Subject and complain are required."));
            }
            s.add("complain", call.user.id, "subject", subject, "message", message, "time", StubServer.now());
            return StubServer.sealed(StubServer.ok().put("message", "Your complain has been sent."));
        });
        s.on("complainList", call -> list(s, call, "complain", "complains"));
        s.on("payReport", call -> list(s, call, "bankpay", "report"));
    }

    private static String list(StubServer s, StubServer.Call call, String kind, String name) throws Exception {
        if (call.user == null) {
            return StubServer.sealed(new JSONObject().put("success", 2));
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> row : s.find(kind, call.user.id)) {
            list.put(StubServer.json(row));
        }
        return StubServer.sealed(StubServer.ok().put(name, list));
    }
}
