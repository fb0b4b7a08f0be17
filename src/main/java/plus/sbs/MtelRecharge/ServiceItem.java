/*
 * Pairs a service's display name with its integer id, both fixed at construction and only read
 * afterwards.
 */
package plus.sbs.MtelRecharge;

public class ServiceItem {
    private String name;
    private int id;

    public ServiceItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
