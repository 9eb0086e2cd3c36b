/*
 * Runs UploadDependencyMapMojo against a VersionManagementServer on a free loopback port. The
 * server accepts only clientId client with clientSecret secret, prints each uploaded row to
 * System.out and replies with success and msg. setUp points uploadUrl at that server and
 * mp.push.dir at a temporary folder, and turns sendMsg on. Each test chooses the secret,
 * subscriber and message, so the pushed text shows whether the upload was reported as done or as
 * failed.
 */
package com.garnedor.maven.plugins.dependencymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.VersionManagementServer;

public class UploadDependencyMapMojoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final UploadDependencyMapMojo mojo = new UploadDependencyMapMojo();
    private HttpServer server;
    private File pushDir;

    @Before
    public void setUp() throws Exception {
        MojoFixture.configure(mojo, tmp.getRoot());
        server = VersionManagementServer.start(0, "client", "secret");
        // Port 0 lets the system choose a port, so the URL has to be built from the server's bound
        // address.
        mojo.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/dependency/import";
        mojo.clientId = "client";
        pushDir = tmp.newFolder("push");
        System.setProperty("mp.push.dir", pushDir.getPath());
        mojo.sendMsg = true;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("mp.push.dir");
    }

    @Test
    public void uploadsBackEndAndFrontEndRowsAndPushesMessageToAll() throws Exception {
        mojo.clientSecret = "secret";
        mojo.subscriber = "All";
        mojo.message = "迭代{0}依赖已更新";
        // The server prints rows through System.out in this same JVM, so swapping System.out
        // captures them. The finally block puts it back even if execute throws.
        PrintStream out = System.out;
        ByteArrayOutputStream taken = new ByteArrayOutputStream();
        System.setOut(new PrintStream(taken, true, "UTF-8"));
        try {
            mojo.execute();
        } finally {
            System.setOut(out);
        }

        String rows = taken.toString("UTF-8");
        assertTrue(rows, rows.contains("projectName=shop, iterationVersion=1.0.0, moduleType=backEnd, moduleName=garnedor-sec,"
                + " moduleVersion=3.0, affectedModuleName=hussar-base, affectedModuleVersion=2.0.0"));
        assertTrue(rows, rows.contains("moduleType=backEnd, moduleName=lib, moduleVersion=1.0-hussar"));
        assertTrue(rows, rows.contains("projectName=hussar-front, iterationVersion=1.0.0, moduleType=frontEnd, moduleName=vue-hussar,"
                + " moduleVersion=2.1, affectedModuleName=hussar-web, affectedModuleVersion=1.0"));
        // Counting moduleType= occurrences checks that exactly three rows reached the server: two
        // backEnd and one frontEnd.
        assertEquals(3, rows.split("moduleType=").length - 1);
        // The text is expected in the folder all, which is where PushService writes for an empty
        // recipient list or for a recipient named all.
        assertEquals("迭代1.0.0依赖已更新", MojoFixture.readPushed(pushDir, "all"));
    }

    @Test
    public void refusedUploadPushesFailureWithServerMessage() throws Exception {
        mojo.clientSecret = "wrong";
        mojo.subscriber = "bob";
        mojo.message = "迭代{0}依赖已更新";

        mojo.execute();

        // With the wrong secret the server replies success false with msg clientId 或 clientSecret
        // 无效. The mojo is expected to push its own failure text ending in that msg, in place of
        // the configured message.
        assertEquals("当前前迭代【1.0.0】,执行依赖信息自动化更新失败！clientId 或 clientSecret 无效",
                MojoFixture.readPushed(pushDir, "bob"));
    }

    @Test
    public void pushesEmptyTextWhenNoMessageIsSet() throws Exception {
        mojo.clientSecret = "secret";
        mojo.subscriber = "bob";

        mojo.execute();

        assertEquals("", MojoFixture.readPushed(pushDir, "bob"));
    }
}
