/*
 * Holds a notice's title, body and date for NoticeAdapter; of the five constructor arguments, only
 * these three are kept.
 */
package plus.sbs.MtelRecharge;

public class Notice {
    private String title;
    private String body;
    private String date;

    public Notice(String title, String body, String date, String type, String code) {
        this.title = title;
        this.body = body;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
