/*
 * Stand-in for the server's registration and distributor endpoints (part of the stand-in server, not the real one).
 * Plain form fields in, plain JSON out, as RegisterActivity and the FindDistributors screens read them.
 */
package plus.sbs.MtelRecharge.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeSet;

class DistributorEndpoints {

    static void register(StubServer server) {
        String[][] seeded = {
                {"Dhaka Mobile House", "+8801811000001", "House 5, Road 2, Dhanmondi", "Dhaka", "Dhaka Division", "Bangladesh"},
                {"Gulshan Telecom", "+8801811000002", "Plot 9, Gulshan Avenue", "Dhaka", "Dhaka Division", "Bangladesh"},
                {"Port City Recharge", "+8801811000003", "22 Agrabad C/A", "Chittagong", "Chittagong Division", "Bangladesh"},
                {"Sylhet Flexi Point", "+8801811000004", "7 Zindabazar", "Sylhet", "Sylhet Division", "Bangladesh"}};
        for (String[] d : seeded) {
            server.add("distributor", 0, "fullname", d[0], "mobile", d[1], "address", d[2], "city", d[3], "state", d[4], "country", d[5]);
        }

        server.on("register", call -> {
            String mobile = call.get("KEY_MOBILE");
            if (known(server, mobile)) {
                return StubServer.refused("The mobile " + mobile + " is already registered.").toString();
            }
            server.add("pending_reseller", 0, "mobile", mobile, "fullname", call.get("KEY_FULLNAME"), "email", call.get("KEY_EMAIL"),
                    "lati", call.get("KEY_LATI"), "logi", call.get("KEY_LOGI"), "status", "pending", "time", StubServer.now());
            return StubServer.ok().put("error", "Thank you " + call.get("KEY_FULLNAME") + ", your registration is pending approval.").toString();
        });

        server.on("getDisCityList", call -> {
            TreeSet<String> cities = new TreeSet<>();
            for (Map<String, String> d : server.find("distributor", 0)) {
                cities.add(d.get("city"));
            }
            JSONArray result = new JSONArray();
            for (String city : cities) {
                result.put(new JSONObject().put("city", city));
            }
            return StubServer.ok().put("result", result).toString();
        });

        server.on("getDisDetails", call -> {
            JSONArray result = new JSONArray();
            for (Map<String, String> d : server.find("distributor", 0)) {
                if (d.get("city").equals(call.get("KEY_CITY"))) {
                    result.put(StubServer.json(d));
                }
            }
            return (result.length() == 0 ? StubServer.refused("No distributor in " + call.get("KEY_CITY") + ".")
                    : StubServer.ok().put("result", result)).toString();
        });
    }

    /** A mobile of an account or of a registration already received. */
    private static boolean known(StubServer server, String mobile) {
        for (StubServer.Account a : server.accounts) {
            if (mobile.equals(a.mobile)) {
                return true;
            }
        }
        for (Map<String, String> r : server.find("pending_reseller", 0)) {
            if (mobile.equals(r.get("mobile"))) {
                return true;
            }
        }
        return false;
    }
}
