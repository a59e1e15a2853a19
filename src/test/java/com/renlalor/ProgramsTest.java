/*
 * Exercises the command-line programs and helpers end to end: XML loading, synchronous exec,
 * recompiling, URL status checks over plain HTTP and TLS, and reading a URL. One loopback HTTP
 * server is started before all tests and shared through the static fields server and base. It
 * answers "hello" with 200 for "/" and "/ok" and with 404 for any other path. Programs that have a
 * main are launched in a child JVM by run, which passes on this JVM's classpath, so their exit
 * status and combined output can be asserted.
 */
package com.renlalor;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Vector;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The command-line programs and the jobs they run on. */
public class ProgramsTest {
    /**
     * Shared by every test; created in startServer and stopped in stopServer.
     */
    static HttpServer server;
    static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "hello".getBytes();
            // The pattern /(ok)? matches only "/" and "/ok", so base and base+"/ok" get 200 and
            // "/missing" gets 404; the same five-byte body is sent either way.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().matches("/(ok)?") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client does not wait for more.
            exchange.close();
        });
        server.start();
        // The real port is known only after binding, so it is read back from the server's address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Writes the text with the platform default charset, replacing any existing file, and returns
     * the file so it can be passed straight to XP.load.
     */
    static File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** Runs a program's main in a child java on the test classpath; returns its exit status. */
    static int run(File dir, StringBuilder output, String... args) throws Exception {
        // The first three slots hold the java executable, -cp and the classpath, and args follow;
        // JVM options such as -D must therefore come before the main class name, as in the TLS
        // test.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        // redirectErrorStream merges stderr into stdout so output holds both, and the working
        // directory is dir, the directory Recompiler works in.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Reads the output to end of stream before waitFor; waiting first could block if the child
        // filled the pipe buffer.
        output.append(PString.readAll(p.getInputStream()));
        return p.waitFor();
    }

    @Test(timeout = 30000)
    public void xpLoadsTagsAndRejectsAnUnclosedTag() throws IOException {
        File dir = Files.createTempDirectory("xp").toFile();
        File f = write(dir, "a.xml",
            "<!-- a comment -->\n<top name=\"a &amp; b\">\n  <item n=\"1\"/>\n  <group>\n    <item n=\"2\"/>\n  </group>\n</top>\n");
        // The leading comment is skipped and &amp; is decoded, so the single top-level tag is top
        // with name "a & b".
        XMLTag[] tags = XP.load(f);
        assertEquals(1, tags.length);
        assertEquals("top", tags[0].getType());
        assertEquals("a & b", tags[0].getProperty("name"));
        XMLTag[] kids = tags[0].getElements();
        // The two children are the self-closing item and group; the second item sits one level
        // deeper, under group.
        assertEquals(2, kids.length);
        assertTrue(kids[0].isEmpty());
        assertEquals("1", kids[0].requiredProperty("n"));
        assertEquals("2", kids[1].getElements()[0].getProperty("n"));

        try {
            // group is opened but top closes first, so the parser reports the missing closing tag
            // for group.
            XP.load(write(dir, "b.xml", "<top><group></top>"));
            fail();
        } catch (XP.Expectation e) {
            assertTrue(e.getMessage().contains("Expecting closing tag for group"));
        }

        // The DOCTYPE and ELEMENT declarations are not returned as tags, so the result is top at
        // index 0 and b at index 1.
        tags = XP.load(write(dir, "c.xml", "<!DOCTYPE top><top/><!ELEMENT top EMPTY><b/>"));
        assertEquals("b", tags[1].getType());
        // Pairs of truncated input and an expected fragment of the error message; the loop steps
        // by two.
        String[] truncated = {"<top/><!-- never", "EOF in comment", "<top a=b", "EOF in attribute value"};
        for (int i = 0; i < truncated.length; i += 2) {
            try {
                XP.load(write(dir, "d.xml", truncated[i]));
                fail();
            } catch (XP.Expectation e) {
                assertTrue(e.getMessage().contains(truncated[i + 1]));
            }
        }
    }

    @Test
    public void syncExecReturnsOutputOrThrowsStatus() throws Exception {
        // On exit status 0, exec returns the child's standard output, trailing newline included.
        assertEquals("hi\n", SyncExec.exec(new String[] {"echo", "hi"}));
        try {
            // A nonzero status raises SyncExec.Exception carrying the status and, as its message,
            // what the child wrote to stderr.
            SyncExec.exec(new String[] {"sh", "-c", "echo oops >&2; exit 3"});
            fail();
        } catch (SyncExec.Exception e) {
            assertEquals(3, e.getStatus());
            assertEquals("oops\n", e.getMessage());
        }
    }

    @Test
    public void recompilerCompilesStaleSourcesAndReportsErrors() throws Exception {
        File dir = Files.createTempDirectory("recompile").toFile();
        write(dir, "A.java", "class A {}\n");
        // Recompiler runs with no arguments in dir; status 0 and a new A.class show that it
        // compiled the source.
        assertEquals(0, run(dir, new StringBuilder(), "com.renlalor.Recompiler"));
        assertTrue(new File(dir, "A.class").exists());

        // B.java has a syntax error, so compiling fails with status 1 and the output starts with
        // the javac command naming B.java.
        write(dir, "B.java", "class B { int x = ; }\n");
        StringBuilder out = new StringBuilder();
        assertEquals(1, run(dir, out, "com.renlalor.Recompiler"));
        assertTrue(out.toString().startsWith("javac ./B.java"));

        Vector v = new Vector();
        // The anonymous File subclass reports null from list(), as for a directory that cannot be
        // read; update must then add nothing and not throw.
        Recompiler.update(new File(dir, "unreadable") { public String[] list() { return null; } }, v);
        assertTrue(v.isEmpty());
    }

    @Test(timeout = 30000)
    public void urlCheckPrintsEachStatus() throws Exception {
        StringBuilder out = new StringBuilder();
        // One line is printed per URL, in the order given, with its status code and reason phrase;
        // the exit status is 0 even though one URL gives 404.
        assertEquals(0, run(new File("."), out, "com.renlalor.web.URLCheck", base + "/ok", base + "/missing", base));
        assertEquals(base + "/ok 200 OK\n" + base + "/missing 404 Not Found\n" + base + " 200 OK\n", out.toString());

        // A raw socket that reads the request and then closes without replying, so URLCheck gets
        // no status line.
        try (ServerSocket closer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket c = closer.accept()) {
                    // Reading up to 1000 bytes takes in the request before the close; an
                    // IOException here is ignored because only the client side is checked.
                    c.getInputStream().read(new byte[1000]);
                } catch (IOException e) {
                }
            }).start();
            out.setLength(0);
            // The empty reply makes URLCheck print a bad-response message with a null status line
            // and exit with 1.
            assertEquals(1, run(new File("."), out, "com.renlalor.web.URLCheck", "http://127.0.0.1:" + closer.getLocalPort() + "/"));
            assertTrue(out.toString(), out.toString().contains("Bad server response: null"));
        }
    }

    @Test(timeout = 60000)
    public void urlCheckAsksAnHttpsUrlOverTls() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        String store = new File(dir, "store.p12").getPath();
        // keytool makes a self-signed RSA key pair in a PKCS12 store; the IP subject alternative
        // name lets the hostname check pass for 127.0.0.1.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", store, "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the defaults; the server only needs its own
        // key.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
        try {
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/x";
            StringBuilder out = new StringBuilder();
            // The same store is given to the child as its trust store, so the child accepts the
            // self-signed certificate; the -D options come before the class name so the JVM
            // receives them.
            assertEquals(0, run(dir, out, "-Djavax.net.ssl.trustStore=" + store, "-Djavax.net.ssl.trustStorePassword=secret",
                "-Djavax.net.ssl.trustStoreType=PKCS12", "com.renlalor.web.URLCheck", url));
            assertEquals(url + " 204 No Content\n", out.toString());
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void readAllReadsA200AndRefusesA404() throws IOException {
        // "/ok" gets 200, so the body comes back as text.
        assertEquals("hello", PString.readAll(new URL(base + "/ok")));
        try {
            // A non-200 code raises IllegalStateException naming the code instead of returning the
            // body.
            PString.readAll(new URL(base + "/missing"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Response code was 404", e.getMessage());
        }
    }
}
