package plus.sbs.MtelRecharge;

/** An operator (or a country, or a package operator) as the request screens list it: its id and name. */
public class Operator2 {
    private String id;
    private String name;

    public Operator2(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
