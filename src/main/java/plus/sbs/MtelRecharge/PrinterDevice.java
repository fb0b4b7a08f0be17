/*
 * Pairs a printer's display name with its id; both are fixed when it is built.
 */
package plus.sbs.MtelRecharge;

public class PrinterDevice {
    private String name;
    private String id;

    public PrinterDevice(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
