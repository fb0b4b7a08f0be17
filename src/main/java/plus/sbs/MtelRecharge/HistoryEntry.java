package plus.sbs.MtelRecharge;

/** One received payment of the received history (/balanceHistory). */
public class HistoryEntry {
    private String name, amount, actual, payTime, note, type;

    public HistoryEntry(String name, String amount, String actual, String payTime, String note, String type) {
        this.name = name;
        this.amount = amount;
        this.actual = actual;
        this.payTime = payTime;
        this.note = note;
        this.type = type;
    }

    public String getName() {
        return name;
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
