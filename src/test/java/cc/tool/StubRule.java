package cc.tool;

import android.os.Environment;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.StubServer;

/** The stubs/ server over a fresh folder on a free loopback port, as Variable.DLUrl, with the SD card mounted. */
public class StubRule extends TemporaryFolder {
    public StubServer server;
    private final int limit;

    public StubRule(int limit) {
        this.limit = limit;
    }

    public StubRule() {
        this(200000);
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StubServer(getRoot(), limit);
        server.start(0);
        Variable.DLUrl = server.url();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.after();
    }

    /** Runs SQL on the server's own database. */
    public void sql(String... statements) throws Exception {
        for (String s : statements) server.db.createStatement().execute(s);
    }
}
