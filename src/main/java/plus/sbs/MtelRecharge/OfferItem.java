/*
 * Holds one offer's country, operator, description, amount and discount as the strings received;
 * the getters return them unchanged for OffersAdapter.
 */
package plus.sbs.MtelRecharge;

public class OfferItem {
    private String country;
    private String operator;
    private String description;
    /**
     * The amount and discount are kept as text, so no arithmetic or number formatting happens
     * here.
     */
    private String amount;
    private String discount;

    public OfferItem(String country, String operator, String description, String amount, String discount) {
        this.country = country;
        this.operator = operator;
        this.description = description;
        this.amount = amount;
        this.discount = discount;
    }

    public String getCountry() {
        return country;
    }

    public String getOperator() {
        return operator;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }
}
