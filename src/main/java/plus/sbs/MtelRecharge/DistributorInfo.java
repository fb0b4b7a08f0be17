/*
 * Holds a distributor's name, mobile number and address parts (street, city, region, country).
 * They are given once to the constructor and read back through getters.
 */
package plus.sbs.MtelRecharge;

public class DistributorInfo {
    private String name, mobile, street, city, region, country;

    /**
     * All six arguments are Strings, so callers must keep this order.
     */
    public DistributorInfo(String name, String mobile, String street, String city, String region, String country) {
        this.name = name;
        this.mobile = mobile;
        this.street = street;
        this.city = city;
        this.region = region;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }
}
