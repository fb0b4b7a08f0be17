/*
 * Holds one recharge row for display. The constructor receives every field of a history entry but
 * keeps only the receiver, amount, cost, balance, transaction id, time, service and status, which
 * the getters return unchanged.
 */
package plus.sbs.MtelRecharge;

/** One recharge of the recharge history (/history, category 5). */
public class HistoryItem {
    private String receiver, amount, cost, balance, transactionId, time, service;
    /**
     * Kept as the int the caller passed; nothing here maps it to text.
     */
    private int status;

    /**
     * The arguments are positional and nearly all are Strings, so swapping two of them still
     * compiles; callers must keep exactly this order.
     */
    public HistoryItem(String sender, String username, String receiver, String amount, String cost, String balance,
                       String transactionId, String time, String service, String typeName, String lastUpdate, String ip,
                       int serviceId, int status, String requestTime, String customerName, String operatorName,
                       String customerCode, String operatorCode, String category, String id) {
        this.receiver = receiver;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.transactionId = transactionId;
        this.time = time;
        this.service = service;
        this.status = status;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getBalance() {
        return balance;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTime() {
        return time;
    }

    public String getService() {
        return service;
    }

    public int getStatus() {
        return status;
    }
}
