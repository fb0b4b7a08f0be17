/*
 * Keeps a local SQLite cache of services, modes, rates, saved numbers and notices in five tables.
 * onCreate builds the tables and onUpgrade drops and rebuilds all of them. Each method opens the
 * database for writing. Insert and clear methods write or wipe one table. Query methods return a
 * Cursor over one table, filtered by the string ids passed in.
 */
package plus.sbs.MtelRecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalDatabase extends SQLiteOpenHelper {


    public LocalDatabase(Context c) {
        // Database file "sbs_pro" at schema version 2. Raising this number makes onUpgrade drop
        // every table, which erases all cached rows.
        super(c, "sbs_pro", null, 2);
    }

    /**
     * Removes every row whose NUMBER equals n, so duplicate saved numbers all go at once. No match
     * is not an error.
     */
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

    /**
     * The query methods return an open Cursor without closing the database. The caller must read
     * and close the cursor itself.
     */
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
        // A row with TYPE '-1' matches any mode, so prefixes for the given mode come back together
        // with those that apply to all modes.
        return s.rawQuery("SELECT PREFIX FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1')", new String[]{serviceId, mid});
    }

    public Cursor getRateValues(String serviceId, String mid, String pre) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS FROM rates" +
                " WHERE SERVICE_ID=?" + " AND (TYPE=? OR TYPE='-1')" + " AND PREFIX=?", new String[]{serviceId, mid, pre});
    }

    /**
     * Both TYPE and OID treat -1 as match-any. Sorting by OID and then TYPE descending puts the
     * most specific row first when the real ids are above -1. For example, with oid 5, a row with
     * OID 5 comes before a row with OID -1.
     */
    public Cursor getRateValuesByOid(String serviceId, String mid, String pre, String cid, String oid) {
        SQLiteDatabase s = this.getWritableDatabase();
        return s.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS FROM rates" +
                " WHERE SERVICE_ID=?" + " AND (TYPE=? OR TYPE='-1')" +
                " AND PREFIX=?" + " AND CID=?" + " AND (OID=? OR OID='-1')" +
                " ORDER BY OID DESC,TYPE DESC", new String[]{serviceId, mid, pre, cid, oid});
    }

    /**
     * Returns services in either of the two categories. Passing the same id twice limits the query
     * to one category.
     */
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

    /**
     * SQLiteDatabase.insert returns -1 on failure, so true means one row was added.
     */
    public boolean insertMode(String modeId, String modeName, String serviceId) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("MODE_ID", modeId);
        cv.put("MODE_NAME", modeName);
        cv.put("SERVICE_ID", serviceId);

        long result = s.insert("modes", null, cv);
        s.close();
        return result != -1;
    }

    public void clearModes() {
        SQLiteDatabase s = this.getWritableDatabase();
        s.execSQL("DELETE FROM modes");
        s.close();
    }

    /**
     * Unlike the other inserts, this one and clearNotices leave the database open after writing.
     */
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

    /**
     * Every value arrives as a string. The columns declared INTEGER or REAL convert numeric text
     * by SQLite type affinity, and any other text is stored as text.
     */
    public boolean insertRate(String serviceId, String type, String prefix, String rate, String commission, String charge, String status, String name, String cid, String oid, String opName, String typeName) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("SERVICE_ID", serviceId);
        cv.put("TYPE", type);
        cv.put("PREFIX", prefix);
        cv.put("RATE", rate);
        cv.put("COMMISSION", commission);
        cv.put("CHARGE", charge);
        cv.put("STATUS", status);
        cv.put("NAME", name);
        cv.put("CID", cid);
        cv.put("OID", oid);
        cv.put("OP_NAME", opName);
        cv.put("TYPE_NAME", typeName);

        long result = s.insert("rates", null, cv);
        s.close();
        return result != -1;
    }

    public boolean insertService(String title, String type, String status, String minAmount, String maxAmount, String requiredPin, String requiredNid, String requiredNidName, String cid, String catId, String aset, String optType, String nset) {
        SQLiteDatabase s = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("TITLE", title);
        cv.put("TYPE", type);
        cv.put("STATUS", status);
        cv.put("MIN_AMOUNT", minAmount);
        cv.put("MAX_AMOUNT", maxAmount);
        cv.put("REQUIRED_PIN", requiredPin);
        cv.put("REQUIRED_NID", requiredNid);
        cv.put("REQUIRED_NIDNAME", requiredNidName);
        cv.put("CID", cid);
        cv.put("CATID", catId);
        cv.put("ASET", aset);
        cv.put("OPT_TYPE", optType);
        cv.put("NSET", nset);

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

    /**
     * Called by SQLiteOpenHelper only when the database file does not exist yet. Each table gets
     * an autoincrement ID, and the other column names must match the strings used by the insert
     * and query methods.
     */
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

    /**
     * Runs on any version increase, whatever the old version. The cache is not migrated: all five
     * tables are dropped and rebuilt empty, and the app must refill them.
     */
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
