package com.weldaria.weldaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldaria.weldaria.Helper.SessionManager;

import mailportal.MailPortal;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * Test rule: a fresh mail portal stand-in for each test, on one loopback port for the whole run,
 * which the app's server setting names.
 */
public class Portal extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private MailPortal portal;
    public File uploads;

    @Override
    protected void before() throws Throwable {
        if (System.getProperty("weldaria.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("weldaria.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            }
        }
        String port = System.getProperty("weldaria.server").replaceAll(".*:(\\d+)/", "$1");
        folder.create();
        uploads = folder.newFolder("uploads");
        portal = new MailPortal(Integer.parseInt(port), new File("stubs/mailportal/portal.json"), uploads);
    }

    @Override
    protected void after() {
        portal.stop();
        folder.delete();
    }

    /** Signs the customer in as the app stores a session. */
    public static void signIn(String userId, String email, String password) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setIsLoggedIn(true);
        session.setUserID(userId);
        session.setUsername(email);
        session.setPassword(password);
    }

    /** Runs the main looper until the condition holds, as the app's server callbacks arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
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

    public static File png(File dir, String name) throws IOException {
        File file = new File(dir, name);
        java.nio.file.Files.copy(new File("src/main/res/drawable/default_pro_pic.png").toPath(), file.toPath());
        return file;
    }
}
