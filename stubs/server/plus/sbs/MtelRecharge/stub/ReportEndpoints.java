/*
 * Part of the stand-in for the MtelRecharge server (not the real one): the report endpoints.
 * /rsListReport lists the signed-in reseller's sub-resellers; /resReport sums the stored "trx" rows
 * per service (for a KEY_DATE, in total without one, or for one sub-reseller RS_USERID).
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReportEndpoints {

    static void register(StubServer s) {
        s.on("rsListReport", call -> rsList(s, call));
        s.on("resReport", call -> report(s, call));
    }

    private static List<StubServer.Account> subs(StubServer s, int parent) {
        List<StubServer.Account> out = new ArrayList<>();
        for (StubServer.Account a : s.accounts) {
            if (a.parent == parent) {
                out.add(a);
            }
        }
        return out;
    }

    private static String rsList(StubServer s, StubServer.Call call) throws Exception {
        if (call.user == null) {
            return StubServer.sealed(new JSONObject().put("success", 2));
        }
        JSONArray list = new JSONArray();
        for (StubServer.Account a : subs(s, call.user.id)) {
            list.put(new JSONObject().put("id", String.valueOf(a.id)).put("username", a.userName));
        }
        if (list.length() == 0) {
            return StubServer.sealed(StubServer.refused("No Reseller."));
        }
        return StubServer.sealed(StubServer.ok().put("list", list));
    }

    private static String report(StubServer s, StubServer.Call call) throws Exception {
        if (call.user == null) {
            return StubServer.sealed(new JSONObject().put("success", 2));
        }
        StubServer.Account who = call.user;
        String rsId = call.get("RS_USERID");
        if (!rsId.isEmpty()) {
            who = null;
            for (StubServer.Account a : subs(s, call.user.id)) {
                if (String.valueOf(a.id).equals(rsId)) {
                    who = a;
                }
            }
            if (who == null) {
                return StubServer.sealed(StubServer.refused("No such reseller."));
            }
        }
        String date = call.get("KEY_DATE");
        // per service id: srv_name, then my usage, cost, commission, charge, then the same for the sub-resellers
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        add(s, who.id, date, 0, sums, names);
        for (StubServer.Account sub : subs(s, who.id)) {
            add(s, sub.id, date, 4, sums, names);
        }
        if (sums.isEmpty()) {
            return StubServer.sealed(StubServer.refused("No Data"));
        }
        JSONArray report = new JSONArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            double[] v = e.getValue();
            report.put(new JSONObject().put("service_id", e.getKey()).put("srv_name", names.get(e.getKey()))
                    .put("myusage", money(v[0])).put("mycost", money(v[1])).put("mycomi", money(v[2]))
                    .put("mychrg", money(v[3])).put("myprofit", money(v[0] - v[1]))
                    .put("rsusage", money(v[4])).put("rscost", money(v[5])).put("rscomi", money(v[6]))
                    .put("rschrg", money(v[7])));
        }
        return StubServer.sealed(StubServer.ok().put("report", report));
    }

    /** Adds one account's counted rows (not failed 2 or cancelled 3/5) of the date ("" = all) at offset 0 (my) or 4 (rs). */
    private static void add(StubServer s, int owner, String date, int at, Map<String, double[]> sums, Map<String, String> names) {
        for (Map<String, String> row : s.find("trx", owner)) {
            String status = row.get("status");
            if (status.equals("2") || status.equals("3") || status.equals("5")
                    || (!date.isEmpty() && !row.get("time").startsWith(date))) {
                continue;
            }
            String id = row.get("service_id");
            names.putIfAbsent(id, row.get("service"));
            double[] v = sums.computeIfAbsent(id, k -> new double[8]);
            v[at] += number(row.get("amount"));
            v[at + 1] += number(row.get("mycost"));
            v[at + 2] += number(row.get("comi"));
            v[at + 3] += number(row.get("chrg"));
        }
    }

    private static double number(String text) {
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
