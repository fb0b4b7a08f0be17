/*
 * Pairs an id with a display name; both are fixed at construction and read through getters.
 */
package plus.sbs.MtelRecharge;

public class EpinItem {
    private String id;
    private String name;

    public EpinItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
