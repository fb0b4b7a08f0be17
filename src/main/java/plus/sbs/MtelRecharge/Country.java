package plus.sbs.MtelRecharge;

/** A country of the request screens: shown in its grid as an operator is, by id, name and icon. */
public class Country extends Operator2 {

    public Country(String id, String name) {
        super(id, name);
    }
}
