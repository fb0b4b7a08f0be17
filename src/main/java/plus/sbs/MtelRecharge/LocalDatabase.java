package plus.sbs.MtelRecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabase extends SQLiteOpenHelper {


    public LocalDatabase(Context c) {
        super(c, "sbs_pro", null, 2);
    }

    public void deleteNumber(String n) {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM numbers WHERE NUMBER=?", new Object[]{n});
        s.close();
    }

    public void clearNumbers() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM numbers");
        s.close();
    }

    public Cursor getModes(String id) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT MODE_ID,MODE_NAME FROM modes WHERE SERVICE_ID=?", new String[]{id});
    }

    public Cursor getNotices() {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT * FROM notice ORDER BY ID DESC", null);
    }

    public Cursor getNumbers() {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT NUMBER FROM numbers", null);
    }

    public Cursor getRates() {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT SERVICE_ID, TYPE, PREFIX, RATE, COMMISSION, CHARGE, STATUS, NAME,OP_NAME,TYPE_NAME FROM rates", null);
    }

    public Cursor getServices() {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT TITLE, TYPE, STATUS, CID, CATID, OPT_TYPE FROM services", null);
    }

    public Cursor getServiceCids(String id) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT CID FROM services WHERE TYPE=?", new String[]{id});
    }

    public Cursor getServiceNsets(String id) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT NSET FROM services WHERE TYPE=?", new String[]{id});
    }

    public Cursor getRatePrefixes(String serviceId, String mid) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT PREFIX FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1')", new String[]{serviceId, mid});
    }

    public Cursor getRateValues(String serviceId, String mid, String pre) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS FROM rates" +
                " WHERE SERVICE_ID=?" + " AND (TYPE=? OR TYPE='-1')" + " AND PREFIX=?", new String[]{serviceId, mid, pre});
    }

    public Cursor getRateValuesByOid(String serviceId, String mid, String pre, String cid, String oid) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS FROM rates" +
                " WHERE SERVICE_ID=?" + " AND (TYPE=? OR TYPE='-1')" +
                " AND PREFIX=?" + " AND CID=?" + " AND (OID=? OR OID='-1')" +
                " ORDER BY OID DESC,TYPE DESC", new String[]{serviceId, mid, pre, cid, oid});
    }

    public Cursor getServicesByCategories(String id1, String id2) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT TITLE, TYPE FROM services WHERE CATID=? OR CATID=?", new String[]{id1, id2});
    }

    public Cursor getServiceTitles(String id) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT TITLE FROM services WHERE TYPE=?", new String[]{id});
    }

    public Cursor getServiceRequirements(String id) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT REQUIRED_PIN,REQUIRED_NID,REQUIRED_NIDNAME,ASET FROM services WHERE TYPE=?", new String[]{id});
    }

    public boolean insertMode(String a, String b, String c) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("MODE_ID", a);
        cv.put("MODE_NAME", b);
        cv.put("SERVICE_ID", c);

        long result = s.insert("modes", null, cv);
        s.close();
        return result != -1;
    }

    public void clearModes() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM modes");
        s.close();
    }

    public boolean insertNotice(String ti, String su, String mg, String id, String msgSts) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("TIME", ti);
        cv.put("SUBJECT", su);
        cv.put("MESSAGE", mg);
        cv.put("NOTICE_ID", id);
        cv.put("NOTICE_STATUS", msgSts);

        return s.insert("notice", null, cv) != -1;
    }

    public boolean insertNumber(String n) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("NUMBER", n);

        long result = s.insert("numbers", null, cv);
        s.close();
        return result != -1;
    }

    public void clearNotices() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM notice");
    }

    public boolean insertRate(String aa, String a, String b, String c, String d, String e, String f, String g, String h, String i, String j, String k) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("SERVICE_ID", aa);
        cv.put("TYPE", a);
        cv.put("PREFIX", b);
        cv.put("RATE", c);
        cv.put("COMMISSION", d);
        cv.put("CHARGE", e);
        cv.put("STATUS", f);
        cv.put("NAME", g);
        cv.put("CID", h);
        cv.put("OID", i);
        cv.put("OP_NAME", j);
        cv.put("TYPE_NAME", k);

        long result = s.insert("rates", null, cv);
        s.close();
        return result != -1;
    }

    public boolean insertService(String a, String b, String c, String d, String e, String f, String g, String h, String i, String j, String k, String l, String m) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("TITLE", a);
        cv.put("TYPE", b);
        cv.put("STATUS", c);
        cv.put("MIN_AMOUNT", d);
        cv.put("MAX_AMOUNT", e);
        cv.put("REQUIRED_PIN", f);
        cv.put("REQUIRED_NID", g);
        cv.put("REQUIRED_NIDNAME", h);
        cv.put("CID", i);
        cv.put("CATID", j);
        cv.put("ASET", k);
        cv.put("OPT_TYPE", l);
        cv.put("NSET", m);

        long result = s.insert("services", null, cv);
        s.close();
        return result != -1;
    }

    public void clearRates() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM rates");
        s.close();
    }

    public void clearServices() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM services");
        s.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table services " +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TITLE TEXT," +
                "TYPE INTEGER," +
                "STATUS INTEGER," +
                "MIN_AMOUNT INTEGER," +
                "MAX_AMOUNT INTEGER," +
                "REQUIRED_PIN INTEGER," +
                "REQUIRED_NID INTEGER," +
                "REQUIRED_NIDNAME INTEGER," +
                "CID INTEGER," +
                "CATID INTEGER," +
                "ASET TEXT," +
                "OPT_TYPE INTEGER," +
                "NSET TEXT)");

        db.execSQL("create table modes" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "MODE_ID INTEGER," +
                "MODE_NAME TEXT," +
                "SERVICE_ID INTEGER)");

        db.execSQL("create table rates" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SERVICE_ID INTEGER," +
                "TYPE INTEGER," +
                "PREFIX TEXT," +
                "RATE REAL," +
                "COMMISSION REAL," +
                "CHARGE REAL," +
                "STATUS INTEGER," +
                "NAME TEXT," +
                "CID INTEGER," +
                "OID INTEGER," +
                "OP_NAME TEXT," +
                "TYPE_NAME TEXT)");

        db.execSQL("create table numbers" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT,NUMBER TEXT)");

        db.execSQL("create table notice" +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TIME TEXT," +
                "SUBJECT TEXT," +
                "MESSAGE TEXT," +
                "NOTICE_ID TEXT," +
                "NOTICE_STATUS TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS services");
        db.execSQL("DROP TABLE IF EXISTS modes");
        db.execSQL("DROP TABLE IF EXISTS rates");
        db.execSQL("DROP TABLE IF EXISTS numbers");
        db.execSQL("DROP TABLE IF EXISTS notice");
        onCreate(db);
    }
}
