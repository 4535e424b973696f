/*
 * A JUnit rule that starts a MailPortal server before each test and stops it after. The server
 * listens on a port chosen once per JVM and kept in a system property, which the app's server
 * setting names. Static helpers store a session in SessionManager and pump the main looper until
 * callbacks land, since Retrofit delivers them through a main-looper Handler. serve restarts the
 * server on edited data, and leaveBeforeTheAnswer keeps a request pending by holding the server
 * object's lock.
 */
package com.weldaria.weldaria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Helper.SessionManager;

import mailportal.MailPortal;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test rule: a fresh mail portal stand-in for each test, on one loopback port for the whole run,
 * which the app's server setting names.
 */
public class Portal extends ExternalResource {
    /**
     * A relative path resolved against the working directory, so tests must run from the module's
     * root.
     */
    private static final File DATA = new File("stubs/mailportal/portal.json");
    private final TemporaryFolder folder = new TemporaryFolder();
    private MailPortal portal;
    private int port;
    /**
     * Public so tests can read the files the server stored.
     */
    public File uploads;

    @Override
    protected void before() throws Throwable {
        // Binding port 0 lets the system pick a free port. The socket closes before MailPortal
        // binds that port. The property keeps the same port for every later test, so ApiClient's
        // single Retrofit, whose base URL was fixed at its first build, keeps reaching a live
        // server.
        if (System.getProperty("weldaria.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("weldaria.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
        }
        // Keeps the digits between the last colon and the trailing slash, so a URL ending in
        // ":54321/" gives port 54321.
        port = Integer.parseInt(System.getProperty("weldaria.server").replaceAll(".*:(\\d+)/", "$1"));
        folder.create();
        // A new uploads folder per test, so stored files never carry over between tests.
        uploads = folder.newFolder("uploads");
        portal = new MailPortal(port, DATA, uploads);
    }

    /** Serves the data file with each pair of texts in it replaced, the first by the second. */
    public void serve(String... replacements) throws IOException {
        String json = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        // Replacements must come in pairs, because an odd count throws on the missing second text.
        // String.replace changes every occurrence, not just the first.
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        // TemporaryFolder.newFile throws if portal.json already exists, so serve can run only once
        // per test.
        File data = folder.newFile("portal.json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The old server is stopped first so the new one can bind the same port.
        portal.stop();
        portal = new MailPortal(port, data, uploads);
    }

    @Override
    protected void after() {
        portal.stop();
        folder.delete();
    }

    /** Signs the customer in as the app stores a session. */
    public static void signIn(String userId, String email, String password) {
        // Writes the same stored session the app reads at startup, without going through the login
        // screen.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setIsLoggedIn(true);
        session.setUserID(userId);
        session.setUsername(email);
        session.setPassword(password);
    }

    /** Runs the main looper until the condition holds, as the app's server callbacks arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // A ten-second deadline, counted in nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Idling runs tasks queued on the main looper, including Retrofit callbacks posted
            // from OkHttp's threads. The short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Runs the main looper until every request that the app sent has been answered and its callback has run. */
    public static void waitForAnswers() {
        // Retrofit builds an OkHttpClient when none is given, so the cast holds for ApiClient's
        // instance. Its dispatcher counts the asynchronous calls still running.
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getClientWeldaRia().callFactory()).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        // A final idle runs any callback posted after the last call finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Leaves the screen that the action returns while the request that the action made is out (the stand-in answers
     * nothing while its lock is held, as on a slow network): the waiting dialog closes with it, and the late answer
     * does no harm.
     */
    public void leaveBeforeTheAnswer(Supplier<ActivityController<?>> action) {
        // The lock is released only after the screen is destroyed, so the answer reaches a
        // destroyed activity. waitForAnswers then lets that callback run, and any exception it
        // throws fails the test.
        synchronized (portal) {
            ActivityController<?> controller = action.get();
            // The latest dialog is the waiting dialog the screen shows while its request is out.
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            controller.pause().stop().destroy();
            assertFalse(waiting.isShowing());
        }
        waitForAnswers();
    }

    public static File png(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Copies the app's default profile picture so the file is a valid PNG. Files.copy throws
        // if the target already exists, so each name must be unique within the folder.
        java.nio.file.Files.copy(new File("src/main/res/drawable/default_pro_pic.png").toPath(), file.toPath());
        return file;
    }
}
