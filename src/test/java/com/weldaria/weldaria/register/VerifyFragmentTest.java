/*
 * Robolectric tests of RegisterActivity's verification step, opened through the FOCUS extra.
 * launch() sets up customer 2 with a first and last name in the session. fillIn() registers the
 * Gallery provider, grants storage when the first browse click asks for it, then answers each
 * gallery pick with a PNG from the temporary folder. After submitting, the tests check the toast,
 * the started activity, the files under the Portal rule's uploads folder and the server's profile
 * answer. Permission results and picker results are fed to the activity by hand.
 */
package com.weldaria.weldaria.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.weldaria.weldaria.Api.ApiClient;
import com.weldaria.weldaria.Api.ApiService;
import com.weldaria.weldaria.Gallery;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.MainActivity;
import com.weldaria.weldaria.Model.Result;
import com.weldaria.weldaria.Portal;
import com.weldaria.weldaria.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VerifyFragmentTest {
    @Rule
    public Portal portal = new Portal();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<RegisterActivity> controller;

    /**
     * The names are stored here because the success test later expects the server profile to read
     * "Bob Stone" with the signed-in email.
     */
    private RegisterActivity launch() {
        Portal.signIn("2", "bob@example.com", "bobpass1");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setFirstName("Bob");
        session.setLastName("Stone");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.FOCUS, "Verification");
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Takes the pending request started for a result and checks it is an ACTION_PICK on external
     * images. It then answers with RESULT_OK and a Gallery uri for a freshly written PNG. It fails
     * if the preceding click started no such request.
     */
    private void pick(RegisterActivity activity, String name) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        File photo = Portal.png(folder.getRoot(), name);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(photo)));
    }

    /** Picks both photos, the first after granting storage, and types the address. */
    private void fillIn(RegisterActivity activity) throws Exception {
        // Must run before the picks, since every uri pick() returns comes from Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");

        activity.findViewById(R.id.browsePhotoId).performClick();
        // The first browse click only asks for permission. The grant is applied to the application
        // and then reported to the activity with one PERMISSION_GRANTED per requested permission
        // (two here); only after that is a pick intent expected.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pick(activity, "face.png");
        // After the first pick only the profile preview shows; the identity preview stays gone
        // until its own pick.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewPropic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewNIDPic).getVisibility());
        activity.findViewById(R.id.browseIdentityId).performClick();
        pick(activity, "card.png");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewNIDPic).getVisibility());

        ((EditText) activity.findViewById(R.id.textinputEditTextAddress)).setText("1 Harbour Road");
    }

    @Test
    public void verifyingSendsBothPhotosAndOpensTheInbox() throws Exception {
        RegisterActivity activity = launch();
        fillIn(activity);
        activity.findViewById(R.id.submitVerifyId).performClick();

        Portal.waitFor(() -> "Profile info updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The portal saves profile pictures under customer_pro_pic and identity photos under
        // customer_nid, keeping each upload's file name.
        assertTrue(new File(portal.uploads, "customer_pro_pic/face.png").isFile());
        assertTrue(new File(portal.uploads, "customer_nid/card.png").isFile());
        Result profile = ApiClient.getClientWeldaRia().create(ApiService.class).specific_customer("2").execute().body();
        // The portal stores only the file name of an upload, so the picture field reads face.png
        // and not a path.
        assertEquals("face.png", profile.getProfile_picture());
        assertEquals("Bob Stone bob@example.com", profile.getFirst_name() + " " + profile.getLast_name() + " " + profile.getEmail());
    }

    @Test
    public void verifyingNeedsTheAddressAndBothPhotos() {
        RegisterActivity activity = launch();
        activity.findViewById(R.id.submitVerifyId).performClick();
        // With no address and no photos, submit is refused without a request.
        assertEquals("Input fields can't be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.textinputEditTextAddress)).setText("1 Harbour Road");
        // Granting up front lets the browse click go straight to the picker, so this test skips
        // fillIn's permission-request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.browsePhotoId).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A uri not served by Gallery: the preview is expected to stay gone, and the later submit
        // to fail on attachments even though the address is filled.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/7")));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewPropic).getVisibility());
        activity.findViewById(R.id.submitVerifyId).performClick();
        assertEquals("Attachment can't be empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheAnswerClosesTheWaitingDialog() throws Exception {
        RegisterActivity activity = launch();
        fillIn(activity);
        // The callback only clicks submit on the already filled-in activity and hands back its
        // controller.
        portal.leaveBeforeTheAnswer(() -> {
            activity.findViewById(R.id.submitVerifyId).performClick();
            return controller;
        });
    }
}
