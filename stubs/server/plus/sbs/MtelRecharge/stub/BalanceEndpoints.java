/*
 * Part of the stand-in for the MtelRecharge server (see StubServer): the balance endpoints.
 * /balanceCard_add sends a balance card: it checks the sender's PIN and balance, issues a new card PIN
 *                  for the number and amount, lowers the sender's balance by the amount and stores the card
 *                  as a "trx" row of cat 4 (HistoryEndpoints), which HistoryBalanceCardActivity lists;
 *                  "used" marks whether its PIN has been added.
 * /balance_add     a card PIN issued here (cat 4) and not yet used raises the signed-in balance by the
 *                  card's amount, once; an unknown or used PIN answers 0.
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Map;

class BalanceEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.on("balanceCard_add", call -> {
            StubServer.Account a = call.user;
            if (a == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            if (!a.pin.equals(call.get("KEY_USERPIN"))) {
                return StubServer.sealed(StubServer.refused("Wrong PIN."));
            }
            int amount;
            try {
                amount = Integer.parseInt(call.get("KEY_AMOUNT"));
            } catch (NumberFormatException e) {
                return StubServer.sealed(StubServer.refused("Invalid amount."));
            }
            if (amount <= 0 || amount > a.balance) {
                return StubServer.sealed(StubServer.refused("Insufficient balance."));
            }
            String number = call.get("KEY_NUMBER");
            synchronized (s) {
                String pin;
                do {
                    pin = String.valueOf(100000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000000L);
                } while (card(s, pin) != null);
                String time = StubServer.now();
                HistoryEndpoints.trx(s, a, "4", "4096", "Balance Card", amount, 0, 0, 4, time,
                        "sender", String.valueOf(a.id), "sender_name", a.fullName, "oname", "Balance Card",
                        "date_update", time, "type_name", "Balance Card", "serial", number, "pin", pin,
                        "expire_date", LocalDate.now().plusYears(1).toString(), "usage_desc", "Balance card",
                        "used", "0");
            }
            return StubServer.sealed(StubServer.ok().put("error", "Balance card of " + amount + " sent to " + number + "."));
        });
        s.on("balance_add", call -> {
            StubServer.Account a = call.user;
            if (a == null) {
                return StubServer.sealed(new JSONObject().put("success", 2));
            }
            synchronized (s) {
                Map<String, String> card = card(s, call.get("KEY_CARDPIN"));
                if (card == null || "1".equals(card.get("used"))) {
                    return StubServer.sealed(StubServer.refused("Invalid or used card PIN."));
                }
                card.put("used", "1");
                a.balance += Double.parseDouble(card.get("amount"));
                return StubServer.sealed(StubServer.ok().put("error", "Balance added: " + card.get("amount") + "."));
            }
        });
    }

    /** The balance card with this PIN, whoever sent it. */
    private static Map<String, String> card(StubServer s, String pin) {
        for (Map<String, String> row : s.rows) {
            if (row.get("kind").equals("trx") && "4".equals(row.get("cat")) && pin.equals(row.get("pin"))) {
                return row;
            }
        }
        return null;
    }
}
