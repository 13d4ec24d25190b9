/*
 * Drives the static helpers of fmod under Robolectric, one test per area: views and dialogs, date
 * arithmetic and the ROC calendar, number and string conversions, cursor and JSON reads, intents
 * to other apps, network and Wi-Fi, and sound and files. Each test builds its inputs, calls fmod,
 * and checks the result through Robolectric shadows such as toasts, dialogs, started activities,
 * Wi-Fi state and media player state. The StubRule field is a JUnit rule, so it wraps every test.
 * FailingWifi replaces the Wi-Fi shadow only in the one test that names it in @Config; every other
 * test sees the stock ShadowWifiManager.
 */
package cc.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;
import tw.com.jalmerex.FIGapp.R;

@RunWith(RobolectricTestRunner.class)
public class FmodTest {
    @Rule public StubRule stub = new StubRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Uses the deprecated Date constructor, which takes the year minus 1900 and a zero-based
     * month, so at(2024, 1, 1, 0, 0) is midnight on 1 January 2024 in local time.
     */
    private static Date at(int y, int m, int d, int h, int min) {
        return new Date(y - 1900, m - 1, d, h, min);
    }

    @Test
    public void uiHelpersShowTheirViews() {
        Activity a = Robolectric.setupActivity(Activity.class);
        fmod.SetToastMsg(30, "已讀取", a);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.tvTextToast);
        assertEquals("已讀取", text.getText().toString());
        // SetToastMsg takes the size in sp, so the expected pixel size is 30 times scaledDensity,
        // for example 30 px when scaledDensity is 1.
        assertEquals(30f * a.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        assertEquals(Gravity.CENTER, toast.getGravity());
        fmod.SetAlertBox("訊息", a);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // The title is expected to be the app name, whatever message is passed.
        assertEquals("FIGapp", shadowOf(box).getTitle().toString());
        assertEquals("訊息", shadowOf(box).getMessage().toString());
        // An in-memory database (null path) with untyped columns supplies two rows without needing
        // any app schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table fruit(id, name, code)");
        db.execSQL("insert into fruit values(7, 'Apple', 'A1'), (8, 'Pear', 'P1')");
        Spinner spin = new Spinner(a);
        // "name|code" builds the label from the name and code values joined by "|", and "id" gives
        // the value, so each adapter item reads label, ";", value.
        fmod.GetSpinBinding(a, db, "select * from fruit order by id", new String[] {"name|code", "id"}, spin);
        assertEquals(2, spin.getAdapter().getCount());
        assertEquals("Pear|P1;8", spin.getAdapter().getItem(1));
        // Both the closed view and the drop-down row show only the text before the last ";", while
        // getItem still returns the id.
        assertEquals("Pear|P1", ((TextView) spin.getAdapter().getView(1, null, spin)).getText().toString());
        assertEquals("Apple|A1", ((TextView) ((DataCursorSpinAdapter) spin.getAdapter()).getDropDownView(0, null, spin)).getText().toString());
        TableLayout table = new TableLayout(a);
        // MakeDataShow appends one TableRow with the caption in the first cell and the value in
        // the second.
        fmod.MakeDataShow(a, table, "品名", "咖啡");
        TableRow row = (TableRow) table.getChildAt(0);
        assertEquals("品名", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("咖啡", ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void datesAndRocCalendar() {
        Date jan = at(2024, 1, 1, 0, 0), oct = at(2024, 10, 1, 0, 0);
        // October and January are 9 months apart, which is 3 quarters.
        assertEquals(3, fmod.DateDiff("quarter", oct, jan));
        assertEquals(9, fmod.DateDiff("month", oct, jan));
        assertEquals(1, fmod.DateDiff("year", at(2025, 1, 1, 0, 0), oct));
        assertEquals(1, fmod.DateDiff("week", at(2024, 1, 8, 0, 0), jan));
        // These dates are only one day apart, so crossing a year boundary must not count as a
        // week.
        assertEquals(0, fmod.DateDiff("week", at(2021, 1, 1, 0, 0), at(2020, 12, 31, 0, 0)));
        // 2024 is a leap year: 31+29+31+30+31+30+31+31+30 = 274 days from 1 January to 1 October.
        assertEquals(274, fmod.DateDiff("day", oct, jan));
        assertEquals(90, fmod.DateDiff("minute", at(2024, 1, 1, 1, 30), jan));
        assertEquals(2, fmod.DateDiff("hour", at(2024, 1, 1, 2, 0), jan));
        assertEquals(60, fmod.DateDiff("second", at(2024, 1, 1, 0, 1), jan));
        // AddSec adds one second, which the "ms" unit reports as 1000.
        assertEquals(1000, fmod.DateDiff("ms", fmod.AddSec(jan, 1), jan));
        // HHmm formats the gap between the two dates with two digits each for hours and minutes.
        assertEquals("02:05", fmod.HHmm(at(2024, 1, 1, 2, 5), jan));
        assertEquals(at(2024, 1, 3, 0, 0), fmod.AddDays(jan, 2));
        // Adding a month to December rolls over into the next year.
        assertEquals(at(2025, 1, 1, 0, 0), fmod.AddMonth(at(2024, 12, 1, 0, 0), 1));
        assertEquals(at(2024, 1, 1, 3, 0), fmod.AddHours(at(2024, 1, 1, 1, 0), 2));
        assertEquals(at(2024, 1, 1, 0, 45), fmod.AddMinutes(at(2024, 1, 1, 0, 15), 30));
        assertEquals(at(2024, 5, 1, 9, 30), fmod.CDate("2024-05-01 09:30"));
        // The input does not fit the "MM-dd" pattern; the test only requires a result in the
        // current year.
        assertEquals(new Date().getYear(), fmod.CDate("x/05/01", "MM-dd").getYear());
        // The ROC year is the Gregorian year minus 1911, written with three digits, so 2024 gives
        // 113; the pattern supplies the rest.
        assertEquals("113/05/01", fmod.GetCDate(at(2024, 5, 1, 0, 0), "/MM/dd"));
        // getYear() returns the year minus 1900, so subtracting 11 more gives today's ROC year.
        assertTrue(fmod.GetCDate("/MM").startsWith(String.valueOf(new Date().getYear() - 11)));
        // The second argument adds months first: December 2024 plus one is January 2025, so ROC
        // year 114 followed by month 01.
        assertEquals("11401", fmod.GetCYM(at(2024, 12, 31, 0, 0), 1));
        assertEquals("2024-05-01", fmod.C2EDate("113/05/01"));
        assertEquals(at(2024, 5, 1, 0, 0), fmod.getDate(at(2024, 5, 1, 13, 20)));
        // The month is zero-based here, and 2010 - 1911 = 99 is zero-padded to "099".
        assertEquals("099/01/05", fmod.getDate_1(2010, 0, 5));
        assertEquals("09:05", fmod.getTime(9, 5));
        assertEquals("2024-05-01 13:20", fmod.getDateTime(at(2024, 5, 1, 13, 20), "yyyy-MM-dd HH:mm"));
        // The two-argument form shifts the current time by the given minutes; because the pattern
        // stops at the hour, only the hour is compared.
        assertEquals(fmod.getDateTime(fmod.AddMinutes(new Date(), -30), "yyyyMMddHH"), fmod.getDateTime("yyyyMMddHH", -30));
    }

    @Test
    public void conversionsAndEncodings() {
        assertEquals(1.5, fmod.CDouble("1.5"), 0);
        assertEquals(2.0, fmod.CDouble("x", 2.0), 0);
        assertEquals(12L, fmod.CLong("12"));
        assertEquals(12, fmod.Cint("12"));
        assertEquals(-1, fmod.Cint(12, -1));
        // A zero fraction is dropped, so 5.0 prints as "5", while 10.05 keeps its decimals.
        assertEquals("5", fmod.CStr(5.0));
        assertEquals("10.05", fmod.CStr(10.05));
        assertEquals("349", fmod.CStr(349));
        // Each char becomes four upper-case hex digits of its UTF-16 code unit, so "A" (0x41)
        // gives "0041".
        assertEquals("0041", fmod.StrToHex("A"));
        // Bytes are read as unsigned, so -1 gives FF and 16 gives 10.
        assertEquals("00FF10", fmod.BytesToHex(new byte[] {0, -1, 16}));
        assertEquals("00FF10", fmod.Bytes2HexString(new byte[] {0, -1, 16}));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0x1F, (byte) 0xAB}, fmod.HexString2Bytes("010203040506" + "1FAB"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fmod.md5("abc"));
        // The whole pad is prepended until the text reaches the width, so it can overshoot: "7"
        // becomes "ab7" (3 chars), then "abab7" (5).
        assertEquals("abab7", fmod.padLeft("7", 4, "ab"));
        assertEquals("00000349", fmod.padLeft("349", 8, "0"));
        assertEquals("700", fmod.padRight("7", 3, "0"));
        assertEquals("三", fmod.num2word(3));
        // A non-ASCII character counts as two, so "A中" has length 3.
        assertEquals(3, fmod.GetCharLength("A中"));
        assertEquals(3.14, fmod.roundNumber(3.14159, 2), 0);
        // Any result is expected as exactly three digits, so smaller numbers come back
        // zero-padded.
        assertTrue(fmod.Rand(1, 100).matches("\\d{3}"));
        String id = fmod.LPGenId("-");
        // The id is eight and then four upper-case hex digits joined by the separator, and a
        // second call must give a different id.
        assertTrue(id, id.matches("[0-9A-F]{8}-[0-9A-F]{4}"));
        assertNotEquals(id, fmod.LPGenId("-"));
        assertTrue(fmod.getUUID().matches("[0-9a-f]{32}"));
        // Parentheses, spaces and dashes are accepted around the digits; a bare five-digit string
        // is rejected.
        assertTrue(fmod.isPhoneNumberValid("(091) 2345-6789"));
        assertTrue(fmod.isPhoneNumberValid("091-234-56789"));
        assertFalse(fmod.isPhoneNumberValid("12345"));
        assertEquals("axc", fmod.eregi_replace("b", "x", "abc"));
        // Matching ignores case and replaces every occurrence.
        assertEquals("dog dog dog", fmod.eregi_replace("cat", "dog", "Cat cat CAT"));
    }

    @Test
    public void dataHelpers() throws Exception {
        MatrixCursor c = new MatrixCursor(new String[] {"a", "b"});
        c.addRow(new Object[] {" x ", null});
        c.moveToFirst();
        // GetDataVal trims, so " x " reads as "x".
        assertEquals("x", fmod.GetDataVal(c, "a"));
        assertEquals("d", fmod.GetDataVal(c, "b", "d"));
        // A null value and a missing column both fall back to the default.
        assertEquals("d", fmod.GetDataVal(c, "none", "d"));
        assertEquals("v", fmod.GetDataVal(new JSONObject("{\"k\":\" v\"}"), "k", "d"));
        assertEquals("d", fmod.GetDataVal(new JSONObject("{}"), "k", "d"));
        // Text that does not parse as the expected JSON kind gives null instead of throwing.
        assertEquals(1, fmod.jsonObjParse("bad", "{\"k\":1}").getInt("k"));
        assertNull(fmod.jsonObjParse("bad", "worse"));
        assertEquals(2, fmod.jsonArryParse("bad", "[1,2]").length());
        assertNull(fmod.jsonArryParse("bad", "{}"));
        // The test expects two entries for the "law" list, the first with HtmlName 民法.
        ArrayList<HashMap<String, Object>> laws = fmod.LawList(new String[] {"law"}, app);
        assertEquals(2, laws.size());
        assertEquals("民法", laws.get(0).get("HtmlName"));
        // Search keeps only the entries that contain the term, with the matching text under
        // HtmlText and its number under HtmlNo.
        ArrayList<HashMap<String, Object>> found = fmod.Search("契約", laws, app);
        assertEquals(1, found.size());
        assertEquals("一致者契約即為成", found.get(0).get("HtmlText"));
        assertEquals("001", found.get(0).get("HtmlNo"));
    }

    @Test
    public void otherAppsGetTheirIntents() {
        Activity app = Robolectric.setupActivity(Activity.class);
        java.util.function.Supplier<Intent> started = () -> shadowOf(app).getNextStartedActivity();
        // With no app able to resolve the market link, the call falls back to the web store page.
        fmod.openAppRating(app);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=tw.com.jalmerex.FIGapp"), started.get().getData());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Once a resolver exists for the market link, openAppRating targets that package instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tw.com.jalmerex.FIGapp")), store);
        fmod.openAppRating(app);
        assertEquals("com.android.vending", started.get().getComponent().getPackageName());
        // postLine returns false while PACKAGE_NAME is not installed; once it is installed, it
        // starts a share aimed at CLASS_NAME with the text in EXTRA_TEXT.
        assertFalse(fmod.postLine(app, "hi"));
        PackageInfo line = new PackageInfo();
        line.packageName = fmod.PACKAGE_NAME;
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = fmod.PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(line);
        assertTrue(fmod.postLine(app, "hi"));
        Intent share = started.get();
        assertEquals(fmod.CLASS_NAME, share.getComponent().getClassName());
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
        // The id after "v=" is moved into a vnd.youtube: URI.
        fmod.watchYoutubeVideo(app, "http://m.youtube.com/watch?v=abc");
        assertEquals("vnd.youtube:abc", started.get().getDataString());
        fmod.openWebPage(app, "https://example.com/");
        assertEquals("https://example.com/", started.get().getDataString());
        fmod.GoMap(app, "q=Taipei");
        assertEquals("http://maps.google.com/maps?q=Taipei", started.get().getDataString());
        fmod.MakeaCall(app, "0912345678");
        Intent call = started.get();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0912345678", call.getDataString());
    }

    @Test
    public void networkAndWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiInfo info = Shadow.extract(wifi.getConnectionInfo());
        // The shadow's connection info supplies both the IP and the MAC, and both MAC getters must
        // agree.
        info.setInetAddress(InetAddress.getByName("192.168.1.1"));
        info.setMacAddress("00:11:22:33:44:55");
        assertEquals("192.168.1.1", fmod.getIPAddress(app));
        assertEquals("00:11:22:33:44:55", fmod.getMacAddress(app));
        assertEquals("00:11:22:33:44:55", fmod.getLocalMacAddress(app));
        // Robolectric starts with an active network, so both checks report online until it is
        // cleared.
        assertTrue(fmod.haveInternet(app) && fmod.ChkNet(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(fmod.haveInternet(app) || fmod.ChkNet(app));
        wifi.setWifiEnabled(false);
        // With the radio off, "Connect" turns Wi-Fi on and returns true; "Disconnect" turns it off
        // again.
        assertTrue(fmod.ControlWifi(app, "Connect", false));
        assertTrue(wifi.isWifiEnabled());
        fmod.ControlWifi(app, "Disconnect", false);
        assertFalse(wifi.isWifiEnabled());
    }

    /** Wi-Fi that never comes on after it is asked to; polling it without end fails the test. */
    @Implements(WifiManager.class)
    public static class FailingWifi extends ShadowWifiManager {
        /**
         * Counts getWifiState calls for the whole test.
         */
        private int polls;

        @Implementation
        protected boolean setWifiEnabled(boolean on) {
            // Leaves the state UNKNOWN for every request, so Wi-Fi never reaches ENABLED.
            setWifiState(WifiManager.WIFI_STATE_UNKNOWN);
            return true;
        }

        @Implementation
        protected int getWifiState() {
            // Fails on the 1000th poll, so a wait that never gives up ends with this message
            // instead of hanging.
            assertTrue("Wi-Fi state polled without end", ++polls < 1000);
            return super.getWifiState();
        }
    }

    @Test
    @Config(shadows = FailingWifi.class)
    public void wifiThatFailsToComeOnGivesFalse() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With no active network and Wi-Fi stuck at UNKNOWN, ControlWifi must give up and return
        // false.
        assertFalse(fmod.ControlWifi(app, "Connect", false));
    }

    @Test
    public void soundAndFiles() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects each shadow as a player is created, so get(0) and get(1) match the two
        // playsound calls in order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers the first path as a 500 ms clip with no preparation delay; the second path
        // stays unregistered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ding.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        fmod.playsound(app, "/sdcard/ding.mp3");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Idling past the 500 ms lets completion run, after which the player must be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // An unregistered source fails, and the player must still end up released.
        fmod.playsound(app, "/sdcard/none.mp3");
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // WriteTxt appends, so the two calls leave "ab" in pkInput/log.txt under the SD path.
        assertTrue(fmod.WriteTxt("log.txt", "a") && fmod.WriteTxt("log.txt", "b"));
        File log = new File(fmod.getSDPath("/pkInput"), "log.txt");
        assertEquals("ab", new String(Files.readAllBytes(log.toPath())));
        assertEquals(List.of(log), fmod.fill(log.getParentFile(), f -> f.getName().endsWith(".txt")));
        // Move takes a folder relative to external storage and keeps the file name.
        assertTrue(fmod.Move(log, "/done"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "done/log.txt").isFile());
        Bitmap star = fmod.readBitMap(app, android.R.drawable.star_big_on);
        assertTrue(star.getWidth() > 0);
        // With storage removed, getSDPath returns its argument unchanged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("/x", fmod.getSDPath("/x"));
    }
}
