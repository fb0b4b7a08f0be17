/*
 * Holds one payment's amount, actual value, time, note and type as the strings received.
 * HistoryEntry extends it with a recipient name, so PaymentHistoryAdapter can also show those
 * entries.
 */
package plus.sbs.MtelRecharge;

/** One payment to a reseller (/rsPayHistory). */
public class PaymentHistoryItem2 {
    private String amount, actual, payTime, note, type;

    public PaymentHistoryItem2(String amount, String actual, String payTime, String note, String type) {
        this.amount = amount;
        this.actual = actual;
        this.payTime = payTime;
        this.note = note;
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public String getActual() {
        return actual;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }
}
