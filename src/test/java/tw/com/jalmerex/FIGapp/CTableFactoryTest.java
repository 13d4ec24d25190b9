package tw.com.jalmerex.FIGapp;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.tool.StubRule;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTableFactoryTest {
    @Rule public StubRule stub = new StubRule();
    private SQLiteDatabase db;
    private CTableFactory items;

    @Before
    public void setUp() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table item(id text, qty integer, price real, pic blob, ModiDate, LastState, primary key(id))");
        db.execSQL("insert into item values('I1', 2, 2.5, x'01', null, 'A'), ('I2', 3, 1.5, null, null, 'A')");
        items = new CTableFactory(RuntimeEnvironment.getApplication(), db, "item");
    }

    private Cursor rows(String columns) {
        return items.GetBySql("select " + columns + " from item order by id", null);
    }

    @Test
    public void cursorsBecomeJson() throws Exception {
        JSONArray strings = items.cur2Json(rows("id, qty, price"));
        assertEquals("2", strings.getJSONObject(0).getString("qty"));
        JSONObject typed = new JSONArray(items.cursorToString(rows("*"))).getJSONObject(0);
        assertEquals(2, typed.get("qty"));
        assertEquals(2.5, typed.getDouble("price"), 0);
        assertEquals("AQ==", typed.getString("pic"));
        assertFalse(typed.has("ModiDate"));
        assertEquals("[{\"id\":\"I1\",\"qty\":2,\"price\":2.5,\"ModiDate\":null},{\"id\":\"I2\",\"qty\":3,\"price\":1.5,\"ModiDate\":null}]",
                items.cursorToJsonString(rows("id, qty, price, ModiDate")));
        assertEquals("[]", items.cursorToJsonString(items.GetBySql("select * from item where 0", null)));
        assertEquals("say \"hi\" \\", new JSONArray(items.cursorToJsonString(items.GetBySql("select 'say \"hi\" \\' as t", null)))
                .getJSONObject(0).getString("t"));
    }

    @Test
    public void statesAreSetAndDeleted() {
        items.UpdateByState("D");
        assertEquals(2, items.GetBySql("select * from item where LastState='D'", null).getCount());
        db.execSQL("insert into item(id, LastState) values('I3', 'A')");
        items.DeleteByState("D");
        Cursor left = items.GetByAll();
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("I3", left.getString(0));
    }

    @Test
    public void syncsRowsByLastState() throws Exception {
        stub.sql("create table item(id, qty, price, pic, ModiDate, LastState)",
                "insert into item values('I1', 5, 2.5, null, '2024-05-17T10:00:00', 'M'), ('I2', 3, 1.5, null, null, 'D'),"
                        + " ('I9', 1, 9.0, null, null, 'A')");
        assertEquals(3, items.UpdateByModiDate(stub.server.url(), "DLdata.ashx", "select * from item", true));
        assertTrue(items.l_cursor.isClosed());
        Cursor c = rows("id, qty, ModiDate");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(5, c.getInt(1));
        assertEquals("2024-05-17 10:00:00", c.getString(2));
        c.moveToNext();
        assertEquals("I9", c.getString(0));
        assertEquals(0, items.UpdateByModiDate(stub.server.url(), "DLdata.ashx", "select * from item where 0", true));
        assertEquals(-1, items.UpdateByModiDate("http://127.0.0.1:1/", "DLdata.ashx", "select 1", true));
        db.execSQL("create table t(id, qty not null, LastState, primary key(id))");
        CTableFactory t = new CTableFactory(RuntimeEnvironment.getApplication(), db, "t");
        assertThrows(SQLiteConstraintException.class, () -> t.UpdateByModiDate(stub.server.url(), "DLdata.ashx",
                "select 'T1' as id, null as qty, 'A' as LastState", true));
        assertFalse(db.inTransaction());
    }
}
