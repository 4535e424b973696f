/*
 * Robolectric tests of RegisterActivity's sign-in and sign-up screens, with the Portal rule
 * answering the app's requests. launch() builds the activity and keeps its ActivityController, so
 * leaveBeforeTheAnswer can be handed the controller. The helpers type into fields and click
 * buttons. Outcomes are read from the latest toast, the next started activity and a SessionManager
 * over the same test application. Sign-up first switches screens through toSignUpTextId and idles
 * the main looper before typing.
 */
package com.weldaria.weldaria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.MainActivity;
import com.weldaria.weldaria.Portal;
import com.weldaria.weldaria.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public Portal portal = new Portal();

    /**
     * Both wrap the application the activities run in, so started intents and stored session
     * values can be checked after the fact.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    /**
     * Set by every launch(). The leave tests return it from their callbacks, so launch() must run
     * inside each callback.
     */
    private ActivityController<RegisterActivity> controller;

    private RegisterActivity launch() {
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        return controller.get();
    }

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void signIn(RegisterActivity activity, String email, String password) {
        type(activity, R.id.textinputEditTextEmail, email);
        type(activity, R.id.textinputEditTextPassword, password);
        activity.findViewById(R.id.signInBtnId).performClick();
    }

    @Test
    public void launcherShowsSignInAndRejectsEmptyFields() {
        RegisterActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.textinputEditTextEmail));
        // Clicking with both fields blank is refused without a request, so the toast is asserted
        // without waiting.
        activity.findViewById(R.id.signInBtnId).performClick();

        assertEquals("Input fields can't be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInStoresTheSessionAndOpensTheInbox() {
        RegisterActivity activity = launch();
        signIn(activity, "ann@example.com", "secret123");

        // Peeking does not take the intent off the queue, so waiting here leaves it for
        // getNextStartedActivity on the next line.
        Portal.waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome back ann@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals(true, session.getIsLoggedIn());
        assertEquals("1", session.getUserID());
        assertEquals("ann@example.com", session.getUsername());
        assertEquals("secret123", session.getPassword());
    }

    @Test
    public void wrongPasswordIsRefused() {
        RegisterActivity activity = launch();
        signIn(activity, "ann@example.com", "wrong");

        Portal.waitFor(() -> "Wrong email or password!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, session.getIsLoggedIn());
    }

    @Test
    public void signedInLaunchGoesStraightToTheInbox() {
        // With a session already stored, setup alone is expected to start MainActivity, so the
        // intent is read at once without waiting.
        Portal.signIn("1", "ann@example.com", "secret123");
        launch();

        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private RegisterActivity signUp(String email, String password, String confirm) {
        RegisterActivity activity = launch();
        activity.findViewById(R.id.toSignUpTextId).performClick();
        // Runs the queued main-thread work so the switch to the sign-up screen is complete before
        // the fields below are looked up and typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.textinputEditTextFName, "Cleo");
        type(activity, R.id.textinputEditTextLName, "Park");
        type(activity, R.id.textinputEditTextEmail, email);
        type(activity, R.id.textinputEditTextPassword, password);
        type(activity, R.id.textinputEditTextConPassword, confirm);
        activity.findViewById(R.id.signUpBtnId).performClick();
        return activity;
    }

    @Test
    public void signUpStoresTheSessionAndShowsVerification() {
        RegisterActivity activity = signUp("cleo@example.com", "cleopass", "cleopass");

        Portal.waitFor(() -> activity.findViewById(R.id.submitVerifyId) != null);
        // Id 3 is what the portal's nextId gives (highest id plus one) when the highest stored
        // customer id is 2.
        assertEquals("3", session.getUserID());
        assertEquals("cleo@example.com", session.getUsername());
        assertEquals("Cleo", session.getFirstName());
        assertEquals("Park", session.getLastName());
        assertEquals(true, session.getIsLoggedIn());
    }

    @Test
    public void signUpRefusesMismatchedPasswordsAndAUsedEmail() {
        signUp("cleo@example.com", "cleopass", "other");
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());

        signUp("ann@example.com", "annpass", "annpass");
        // The portal answers a used email with plain text instead of JSON, so the toast carries
        // the malformed-response prefix. The null user id shows that no session was stored.
        Portal.waitFor(() -> "Malformed Response: This Email already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, session.getUserID());
    }

    @Test
    public void leavingBeforeTheAnswerClosesTheWaitingDialog() {
        // Each callback launches a new activity and returns the controller that launch() just set,
        // so the sign-in and sign-up runs never share an activity.
        portal.leaveBeforeTheAnswer(() -> {
            signIn(launch(), "ann@example.com", "secret123");
            return controller;
        });
        portal.leaveBeforeTheAnswer(() -> {
            signUp("cleo@example.com", "cleopass", "cleopass");
            return controller;
        });
    }
}
