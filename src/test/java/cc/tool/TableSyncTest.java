package cc.tool;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableSyncTest {
    @Rule public StubRule stub = new StubRule(300);
    private SQLiteHelper helper;
    private SQLiteDatabase db;
    private HttpHelper http;

    @Before
    public void setUp() throws Exception {
        helper = new SQLiteHelper(RuntimeEnvironment.getApplication(), Variable.DBname, "0001", null, Variable.DBVer, true);
        db = helper.getWritableDatabase();
        db.execSQL("insert into desk values('D1','20240101000000','0'),('D2','20240101000000','0')");
        stub.sql("create table desk(id,MODITIME,ModiState)",
                "insert into desk values('D2','20240601000000','0'),('D3','20240601000000','1')");
        http = new HttpHelper(RuntimeEnvironment.getApplication(), helper);
    }

    @After
    public void tearDown() {
        Variable.Offline = false;
    }

    private List<String> desks() {
        List<String> rows = new ArrayList<String>();
        Cursor c = db.rawQuery("select id||'@'||MODITIME from desk order by id", null);
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        return rows;
    }

    @Test
    public void modeOneReplacesAndAddsRows() throws Exception {
        assertEquals(false, http.HttpGetTableToDB("1", "desk", "select * from desk", ""));
        assertEquals(List.of("D1@20240101000000", "D2@20240601000000", "D3@20240601000000"), desks());
        assertTrue(http.updateTodbMsg.toString(), http.updateTodbMsg.indexOf("新增:1") > 0 && http.updateTodbMsg.indexOf("修改:1") > 0);
        db.execSQL("CREATE TABLE item(item_no,qty,CONSTRAINT pk_item PRIMARY KEY (item_no))");
        stub.sql("create table item(item_no, qty)", "insert into item values('I1', 2)");
        assertEquals(http.erMsgRegust, false, http.HttpGetTableToDB("1", "item", "select * from item", ""));
        assertEquals(1, helper.getRowCount("item"));
    }

    @Test
    public void modeTwoOverwritesAndModeThreeKeepsOld() {
        http.HttpGetTableToDB("3", "desk", "select * from desk", "");
        assertEquals(List.of("D1@20240101000000", "D2@20240101000000", "D3@20240601000000"), desks());
        http.HttpGetTableToDB("2", "desk", "select * from desk where id='D2'", "");
        assertEquals(List.of("D2@20240601000000"), desks());
        assertEquals(true, http.HttpGetTableToDB("2", "desk", "select * from desk union all select * from desk", ""));
        assertEquals(List.of("D2@20240601000000"), desks());
    }

    @Test
    public void deleteConditionRemovesRows() {
        http.HttpGetTableToDB("1", "desk", "select * from desk", "ModiState='1'");
        assertEquals(List.of("D1@20240101000000", "D2@20240601000000"), desks());
        assertTrue(http.updateTodbMsg.indexOf("刪除:1") > 0);
        assertEquals(true, http.HttpGetTableToDB("1", "desk", "select * from desk", "nocol='1'"));
    }

    @Test
    public void largeAnswerIsReadFromItsFile() throws Exception {
        StringBuilder many = new StringBuilder("insert into desk values('D4','20240701000000','0')");
        for (int i = 5; i < 40; i++) many.append(",('D").append(i).append("','20240701000000','0')");
        stub.sql(many.toString());
        http.HttpGetTableToDB("1", "desk", "select * from desk", "");
        assertEquals(39, helper.getRowCount("desk"));
        assertEquals(1, new File(stub.getRoot(), "Data").list().length);
    }

    @Test
    public void errorAnswerAndOfflineChangeNothing() {
        assertEquals(0, http.HttpGetTableToDB("1", "desk", "select * from nothing", ""));
        assertTrue(http.updateTodbMsg.indexOf("Err:") >= 0);
        Variable.Offline = true;
        assertEquals(0, http.HttpGetTableToDB("2", "desk", "select * from desk", ""));
        assertEquals(List.of("D1@20240101000000", "D2@20240101000000"), desks());
    }

    @Test
    public void dataTableGivesRowsAsMaps() {
        ArrayList<HashMap<String, Object>> rows = http.HttpGetDataTable("select id, ModiState, null as none from desk order by id");
        assertEquals(2, rows.size());
        assertEquals("D3", rows.get(1).get("id"));
        assertEquals("1", rows.get(1).get("ModiState"));
        assertFalse(rows.get(1).containsKey("none"));
    }

    @Test
    public void uploadDataFillsTheServersTable() throws Exception {
        assertTrue(http.UploadData(helper, stub.server.url(), "1", "u1", "desk_up", "select id, ModiState, null as note from desk"));
        ResultSet rs = stub.server.db.createStatement().executeQuery("select id, note from desk_up order by id");
        assertTrue(rs.next());
        assertEquals("D1", rs.getString(1));
        assertNull(rs.getString(2));
        assertTrue(rs.next());
        assertFalse(rs.next());
        assertEquals("", http.DataLoadOutDB(helper, "desk", "select * from desk where id='none'"));
    }

    @Test
    public void syncDeskTopGivesNewMarkOrOldOnError() throws Exception {
        stub.sql("create table trand_item(id,MODITIME,ModiState)", "insert into trand_item values('T1','20240601000000','0')");
        String mark = fmod.SyncDeskTop(RuntimeEnvironment.getApplication(), helper, "20240301000000");
        assertTrue(mark.compareTo("20240301000000") > 0);
        assertEquals(List.of("D1@20240101000000", "D2@20240601000000"), desks());
        assertEquals(1, helper.getRowCount("trand_item"));
        stub.sql("drop table trand_item");
        assertEquals("20240301000000", fmod.SyncDeskTop(RuntimeEnvironment.getApplication(), helper, "20240301000000"));
        Variable.DLUrl = "http://127.0.0.1:1/";
        assertEquals("20240301000000", fmod.SyncDeskTop(RuntimeEnvironment.getApplication(), helper, "20240301000000"));
    }

    @Test
    public void getPharseFindsCodeName() {
        db.execSQL("insert into Phrase values('PAY','01','現金')");
        assertEquals("現金", fmod.GetPharse(db, "PAY", "01"));
        assertEquals("", fmod.GetPharse(db, "PAY", "02"));
    }

    @Test
    public void uploadFilesStoresTheFile() throws Exception {
        File photo = new File(fmod.getSDPath("/temp"), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, (byte) 0xFF});
        assertTrue(http.UploadFiles(photo.getPath(), stub.server.url() + "upfile.aspx"));
        assertArrayEquals(new byte[] {1, 2, 3, (byte) 0xFF}, Files.readAllBytes(new File(stub.getRoot(), "photo.jpg").toPath()));
    }
}
