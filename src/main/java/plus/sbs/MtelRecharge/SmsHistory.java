/*
 * Holds one sent SMS for the history list, with its values fixed at construction and read only
 * through the getters.
 */
package plus.sbs.MtelRecharge;

/** One SMS of the SMS history (/history, category 1). */
public class SmsHistory {
    private String receiver, sms, cost, time;
    /**
     * Numeric state that SmsHistoryAdapter turns into a label by array index, so it has to stay
     * between 0 and 5.
     */
    private int status;

    public SmsHistory(String sender, String senderName, String receiver, String senderId, String sms, String cost,
                      String time, String sendTime, String ip, int status, String service) {
        this.receiver = receiver;
        this.sms = sms;
        this.cost = cost;
        this.time = time;
        this.status = status;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getSms() {
        return sms;
    }

    public String getCost() {
        return cost;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
