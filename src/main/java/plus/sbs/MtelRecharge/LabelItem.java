/*
 * Holds one list entry's text, which the menu adapters read to pick that row's styling.
 */
package plus.sbs.MtelRecharge;

public class LabelItem {
    private String label;

    public LabelItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
