/*
 * Holds one purchased card for display. Of the values the constructor receives, it keeps the
 * operator name, amount, cost, time, serial, PIN and expiry date, which the getters return
 * unchanged.
 */
package plus.sbs.MtelRecharge;

/** One card of the card history (/history, category 2; balance cards: category 4). */
public class HistoryItem3 {
    private String operatorName, amount, cost, time, serial, pin, expireDate;

    /**
     * Fourteen positional String arguments: a swapped pair such as serial and pin compiles without
     * complaint and shows the wrong value.
     */
    public HistoryItem3(String sender, String senderName, String operatorName, String amount, String cost, String balance,
                        String dateUpdate, String time, String ip, String service, String serial, String pin,
                        String expireDate, String usageDesc) {
        this.operatorName = operatorName;
        this.amount = amount;
        this.cost = cost;
        this.time = time;
        this.serial = serial;
        this.pin = pin;
        this.expireDate = expireDate;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getTime() {
        return time;
    }

    public String getSerial() {
        return serial;
    }

    public String getPin() {
        return pin;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
