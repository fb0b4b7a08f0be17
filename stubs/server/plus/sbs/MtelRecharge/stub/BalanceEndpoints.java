/*
 * Stand-in for the server's balance endpoints (part of the stand-in server, not the real one):
 * /balanceCard_add sends a balance card (a new card PIN for a number and amount, paid from the
 * sender's balance); /balance_add tops up the signed-in balance with a card PIN it issued, once.
 */
package plus.sbs.MtelRecharge.stub;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

class BalanceEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.on("balanceCard_add", call -> {
            StubServer.Account a = call.user;
            if (a == null) {
                return StubServer.sealed(new org.json.JSONObject().put("success", 2));
            }
            if (!a.pin.equals(call.get("KEY_USERPIN"))) {
                return StubServer.sealed(StubServer.refused("Wrong PIN."));
            }
            double amount;
            try {
                amount = Double.parseDouble(call.get("KEY_AMOUNT"));
            } catch (NumberFormatException e) {
                return StubServer.sealed(StubServer.refused("Invalid amount."));
            }
            if (amount <= 0 || amount > a.balance) {
                return StubServer.sealed(StubServer.refused("Insufficient balance."));
            }
            String number = call.get("KEY_NUMBER");
            String pin;
            synchronized (s) {
                do {
                    pin = String.format(Locale.US, "%012d", RANDOM.nextLong() & Long.MAX_VALUE).substring(0, 12);
                } while (card(s, pin) != null);
                a.balance -= amount;
                s.add("bcard", a.id, "id", String.valueOf(s.newId()), "number", number,
                        "amount", String.format(Locale.US, "%.2f", amount), "pin", pin, "status", "Unused",
                        "time", StubServer.now());
            }
            return StubServer.sealed(StubServer.ok().put("error", "Balance card of " + call.get("KEY_AMOUNT")
                    + " sent to " + number + "."));
        });
        s.on("balance_add", call -> {
            StubServer.Account a = call.user;
            if (a == null) {
                return StubServer.sealed(new org.json.JSONObject().put("success", 2));
            }
            synchronized (s) {
                Map<String, String> card = card(s, call.get("KEY_CARDPIN"));
                if (card == null || !card.get("status").equals("Unused")) {
                    return StubServer.sealed(StubServer.refused("Invalid or used card PIN."));
                }
                card.put("status", "Used");
                a.balance += Double.parseDouble(card.get("amount"));
                return StubServer.sealed(StubServer.ok().put("error", "Balance added: " + card.get("amount")));
            }
        });
    }

    /** The issued card with this PIN, whoever sent it. */
    private static Map<String, String> card(StubServer s, String pin) {
        for (Map<String, String> row : s.rows) {
            if (row.get("kind").equals("bcard") && pin.equals(row.get("pin"))) {
                return row;
            }
        }
        return null;
    }
}
