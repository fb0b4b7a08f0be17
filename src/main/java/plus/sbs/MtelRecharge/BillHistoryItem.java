/*
 * Holds one bill payment from the bill history as sixteen strings and an integer status. All of
 * them are set once in the constructor and only read back through getters. Several constructor
 * parameters carry a different name from the field they fill: id fills referId, sender fills
 * posId, optName fills providerName, myCost fills cost, refId fills trxId, time fills createdTime,
 * receiver fills accountId, acTitle fills accountName, acArea fills areaName, refNumber fills
 * billNo, lastUpdate fills updateTime, ip fills ipAddress and service fills imageName.
 */
package plus.sbs.MtelRecharge;

/** One bill payment of the bill history (/history, category 8). */
public class BillHistoryItem {
    private String referId, posId, senderName, providerName, amount, cost, balance, trxId, createdTime, accountId,
            accountName, areaName, billNo, updateTime, ipAddress, imageName;
    /**
     * Status is the only numeric field; every other value is kept exactly as the text it was
     * given.
     */
    private int statusCode;

    /**
     * Arguments are positional and all but one are Strings, so callers must follow this exact
     * order. Status is the sixteenth argument and service is the last.
     */
    public BillHistoryItem(String id, String sender, String senderName, String optName, String amount, String myCost,
                           String balance, String refId, String time, String receiver, String acTitle, String acArea,
                           String refNumber, String lastUpdate, String ip, int status, String service) {
        this.referId = id;
        this.posId = sender;
        this.senderName = senderName;
        this.providerName = optName;
        this.amount = amount;
        this.cost = myCost;
        this.balance = balance;
        this.trxId = refId;
        this.createdTime = time;
        this.accountId = receiver;
        this.accountName = acTitle;
        this.areaName = acArea;
        this.billNo = refNumber;
        this.updateTime = lastUpdate;
        this.ipAddress = ip;
        this.statusCode = status;
        this.imageName = service;
    }

    public String getReferId() {
        return referId;
    }

    public String getPosId() {
        return posId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getProviderName() {
        return providerName;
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

    public String getTrxId() {
        return trxId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getImageName() {
        return imageName;
    }
}
