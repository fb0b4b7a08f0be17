/*
 * Stand-in for the MtelRecharge server (see StubServer): the request screens' endpoints. The countries and
 * operators a recharge (/intCountryList, /intOptList), a card (/getCardCnt, /getCardOpt) and a package
 * (/pkgOptList) offer, their icons (a blank PNG of any asked name under /sbs_andro/icons/, R.string.icon_url),
 * and /request, the last step of all three: checks the PIN and the balance, stores a "trx" row under the
 * service's history category (a card gets a new serial and PIN), lowers the balance and answers the message.
 */
package plus.sbs.MtelRecharge.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import plus.sbs.MtelRecharge.stub.StubServer.Account;
import plus.sbs.MtelRecharge.stub.StubServer.Call;
import plus.sbs.MtelRecharge.stub.StubServer.Service;

class RequestEndpoints {
    /** A 1x1 transparent PNG: missing art is a blank placeholder. */
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private final StubServer server;
    private final Random random = new Random();

    private RequestEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server, HttpServer http) {
        RequestEndpoints r = new RequestEndpoints(server);
        r.seed();
        server.on("intCountryList", c -> r.answer(c, r.countries("int", null), "country", "id", "name"));
        server.on("intOptList", c -> r.answer(c, r.operators("int", null, c.get("KEY_COUNTRY")), "oparator", "oid", "name", "pid"));
        server.on("getCardCnt", r::cardCatalogue);
        server.on("getCardOpt", c -> r.answer(c, r.operators("card", c.get("KEY_SERVICE"), c.get("KEY_COUNTRY")), "opList", "comCode", "oname"));
        server.on("pkgOptList", c -> r.answer(c, r.operators("pkg", null, null), "oparator", "id", "name"));
        server.on("request", r::request);
        http.createContext("/sbs_andro/icons/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, BLANK_PNG.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(BLANK_PNG);
            }
        });
    }

    private void seed() {
        String[][] countries = {{"int", "91", "India"}, {"int", "977", "Nepal"}, {"card", "880", "Bangladesh"}, {"card", "971", "UAE"}};
        for (String[] c : countries) {
            server.add("reqCountry", 0, "list", c[0], "id", c[1], "name", c[2]);
        }
        // list, id, name, country, service (of a card), pid (of a recharge operator)
        String[][] operators = {
                {"int", "301", "Airtel India", "91", "", "11"}, {"int", "302", "Jio", "91", "", "12"},
                {"int", "303", "Ncell", "977", "", "13"},
                {"card", "401", "Grameenphone", "880", "256", ""}, {"card", "402", "Robi", "880", "256", ""},
                {"card", "403", "Etisalat", "971", "256", ""},
                {"pkg", "501", "Grameenphone", "", "", ""}, {"pkg", "502", "Banglalink", "", "", ""}};
        for (String[] o : operators) {
            server.add("reqOperator", 0, "list", o[0], "id", o[1], "name", o[2], "country", o[3], "service", o[4], "pid", o[5]);
        }
    }

    /** The seeded rows of a kind and list, in seed order, narrowed to a field's value when one is given. */
    private List<Map<String, String>> rows(String kind, String list, String field, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : server.find(kind, 0)) {
            if (row.get("list").equals(list) && (value == null || row.get(field).equals(value))) {
                out.add(row);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private List<Map<String, String>> countries(String list, String id) {
        return rows("reqCountry", list, "id", id);
    }

    private List<Map<String, String>> operators(String list, String service, String country) {
        List<Map<String, String>> out = rows("reqOperator", list, "country", country);
        out.removeIf(o -> service != null && !o.get("service").equals(service));
        return out;
    }

    /** Rows as a JSON array of objects; the row fields id, name (then pid) under the names the screen reads. */
    private static JSONArray array(List<Map<String, String>> rows, String... names) throws Exception {
        String[] fields = {"id", "name", "pid"};
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            JSONObject o = new JSONObject();
            for (int i = 0; i < names.length; i++) {
                o.put(names[i], row.get(fields[i]));
            }
            array.put(o);
        }
        return array;
    }

    private String answer(Call call, List<Map<String, String>> rows, String key, String... names) throws Exception {
        if (call.user == null) {
            return StubServer.sealed(new JSONObject().put("success", 2));
        }
        if (rows.isEmpty()) {
            return StubServer.sealed(StubServer.refused("Nothing offered here."));
        }
        return StubServer.sealed(StubServer.ok().put(key, array(rows, names)));
    }

    /** The countries with cards of the service and, with one country only, that country's card operators. */
    private String cardCatalogue(Call call) throws Exception {
        List<Map<String, String>> countries = new ArrayList<>();
        for (Map<String, String> c : countries("card", null)) {
            if (!operators("card", call.get("KEY_SERVICE"), c.get("id")).isEmpty()) {
                countries.add(c);
            }
        }
        if (call.user == null || countries.isEmpty()) {
            return answer(call, countries, "cList");
        }
        String only = countries.size() == 1 ? countries.get(0).get("id") : null;
        return StubServer.sealed(StubServer.ok().put("cList", array(countries, "cntID", "cname"))
                .put("opList", array(operators("card", call.get("KEY_SERVICE"), only), "comCode", "oname")));
    }

    private String request(Call call) throws Exception {
        Account user = call.user;
        if (user == null) {
            return StubServer.sealed(new JSONObject().put("success", 2));
        }
        Service service = server.service(call.get("KEY_SERVICE"));
        int amount;
        try {
            amount = Integer.parseInt(call.get("KEY_AMOUNT"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String list = service == null ? "" : service.catId.equals("2") ? "card" : service.catId.equals("6") ? "pkg" : "int";
        List<Map<String, String>> operator = rows("reqOperator", list, "id", call.get("KEY_OPERATOR"));
        String error = service == null || operator.isEmpty() ? "Unknown service or operator."
                : !user.pin.equals(call.get("KEY_PIN")) ? "Wrong PIN."
                : amount <= 0 ? "Enter a valid amount."
                : amount > user.balance ? "Insufficient balance." : null;
        if (error != null) {
            return StubServer.sealed(StubServer.refused(error));
        }
        Map<String, String> op = operator.get(0);
        String time = StubServer.now();
        if (list.equals("card")) {
            // a card is issued at once: complete, with a new serial and PIN
            String serial = "SN" + server.newId();
            String pin = String.format(Locale.US, "%04d%04d%04d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000));
            synchronized (server) {
                HistoryEndpoints.trx(server, user, "2", service.type, service.title, amount, 0, 0, 4, time,
                        "sender", String.valueOf(user.id), "sender_name", user.fullName, "oname", op.get("name"),
                        "date_update", time, "type_name", service.title, "serial", serial, "pin", pin,
                        "expire_date", "2027-12-31", "usage_desc", "Dial *123*PIN#");
            }
            return StubServer.sealed(StubServer.ok().put("serial", serial).put("pin", pin)
                    .put("error", op.get("name") + " card of " + amount + " bought."));
        }
        // a recharge or package waits, pending, for the operator
        List<Map<String, String>> country = countries(list, op.get("country"));
        String number = call.get("KEY_NUMBER");
        synchronized (server) {
            HistoryEndpoints.trx(server, user, service.catId, service.type, service.title, amount, 0, 0, 0, time,
                    "sender", String.valueOf(user.id), "username", user.userName, "receiver", number,
                    "type_name", service.title, "transactionid", "", "last_update", time, "req_time", time,
                    "cname", country.isEmpty() ? "" : country.get(0).get("name"), "oname", op.get("name"),
                    "cCode", op.get("country"), "oCode", op.get("id"));
        }
        JSONObject answer = StubServer.ok().put("error", "Request of " + amount + " to " + number + " received.");
        return StubServer.sealed(answer);
    }
}
