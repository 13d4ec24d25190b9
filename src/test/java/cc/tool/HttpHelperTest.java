/*
 * Exercises HttpHelper against local servers: a JDK HttpServer echo built fresh for each test, the
 * StubRule server for fixed pages, an embedded Apache FtpServer, and plain server sockets standing
 * in for a network printer. Each call returns true or false, and the test then reads what the call
 * left in the public fields: sringRegust holds text or a saved path, bufData holds raw bytes, and
 * erMsgRegust holds error text. WebHttpPost also reads sringRegust as input, so what earlier calls
 * left there matters. The printer test sets the static Variable.PrnIP and PrnPort.
 */
package cc.tool;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule public StubRule stub = new StubRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final HttpHelper http = new HttpHelper(app, null);
    private HttpServer echo;
    private String echoUrl;

    /**
     * Answers a POST with its body, /auth with its Authorization header, /big with 200001 bytes;
     * /chunked with no length, /fail with status 500.
     */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free loopback port, which echoUrl reads back after
        // start.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /auth echoes the header so the test can see the token, and /big sends 200001 zero
            // bytes.
            byte[] out = path.equals("/auth") ? ex.getRequestHeaders().getFirst("Authorization").getBytes()
                    : path.equals("/big") ? new byte[200001] : ex.getRequestBody().readAllBytes();
            // A length of 0 makes HttpServer use chunked encoding, so /chunked replies carry no
            // Content-Length.
            ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, path.equals("/chunked") ? 0 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        echo.start();
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    @Test
    public void getsPagesInTheirEncoding() throws Exception {
        Files.write(new File(stub.getRoot(), "big5.htm").toPath(), "發票\r\n號碼".getBytes("big5"));
        Files.write(new File(stub.getRoot(), "utf8.htm").toPath(), "發票\n號碼".getBytes("utf-8"));
        // WebHttpGet decodes with the named charset and drops line breaks, while EzHttpGet keeps
        // "\n" as sent.
        assertTrue(http.WebHttpGet(stub.server.url() + "big5.htm", "big5"));
        assertEquals("發票號碼", http.sringRegust);
        assertTrue(http.EzHttpGet(stub.server.url() + "utf8.htm", "utf-8"));
        assertEquals("發票\n號碼", http.sringRegust);
        // EzHttpGetData leaves the undecoded bytes in bufData.
        assertTrue(http.EzHttpGetData(stub.server.url() + "big5.htm", "big5"));
        assertArrayEquals("發票\r\n號碼".getBytes("big5"), http.bufData);
        // The page is saved in the temp folder of the SD path, and the full path is left in
        // sringRegust.
        assertTrue(http.EzHttpGetDataToFile(stub.server.url() + "utf8.htm", "page.txt"));
        assertEquals(fmod.getSDPath("/temp") + "/page.txt", http.sringRegust);
        assertEquals("發票\n號碼", new String(Files.readAllBytes(new File(http.sringRegust).toPath()), "utf-8"));
        // A missing page gives false, with the status code in the error text.
        assertFalse(http.WebHttpGet(stub.server.url() + "none.htm"));
        assertTrue(http.erMsgRegust.contains("404"));
    }

    @Test
    public void formPostAnswersSmallOrSavesLarge() throws Exception {
        // The Chinese value and the newline check that fields are percent-encoded as UTF-8.
        List<NameValuePair> form = List.of(new BasicNameValuePair("ShopID", "門店1"), new BasicNameValuePair("n", "a\nb"));
        assertTrue(http.WebHttpPost(echoUrl, form));
        assertEquals("ShopID=%E9%96%80%E5%BA%971&n=a%0Ab", http.sringRegust);
        // The reply must still be read to its end without a length.
        assertTrue(http.erMsgRegust, http.WebHttpPost(echoUrl + "chunked", form));
        assertEquals("ShopID=%E9%96%80%E5%BA%971&n=a%0Ab", http.sringRegust);
        // Before the call, sringRegust names the file that a large reply is saved to; after it,
        // sringRegust holds the full path.
        http.sringRegust = "big.txt";
        assertTrue(http.WebHttpPost(echoUrl + "big", form));
        assertEquals(fmod.getSDPath("/temp") + "/big.txt", http.sringRegust);
        assertEquals(200001, new File(http.sringRegust).length());
    }

    @Test
    public void rawPostKeepsEncodingZipAndToken() throws Exception {
        // The body is encoded in the named charset and the reply is decoded the same way, so the
        // text survives for both big5 and utf8.
        assertTrue(http.HttpWebResponsePost(echoUrl, "統一發票", "big5", ""));
        assertEquals("統一發票", http.sringRegust);
        assertTrue(http.HttpWebResponsePost(echoUrl, "統一發票", "utf8", ""));
        assertEquals("統一發票", http.sringRegust);
        // With "gzip", the stub's TableQ.aspx is expected to answer as a header line and one row
        // line, each ending in CRLF.
        assertTrue(http.HttpWebResponsePost(stub.server.url() + "TableQ.aspx", "select '統一' as v", "utf8", "gzip"));
        assertEquals("v\r\n統一\r\n", http.sringRegust);
        // The sixth argument is sent as a Bearer token in the Authorization header.
        assertTrue(http.HttpWebResponsePost(echoUrl + "auth", "", "utf8", "", "application/json", "tok1"));
        assertEquals("Bearer tok1", http.sringRegust);
        assertFalse(http.HttpWebResponsePost(stub.server.url() + "none.aspx", "x", "utf8", ""));
        assertEquals("Error 連線錯誤!!404", http.erMsgRegust);
        // Nothing listens on port 1, so the connection fails with the same prefix and no status
        // code.
        assertFalse(http.HttpWebResponsePost("http://127.0.0.1:1/", "x", "utf8", ""));
        assertTrue(http.erMsgRegust.startsWith("Error 連線錯誤"));
    }

    @Test
    public void ftpUploadArrivesWhole() throws Exception {
        File home = stub.newFolder("ftp");
        // The upload lands in phototest under the user's home, so that folder must exist first.
        new File(home, "phototest").mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("pos");
        user.setPassword("pw");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer ftp = factory.createServer();
        ftp.start();
        try {
            File photo = stub.newFile("p.jpg");
            byte[] data = new byte[5000];
            // A fixed seed makes the 5000 bytes the same on every run.
            new java.util.Random(1).nextBytes(data);
            Files.write(photo.toPath(), data);
            String at = "127.0.0.1:" + factory.getListener("default").getPort();
            assertTrue(http.erMsgRegust, http.FTPUploadFiles(at, "pos", "pw", "p.jpg", photo));
            assertArrayEquals(data, Files.readAllBytes(new File(home, "phototest/p.jpg").toPath()));
        } finally {
            ftp.stop();
        }
        // A null file is rejected with this exact message.
        assertFalse(http.FTPUploadFiles(null, "pos", "pw", "p.jpg", null));
        assertEquals("Error Input not available.", http.erMsgRegust);
    }

    /** What the printer stand-in reads from its next connection. */
    private static CompletableFuture<byte[]> listen(ServerSocket printer) {
        // Each future covers one connection and completes only when the client closes, so every
        // send method must close its socket for get() to return.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                return in.readAllBytes();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void printsToTheNetworkPrinter() throws Exception {
        // A backlog of 1 is enough because the sends run one after another.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Variable.PrnIP = "127.0.0.1";
            Variable.PrnPort = printer.getLocalPort();
            CompletableFuture<byte[]> got = listen(printer);
            // The text is encoded in the given charset before it is written.
            assertTrue(HttpHelper.socketStr(app, "收據", Variable.PrnIP, Variable.PrnPort, "big5"));
            assertArrayEquals("收據".getBytes("big5"), got.get());
            got = listen(printer);
            assertTrue(HttpHelper.socketByte(app, new byte[] {0x1B, 0x40}, Variable.PrnIP, Variable.PrnPort));
            assertArrayEquals(new byte[] {0x1B, 0x40}, got.get());
            got = listen(printer);
            // The caller owns the returned stream; closing it ends the connection and completes
            // the future.
            OutputStream out = HttpHelper.GetSocketOutputStream(app, Variable.PrnIP, Variable.PrnPort);
            out.write(0x0A);
            out.close();
            assertArrayEquals(new byte[] {0x0A}, got.get());
        }
        // With nothing listening, socketByte returns false and GetSocketOutputStream returns null.
        assertFalse(HttpHelper.socketByte(app, new byte[] {1}, "127.0.0.1", 1));
        assertNull(HttpHelper.GetSocketOutputStream(app, "127.0.0.1", 1));
    }

    @Test
    public void readsTempFilesByTheirMark() throws Exception {
        String temp = fmod.getSDPath("/temp");
        // The three files hold the same text, as UTF-8 with a BOM, UTF-16LE with a BOM and big5
        // without one, so the reader must choose the encoding by the leading mark.
        Files.write(new File(temp, "u8.txt").toPath(), "\uFEFF發票\nA".getBytes("utf-8"));
        Files.write(new File(temp, "u16.txt").toPath(), "\uFEFF發票\nA".getBytes("utf-16le"));
        Files.write(new File(temp, "b5.txt").toPath(), "發票\nA".getBytes("big5"));
        // Every line, the last one included, comes back ending in CRLF; the UTF-8 case checks only
        // the end.
        assertTrue(http.ReaderSDFile("u8.txt").endsWith("發票\r\nA\r\n"));
        assertEquals("發票\r\nA\r\n", http.ReaderSDFile("u16.txt"));
        assertEquals("發票\r\nA\r\n", http.ReaderSDFile("b5.txt"));
        // A missing file and a directory both read as an empty string.
        assertEquals("", http.ReaderSDFile("none.txt"));
        new File(temp, "dir.txt").mkdir();
        assertEquals("", http.ReaderSDFile("dir.txt"));
    }

    @Test
    public void fileUploadReportsAServerError() throws Exception {
        // A 500 reply gives false, with the status in erMsgRegust.
        assertFalse(http.UploadFiles(stub.newFile("p.jpg").getPath(), echoUrl + "fail"));
        assertTrue(http.erMsgRegust.contains("500"));
    }
}
