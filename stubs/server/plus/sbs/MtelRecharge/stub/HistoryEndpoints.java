/*
 * Part of the stand-in for the MtelRecharge server (see StubServer): the histories.
 *
 * Transactions are rows of kind "trx", owner = the reseller's id, stored with server.add("trx", id, ...).
 * Every "trx" row holds these fields (all Strings):
 *   id, cat, service_id, service, amount, mycost, comi, chrg, status, time, bal, ip
 *   (mycost = amount - comi + chrg; status 0 pending, 1 process, 2 failed, 3/5 cancel, 4 complete;
 *    time "yyyy-MM-dd HH:mm:ss"; bal = the balance after it)
 * plus the fields its category's /history answer lists:
 *   cat 5 (recharge) and 6 (package), HistoryFlexiActivity:
 *     sender, username, receiver, type_name, transactionid, last_update, req_time,
 *     cname, oname, cCode, oCode (the answer adds cost = mycost)
 *   cat 2 (card), HistoryCardActivity, and cat 4 (balance card, chosen here), HistoryBalanceCardActivity:
 *     sender, sender_name, oname, date_update, type_name, serial, pin, expire_date, usage_desc
 *     (a balance card: oname "Balance Card", serial = the number it went to, pin = the card's code)
 *   cat 1 (SMS), HistorySMSActivity:
 *     sender, sender_name, sender_id, receiver, sms, send_time
 *   cat 8 (bill), HistoryBillActivity:
 *     sender, sender_name, receiver (account id), ac_title, ac_area, opt_name, ref_id, ref_number, last_update
 *
 * Payments are rows of kind "payment", owner = the payer's id:
 *   to (the receiving reseller's id), bal_to_name, amount, actual, paytime, note,
 *   p_type (1 transfer, 2 returned, 3 refund), type (its name)
 *
 * /history        the signed-in reseller's "trx" rows of KEY_CAT (5 also takes 6), newest first,
 *                 narrowed by KEY_SERVICE (service_id), KEY_NUMBER (part of receiver), KEY_FROM/KEY_TO (dates)
 * /balanceHistory the payments the signed-in reseller received, of P_TYPE (0 all)
 * /rsPayHistory   the payments the signed-in reseller made to RSID (or to all without one), of P_TYPE (0 all)
 * The screens page by a growing end mark (KEY_LIMIT or OFFSET: 20, 40, ...) and append what comes: each answer is
 * the 20 rows before that mark; none left answers data 0.
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryEndpoints {

    static void register(StubServer s) {
        seed(s);
        s.on("history", call -> {
            if (call.user == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            String cat = call.get("KEY_CAT");
            String service = call.get("KEY_SERVICE");
            String number = call.get("KEY_NUMBER");
            String from = call.get("KEY_FROM");
            String to = call.get("KEY_TO");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> row : s.find("trx", call.user.id)) {
                String rowCat = row.get("cat");
                if (!(rowCat.equals(cat) || (cat.equals("5") && rowCat.equals("6")))) {
                    continue;
                }
                if (given(service) && !service.equals(row.get("service_id"))) {
                    continue;
                }
                if (given(number) && !row.get("receiver").contains(number)) {
                    continue;
                }
                String day = row.get("time").substring(0, 10);
                if ((given(from) && day.compareTo(from) < 0) || (given(to) && day.compareTo(to) > 0)) {
                    continue;
                }
                out.add(row);
            }
            return page(out, call.get("KEY_LIMIT"));
        });
        s.on("balanceHistory", call -> {
            if (call.user == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            List<Map<String, String>> out = new ArrayList<>();
            synchronized (s) {
                for (int i = s.rows.size() - 1; i >= 0; i--) {
                    Map<String, String> row = s.rows.get(i);
                    if (row.get("kind").equals("payment") && row.get("to").equals(String.valueOf(call.user.id))
                            && ofType(row, call.get("P_TYPE"))) {
                        out.add(row);
                    }
                }
            }
            return page(out, call.get("OFFSET"));
        });
        s.on("rsPayHistory", call -> {
            if (call.user == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            String rsId = call.get("RSID");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> row : s.find("payment", call.user.id)) {
                if ((!given(rsId) || rsId.equals(row.get("to"))) && ofType(row, call.get("P_TYPE"))) {
                    out.add(row);
                }
            }
            return page(out, call.get("OFFSET"));
        });
    }

    /** A filter value the screens send when they mean "any": "", "0" or "null". */
    private static boolean given(String value) {
        return !value.isEmpty() && !value.equals("0") && !value.equals("null");
    }

    private static boolean ofType(Map<String, String> row, String pType) {
        return !given(pType) || pType.equals(row.get("p_type"));
    }

    /** The 20 rows before the end mark, in the history envelope. */
    private static String page(List<Map<String, String>> rows, String endMark) throws Exception {
        int end = Integer.parseInt(endMark);
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, end - 20); i < Math.min(end, rows.size()); i++) {
            JSONObject row = StubServer.json(rows.get(i));
            if (row.has("mycost")) {
                row.put("cost", row.get("mycost"));
            }
            list.put(row);
        }
        JSONObject answer = StubServer.ok().put("data", list.length() > 0 ? 1 : 0);
        if (list.length() > 0) {
            answer.put("history", list);
        }
        return StubServer.sealed(answer);
    }

    // ---- seed: a few past transactions and payments ------------------------------------------

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static String hoursAgo(int hours) {
        synchronized (TIME) {
            return TIME.format(new Date(System.currentTimeMillis() - hours * 3600_000L));
        }
    }

    /** A "trx" row with the fields every category holds; the category's own fields follow in pairs. */
    public static Map<String, String> trx(StubServer s, StubServer.Account a, String cat, String serviceId, String service,
                                   int amount, double comi, double chrg, int status, String time, String... fields) {
        double mycost = amount - comi + chrg;
        a.balance -= mycost;
        Map<String, String> row = s.add("trx", a.id, "id", String.valueOf(s.newId()), "cat", cat, "service_id", serviceId,
                "service", service, "amount", String.valueOf(amount), "mycost", money(mycost), "comi", money(comi),
                "chrg", money(chrg), "status", String.valueOf(status), "time", time, "bal", money(a.balance),
                "ip", "10.0.0.5");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        return row;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static void seed(StubServer s) {
        StubServer.Account me = s.account("reseller");
        // the rows' "bal" runs down from today's balances, which stay as they are
        double[] balances = new double[s.accounts.size()];
        for (int i = 0; i < balances.length; i++) {
            balances[i] = s.accounts.get(i).balance;
        }
        // 24 recharges and packages, one every 6 hours back from now, oldest stored first
        for (int i = 23; i >= 0; i--) {
            boolean pack = i % 3 == 2;
            String time = hoursAgo(6 * i + 1);
            String number = "0171" + (1000000 + i * 1111);
            trx(s, me, pack ? "6" : "5", pack ? "128" : "64", pack ? "Internet Pack" : "Flexiload", 20 + 10 * i,
                    (20 + 10 * i) * 0.02, 0, i == 1 ? 2 : 4, time,
                    "sender", String.valueOf(me.id), "username", me.userName, "receiver", number, "type_name", "Prepaid",
                    "transactionid", "TX" + (5000 + i), "last_update", time, "req_time", time, "cname", "Bangladesh",
                    "oname", "Grameenphone", "cCode", "BD", "oCode", "GP");
        }
        for (StubServer.Account sub : s.accounts) {
            if (sub.parent == me.id) {
                String time = hoursAgo(2);
                trx(s, sub, "5", "64", "Flexiload", 50 * sub.id / 10, 1, 0, 4, time,
                        "sender", String.valueOf(sub.id), "username", sub.userName, "receiver", "01811" + sub.id + "0000",
                        "type_name", "Prepaid", "transactionid", "TX" + sub.id, "last_update", time, "req_time", time,
                        "cname", "Bangladesh", "oname", "Robi", "cCode", "BD", "oCode", "RB");
            }
        }
        String[][] cards = {{"100", "1234-5678", "98127341"}, {"300", "2234-5678", "18273645"}, {"500", "3234-5678", "55512340"}};
        for (int i = 0; i < cards.length; i++) {
            String time = hoursAgo(30 - 10 * i);
            trx(s, me, "2", "256", "Prepaid Card", Integer.parseInt(cards[i][0]), 3, 0, 4, time,
                    "sender", String.valueOf(me.id), "sender_name", me.fullName, "oname", "Teletalk", "date_update", time,
                    "type_name", "Scratch Card", "serial", cards[i][1], "pin", cards[i][2], "expire_date", "2027-12-31",
                    "usage_desc", "Dial *123*PIN#");
        }
        String[] smsTo = {"01711223344", "01911223344", "01511223344"};
        for (int i = 0; i < smsTo.length; i++) {
            String time = hoursAgo(20 - 5 * i);
            trx(s, me, "1", "32", "Bulk SMS", 1, 0, 0.5, 4, time,
                    "sender", String.valueOf(me.id), "sender_name", me.fullName, "sender_id", "MTEL", "receiver", smsTo[i],
                    "sms", "Your order " + (i + 1) + " is ready.", "send_time", time);
        }
        String[][] bills = {{"DESCO", "DESCO Prepaid", "Mirpur", "Abdul Karim", "1200"}, {"WASA", "Dhaka WASA", "Gulshan", "N/A", "850"}};
        for (int i = 0; i < bills.length; i++) {
            String time = hoursAgo(40 - 12 * i);
            trx(s, me, "8", "1024", bills[i][0], Integer.parseInt(bills[i][4]), 5, 10, 4, time,
                    "sender", String.valueOf(me.id), "sender_name", me.fullName, "receiver", "5566778" + i,
                    "ac_title", bills[i][3], "ac_area", bills[i][2], "opt_name", bills[i][1], "ref_id", "BP9988" + i,
                    "ref_number", "INV-20" + i, "last_update", time);
        }
        String[] cardTo = {"01722334455", "01822334455"};
        for (int i = 0; i < cardTo.length; i++) {
            String time = hoursAgo(15 - 6 * i);
            trx(s, me, "4", "4096", "Balance Card", 100 * (i + 1), 1, 0, 4, time,
                    "sender", String.valueOf(me.id), "sender_name", me.fullName, "oname", "Balance Card",
                    "date_update", time, "type_name", "Balance Card", "serial", cardTo[i], "pin", "BC7" + i + "0011",
                    "expire_date", "2027-06-30", "usage_desc", "Balance card");
        }
        for (int i = 0; i < balances.length; i++) {
            s.accounts.get(i).balance = balances[i];
        }
        // payments: three the reseller received from its parent, four it made to its sub-resellers
        String[] typeNames = {"", "Transfer", "Returned", "Refund"};
        int[][] payments = {{me.parent, me.id, 2000, 1}, {me.parent, me.id, 500, 2}, {me.parent, me.id, 1500, 1},
                {me.id, 21, 300, 1}, {me.id, 22, 400, 1}, {me.id, 21, 50, 3}, {me.id, 22, 100, 2}};
        for (int i = 0; i < payments.length; i++) {
            int[] p = payments[i];
            StubServer.Account to = null;
            for (StubServer.Account a : s.accounts) {
                if (a.id == p[1]) {
                    to = a;
                }
            }
            s.add("payment", p[0], "to", String.valueOf(p[1]), "bal_to_name", to.fullName, "amount", String.valueOf(p[2]),
                    "actual", String.valueOf(p[2]), "paytime", hoursAgo(48 - 6 * i), "note", "Payment " + (i + 1),
                    "p_type", String.valueOf(p[3]), "type", typeNames[p[3]]);
        }
    }
}
