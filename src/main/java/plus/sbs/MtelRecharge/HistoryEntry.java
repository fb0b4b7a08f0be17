package plus.sbs.MtelRecharge;

/** One received payment of the received history (/balanceHistory): a payment with the name it went to (bal_to_name). */
public class HistoryEntry extends PaymentHistoryItem2 {
    private String name;

    public HistoryEntry(String name, String amount, String actual, String payTime, String note, String type) {
        super(amount, actual, payTime, note, type);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
