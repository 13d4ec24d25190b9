package tw.com.jalmerex.FIGapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cc.tool.StubRule;
import cc.tool.Variable;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest {
    @Rule public StubRule stub = new StubRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Variable.UpdateUrl = stub.server.url() + "DotCardfile/";
        stub.newFolder("DotCardfile");
        serve("FIGappVer.txt", "V0.20200501.1".getBytes());
    }

    private void serve(String name, byte[] data) throws Exception {
        Files.write(new File(stub.getRoot(), "DotCardfile/" + name).toPath(), data);
    }

    /** The screen as the launcher starts it, once its version check has answered. */
    private connectionSettings launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        connectionSettings a = (connectionSettings) Robolectric.buildActivity(connectionSettings.class, intent).setup().get();
        waitFor(() -> summary(a, "setAPK") != null);
        return a;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String summary(connectionSettings a, String key) {
        CharSequence s = a.getPreferenceScreen().findPreference(key).getSummary();
        return s == null ? null : s.toString();
    }

    private static void click(connectionSettings a, String key) {
        a.getPreferenceScreen().findPreference(key).performClick(a.getPreferenceScreen());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void opensWithVersionSleepFlagAndServerVersion() throws Exception {
        prefs().edit().putBoolean("setsleep", true).commit();
        connectionSettings a = launch();
        assertEquals("版本:V0.20200421.1", a.getPreferenceScreen().findPreference("setAPK").getTitle());
        assertTrue(((android.preference.CheckBoxPreference) a.getPreferenceScreen().findPreference("setsleep")).isChecked());
        assertEquals("可下載版本:V0.20200501.1", summary(a, "setAPK"));
    }

    @Test
    public void failedVersionFetchShowsEmptyVersion() throws Exception {
        Variable.UpdateUrl = stub.server.url() + "missing/";
        assertEquals("可下載版本:", summary(launch(), "setAPK"));
    }

    @Test
    public void editsRefreshSummaries() throws Exception {
        connectionSettings a = launch();
        for (String key : new String[] {"ShopID", "ShopName", "POSID", "POSSN"}) {
            ((EditTextPreference) a.getPreferenceScreen().findPreference(key)).setText(key + "-1");
            assertEquals(key + "-1", summary(a, key));
        }
        prefs().edit().putBoolean("setsleep", true).commit();
        assertTrue(((android.preference.CheckBoxPreference) a.getPreferenceScreen().findPreference("setsleep")).isChecked());
    }

    @Test
    public void usbPrintersAreChosenAndCleared() throws Exception {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "m", "p", "1",
                new UsbConfiguration[0], "s", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "s"; }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        connectionSettings a = launch();
        String[][] printers = {{"setUsb", "發票機"}, {"setUsbPrn", "印單機"}};
        for (String[] p : printers) {
            click(a, p[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("請選擇輸出裝置", shadowOf(dialog).getTitle().toString());
            assertEquals("/dev/bus/usb/001/002", shadowOf(dialog).getItems()[1].toString());
            shadowOf(dialog).clickOnItem(1);
            assertEquals("USB0", prefs().getString(p[1], null));
            assertEquals("USB0", summary(a, p[0]));
            click(a, p[0]);
            assertEquals("清除", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals("", prefs().getString(p[1], null));
        }
    }

    @Test
    public void noUsbDeviceSaysSo() throws Exception {
        connectionSettings a = launch();
        click(a, "setUsb");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("目前沒有連接任何usb裝置!", shadowOf(dialog).getTitle().toString());
        assertEquals(1, shadowOf(dialog).getItems().length);
    }

    @Test
    public void bluetoothPrinterIsChosenFromPairedDevices() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
        connectionSettings a = launch();
        click(a, "setBtPrn");
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        shadowOf(devices.getListView()).performItemClick(0);
        assertTrue(devices.isFinishing());
        shadowOf(a).receiveResult(list, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        assertEquals("00:11:22:33:44:55", prefs().getString("BT印單機", null));
        assertEquals("00:11:22:33:44:55", summary(a, "setBtPrn"));
    }

    private Intent scan(connectionSettings a) {
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        return scan;
    }

    @Test
    public void invoiceRangeIsReadByScan() throws Exception {
        connectionSettings a = launch();
        click(a, "setInv");
        shadowOf(a).receiveResult(scan(a), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB00000100"));
        assertEquals("AB00000349", prefs().getString("invoiceE", null));
        assertEquals("AB00000100", prefs().getString("invoiceS", null));
        assertEquals("AB00000100", summary(a, "invoiceC"));
        assertEquals("AB00000349", summary(a, "invoiceE"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongLengthScanRescansAndCancelFails() throws Exception {
        connectionSettings a = launch();
        click(a, "setInv");
        shadowOf(a).receiveResult(scan(a), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AB123"));
        assertEquals("請重新讀取!", toast());
        shadowOf(a).receiveResult(scan(a), Activity.RESULT_CANCELED, null);
        assertEquals("掃瞄失敗!", toast());
        assertNull(prefs().getString("invoiceS", null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerShopAsksFirst() throws Exception {
        connectionSettings a = launch();
        click(a, "RegShop");
        assertEquals("請先輸入門店號!", toast());
        ((EditTextPreference) a.getPreferenceScreen().findPreference("ShopID")).setText("S01");
        click(a, "RegShop");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("門店號:S01"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        click(a, "RegShop");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    private File update(boolean sameSigner) throws Exception {
        serve("FIGapp.apk", new byte[3000]);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102")};
        File apk = new File(Environment.getExternalStorageDirectory(), "FIGapp.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature(sameSigner ? "0102" : "0304")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        connectionSettings a = launch();
        click(a, "setAPK");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3000, apk.length());
        return apk;
    }

    @Test
    public void updateDownloadsAndInstallsSignedFile() throws Exception {
        File apk = update(true);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateSignedByAnotherFails() throws Exception {
        update(false);
        assertEquals("更新失敗!", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionOffersTheStorePage() throws Exception {
        serve("FIGappVer.txt", Variable.apkfunVer.getBytes());
        connectionSettings a = launch();
        click(a, "setAPK");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=tw.com.jalmerex.FIGapp"),
                shadowOf(a).getNextStartedActivity().getData());
    }
}
