package plus.sbs.MtelRecharge;

public class BankPaymentItem {
    private String amount;
    private String charge;
    private String details;
    private String note;
    private String updated;
    private String created;
    private String shortName;
    private int status;

    public BankPaymentItem(String amount, String charge, String details, String note, String updated, String created, String shortName, int status) {
        this.amount = amount;
        this.charge = charge;
        this.details = details;
        this.note = note;
        this.updated = updated;
        this.created = created;
        this.shortName = shortName;
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public String getCharge() {
        return charge;
    }

    public String getCreated() {
        return created;
    }

    public String getShortName() {
        return shortName;
    }

    public int getStatus() {
        return status;
    }
}
