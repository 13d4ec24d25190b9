/*
 * Builds the app database through SQLiteHelper with the "0001" suffix, both on external storage
 * and in app storage, then checks the tables created, the effect of a version bump, the SysSetting
 * key/value helpers and the static version compare. setUp mounts external storage because the true
 * flag puts the database file there.
 */
package cc.tool;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    /**
     * The tables are listed in creation order, which tables() reads back by sqlite_master rowid;
     * most names carry the "0001" given to the constructor.
     */
    static final List<String> TABLES = Arrays.asList("SysSetting", "cst_0001", "pro_epl_0001", "set_0001", "txn_0001",
            "log_epl_0001", "cc_monthly_kind_0001", "cc_monthly_rate_0001", "d2r_0001", "d2p_0001", "cc_rate_0001",
            "set_main", "cc_invoice_0001", "p2dbns_0001", "invoice_txn_0001", "desk", "trand_item", "Phrase");
    private Context app;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        // Skips the tables that SQLite and Android add themselves.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not in ('android_metadata','sqlite_sequence') order by rowid", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    @Test
    public void createsEveryTableOnTheSdCardAndInAppStorage() {
        // The last argument chooses the location: true puts FIGapp.db3 in db/ on external storage,
        // and false uses the app's database path.
        SQLiteHelper sd = new SQLiteHelper(app, Variable.DBname, "0001", null, Variable.DBVer, true);
        assertEquals(TABLES, tables(sd.getWritableDatabase()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "db/FIGapp.db3").isFile());
        sd.close();
        SQLiteHelper local = new SQLiteHelper(app, Variable.DBname, "0001", null, Variable.DBVer, false);
        assertEquals(TABLES, tables(local.getWritableDatabase()));
        assertTrue(app.getDatabasePath(Variable.DBname).isFile());
        local.close();
    }

    @Test
    public void versionChangeRecreatesTables() {
        SQLiteHelper old = new SQLiteHelper(app, Variable.DBname, "0001", null, Variable.DBVer, true);
        old.getWritableDatabase().execSQL("insert into desk(id) values('D1')");
        assertEquals(1, old.getRowCount("desk"));
        old.close();
        // Reopening with DBVer + 1 recreates every table, so the row inserted earlier is gone.
        SQLiteHelper next = new SQLiteHelper(app, Variable.DBname, "0001", null, Variable.DBVer + 1, true);
        SQLiteDatabase db = next.getWritableDatabase();
        assertEquals(Variable.DBVer + 1, db.getVersion());
        assertEquals(TABLES, tables(db));
        assertEquals(0, next.getRowCount("desk"));
        next.close();
    }

    @Test
    public void sysSettingsAreSetUpdatedAndDeleted() {
        SQLiteHelper h = new SQLiteHelper(app, Variable.DBname, "0001", null, Variable.DBVer, true);
        // Holding an earlier handle checks that the setting helpers leave the shared connection
        // open.
        SQLiteDatabase held = h.getWritableDatabase();
        h.SetSysSetting("printer", "USB0");
        assertEquals("USB0", h.GetSysSetting("printer"));
        assertTrue(held.isOpen());
        h.SetSysSetting("printer", "USB1");
        assertEquals("USB1", h.GetSysSetting("SysSetting", "printer"));
        // The second set updates the existing row instead of adding another.
        assertEquals(1, h.getRowCount1("select * from SysSetting where mod_sts='A'"));
        // A true third argument deletes the key, so reading it afterwards returns the default.
        h.SetSysSetting("printer", "", true);
        assertEquals("none", h.GetSysSetting("SysSetting", "printer", "none"));
        assertEquals(0, h.getRowCount("SysSetting"));
    }

    @Test
    public void ifNewVerComparesParts() {
        // Parts compare as numbers, so 10 beats 9; equal versions, a different number of parts, or
        // a non-numeric part all give false.
        assertTrue(SQLiteHelper.ifNewVer("1.2.10", "1.2.9"));
        assertFalse(SQLiteHelper.ifNewVer("1.2.9", "1.2.10"));
        assertFalse(SQLiteHelper.ifNewVer("1.2", "1.2"));
        assertFalse(SQLiteHelper.ifNewVer("1.3", "1.2.9"));
        assertFalse(SQLiteHelper.ifNewVer("1.a", "1.2"));
    }
}
