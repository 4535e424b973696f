/*
 * Robolectric tests of ProfileActivity run with the Portal rule. Each test signs customer 1 in,
 * builds the activity and waits until the name field is filled. It then either checks the shown
 * profile or drives the password form through save(). Results are read from the latest toast, from
 * a SessionManager over the test application, and from login(). login() posts straight to
 * ApiService, so its status code tells whether the portal now accepts a password.
 */
package com.weldaria.weldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Helper.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public Portal portal = new Portal();

    /**
     * Signing in comes before setup() so the activity starts with customer 1's session. A
     * non-empty name field is the sign that the profile answer has arrived, so the form is only
     * touched after that.
     */
    private ProfileActivity launch() {
        Portal.signIn("1", "ann@example.com", "secret123");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Portal.waitFor(() -> text(activity, R.id.textInputEditTextName).length() > 0);
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the old, new and confirm password fields in that order and clicks save. Empty or
     * mismatched input is answered on the click itself, so those toasts can be asserted at once;
     * anything that needs the server needs Portal.waitFor.
     */
    private static void save(ProfileActivity activity, String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.textInputEditTextOldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.textInputEditTextPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.textinputEditTextConPassword)).setText(confirm);
        activity.findViewById(R.id.saveProfileId).performClick();
    }

    /**
     * Returns only the HTTP status. The tests expect 200 for the current password and 400 for any
     * other.
     */
    static int login(String email, String password) throws Exception {
        return ApiClient.getClientWeldaRia().create(ApiService.class).customer_login(email, password).execute().code();
    }

    @Test
    public void profileShowsTheSignedInCustomer() {
        ProfileActivity activity = launch();

        assertEquals("Ann Lee", text(activity, R.id.textInputEditTextName));
        assertEquals("ann@example.com", text(activity, R.id.textinputEditTextEmail));
        ImageView picture = activity.findViewById(R.id.imageViewPropic);
        // The picture arrives later than the text fields, so the test waits for a drawable instead
        // of asserting it at once.
        Portal.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void leavingBeforeTheProfileComesClosesTheWaitingDialog() {
        Portal.signIn("1", "ann@example.com", "secret123");
        // No assertions of its own: setup is handed to leaveBeforeTheAnswer as a callback, which
        // leaves the activity before the profile answer.
        portal.leaveBeforeTheAnswer(() -> Robolectric.buildActivity(ProfileActivity.class).setup());
    }

    @Test
    public void changingThePasswordStoresItAndLeaves() throws Exception {
        ProfileActivity activity = launch();
        save(activity, "secret123", "newpass9", "newpass9");

        // Finishing the activity is the sign that the change went through. The two logins then
        // show that the server swapped the password, not only the stored session.
        Portal.waitFor(activity::isFinishing);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", new SessionManager(RuntimeEnvironment.getApplication()).getPassword());
        assertEquals(200, login("ann@example.com", "newpass9"));
        assertEquals(400, login("ann@example.com", "secret123"));
    }

    @Test
    public void passwordChangeErrors() throws Exception {
        ProfileActivity activity = launch();
        save(activity, "secret123", "", "");
        assertEquals("Input Fields can't be empty", ShadowToast.getTextOfLatestToast());
        save(activity, "secret123", "newpass9", "newpass8");
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());

        // A wrong old password is caught only after the server answers, so the test waits for that
        // toast. It then checks that the activity stayed open and that the old password still logs
        // in.
        save(activity, "wrong", "newpass9", "newpass9");
        Portal.waitFor(() -> "Old Password doesn't matches".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
        assertEquals(200, login("ann@example.com", "secret123"));
    }
}
