/*
 * Subject, message and time of one complaint, taken from the complaint list reply; they are set
 * once and read only through the getters.
 */
package plus.sbs.MtelRecharge;

public class ComplainItem {
    private String subject;
    private String message;
    private String time;

    public ComplainItem(String subject, String message, String time) {
        this.subject = subject;
        this.message = message;
        this.time = time;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
