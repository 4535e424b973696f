/*
 * Robolectric tests drive InboxDetailsActivity against the server started by the Portal rule. Each
 * test stores a signed-in customer, names a mail through the static Common.Direct_Mail_ID, builds
 * the screen and idles the main looper until the server's answer fills it. Because that id is
 * shared static state read during setup, every test sets it before building. The tests then check
 * the shown fields, chips and reply thread, sending replies with text, quick replies or a picked
 * image, time formatting in another zone, download URLs, and leaving before the answer comes.
 */
package com.weldaria.weldaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldaria.weldaria.Common.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// Text is measured as on a device, so the mail leaves its thread only the room below it that a device would.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxDetailsActivityTest {
    /**
     * A fresh server is started from the data file for each test. folder holds image files that a
     * test hands back as picked.
     */
    @Rule
    public Portal portal = new Portal();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The base URL that Portal.before stored, ending in a slash, so an expected download URL is
     * this string plus the uploads path.
     */
    private static String server() {
        return System.getProperty("weldaria.server");
    }

    /**
     * Sets the session and the mail id before building, because the activity reads both while it
     * is set up. It then waits on the subject, which stays empty until the details answer has been
     * delivered.
     */
    private InboxDetailsActivity open(String mailId) {
        Portal.signIn("1", "ann@example.com", "secret123");
        Common.Direct_Mail_ID = mailId;
        InboxDetailsActivity activity = Robolectric.buildActivity(InboxDetailsActivity.class).setup().get();
        Portal.waitFor(() -> text(activity, R.id.textViewSubject).length() > 0);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the thread holds this many replies and checks that each one is laid out on the page. */
    private static RecyclerView thread(Activity activity, int replies) {
        RecyclerView thread = activity.findViewById(R.id.recyclerviewReplyMail);
        Portal.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == replies);
        // getChildCount counts only rows actually laid out on the page. If the mail above takes
        // too much room, this fails even though the adapter holds every reply.
        assertEquals(replies, thread.getChildCount());
        return thread;
    }

    private static String lastDownload(Activity activity) {
        // Each download click queues one request in the shadow DownloadManager. The newest request
        // sits at count minus one, and its URI is exactly what the app asked for.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }

    @Test
    public void readingAMailShowsItsFieldsChipsAndThread() {
        Portal.signIn("1", "ann@example.com", "secret123");
        MainActivity inbox = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recyclerviewInbox);
        // Customer 1 has two mails in the data file, so the list is ready once both rows are laid
        // out.
        Portal.waitFor(() -> list.getChildCount() == 2);
        // Clicking the first row starts the details screen. Building that screen from the captured
        // Intent keeps whatever the inbox put into it.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(inbox).getNextStartedActivity();
        InboxDetailsActivity activity = Robolectric.buildActivity(InboxDetailsActivity.class, started).setup().get();
        RecyclerView thread = thread(activity, 2);

        assertEquals("Your November invoice", text(activity, R.id.textViewSubject));
        assertEquals("Northwind Billing", text(activity, R.id.textViewinboxSubjId));
        assertEquals("To: ann@example.com", text(activity, R.id.textViewtoEmailId));
        // Two cc entries give two lines, each ending in a newline.
        assertEquals("Cc: accounts@example.com\naudit@example.com\n", text(activity, R.id.textViewCC));
        assertEquals("Bcc: records@example.com", text(activity, R.id.textViewBCC));
        assertEquals("Nov 28, 2026 12:15 PM", text(activity, R.id.textViewTime));
        assertEquals("Please find your invoice for November attached.", text(activity, R.id.textViewBody));
        // The button label wraps the attachment's file name in "Download file(...)".
        assertEquals("Download file(invoice.png)", text(activity, R.id.buttonFileDownload));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replyMailId).getVisibility());
        ViewGroup quickReplies = activity.findViewById(R.id.chipsPrograms);
        // One chip per quick_reply entry. Index 1 is the second entry.
        assertEquals(2, quickReplies.getChildCount());
        assertEquals("Please call me", ((TextView) quickReplies.getChildAt(1)).getText().toString());
        // Reminders sit in their own chip group, separate from the quick replies, and index 0 is
        // the first reminder.
        assertEquals("Reminder:20 Dec, 2026", text(activity, R.id.chipsProgramsReminder, 0));

        View reply = thread.getChildAt(0);
        assertEquals("Northwind Billing", text(reply, R.id.inboxSubjId));
        // Compared after trim, so whitespace around the body inside the row does not matter.
        assertEquals("The invoice is due on 20 December.", text(reply, R.id.textViewBody).trim());
        assertEquals("Nov 29, 2026 08:30 AM", text(reply, R.id.textViewTime));
        assertEquals("Download file(terms.png)", text(reply, R.id.buttonFileDownload));

        // Back explicitly starts the inbox and finishes this screen rather than only popping it.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the text of a group's child by index, which is how chips are checked.
     */
    private static String text(Activity activity, int groupId, int index) {
        return ((TextView) ((ViewGroup) activity.findViewById(groupId)).getChildAt(index)).getText().toString();
    }

    @Test
    public void whatAMailLacksStaysHidden() {
        // Mail 2 has no cc, bcc, file, reply option or quick replies, so each of those views must
        // be hidden rather than shown empty.
        InboxDetailsActivity activity = open("2");

        for (int id : new int[]{R.id.textViewCC, R.id.textViewBCC, R.id.buttonFileDownload, R.id.replyMailId}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.chipsPrograms)).getChildCount());
    }

    @Test
    public void replyingWithTheButtonAndAQuickReplyReloadsTheThread() {
        InboxDetailsActivity activity = open("1");
        // The reply button opens the hidden reply form.
        activity.findViewById(R.id.replyMailId).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replyLayoutId).getVisibility());
        ((EditText) activity.findViewById(R.id.textInputEditTextReply)).setText("Paid today.");
        View quickReply = ((ViewGroup) activity.findViewById(R.id.chipsPrograms)).getChildAt(0);
        // A quick-reply chip appends its text after a space to what is already typed, then hides
        // itself.
        quickReply.performClick();
        assertEquals(View.GONE, quickReply.getVisibility());
        assertEquals("Paid today. Thanks, received", text(activity, R.id.textInputEditTextReply));

        // Sending reloads the whole mail. The thread gains the customer's reply as its third row,
        // the chips are rebuilt from the answer so the hidden one is back and there are two again,
        // the reminder appears once rather than doubled, and the form closes.
        activity.findViewById(R.id.btnUpload).performClick();
        View reply = thread(activity, 3).getChildAt(2);
        assertEquals("Ann Lee", text(reply, R.id.inboxSubjId));
        assertEquals("Paid today. Thanks, received", text(reply, R.id.textViewBody).trim());
        assertEquals(View.GONE, reply.findViewById(R.id.buttonFileDownload).getVisibility());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.chipsPrograms)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.chipsProgramsReminder)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.replyLayoutId).getVisibility());
    }

    @Test
    public void aReplyThePortalRefusesShowsItsReason() {
        InboxDetailsActivity activity = open("1");
        // Changing the shared id after loading makes the reply go to a mail the portal does not
        // have. Its refusal message then comes back as a toast.
        Common.Direct_Mail_ID = "42";
        ((EditText) activity.findViewById(R.id.textInputEditTextReply)).setText("Hello?");
        activity.findViewById(R.id.btnUpload).performClick();

        // The answer arrives asynchronously, so the test idles the looper until the toast's text
        // matches.
        Portal.waitFor(() -> "No mail with id 42 to reply to".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void replyingWithAnImageAsksForStorageAndSendsThePickedFile() throws Exception {
        InboxDetailsActivity activity = open("1");
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.replyMailId).performClick();
        // Choosing a file first asks for both storage permissions. Robolectric shows no prompt, so
        // the test grants them in the shadow application and delivers the result by hand.
        activity.findViewById(R.id.btnFileChoose).performClick();

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(request.requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Only after the grant does the screen start an image pick for result on external storage.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The provider must be registered before the result is delivered, so that the app's query
        // on the returned URI reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        // Copies the app's default picture, so the upload is a real PNG.
        File photo = Portal.png(folder.getRoot(), "reply-photo.png");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(photo)));
        // The preview appears only once the picked URI has been resolved to a file path.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_selected_image).getVisibility());

        ((EditText) activity.findViewById(R.id.textInputEditTextReply)).setText("Signed copy attached.");
        activity.findViewById(R.id.btnUpload).performClick();
        View reply = thread(activity, 3).getChildAt(2);
        assertEquals("Download file(reply-photo.png)", text(reply, R.id.buttonFileDownload));
        // The portal stores the upload byte for byte under mail_file/reply_mail, the folder used
        // for the customer's own replies.
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(portal.uploads, "mail_file/reply_mail/reply-photo.png").toPath()));
        // After sending, the preview is hidden again, so the next reply starts with no file.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_selected_image).getVisibility());
        reply.findViewById(R.id.buttonFileDownload).performClick();
        // A download URL is the server URL plus uploads and the same relative path the file was
        // stored under.
        assertEquals(server() + "uploads/mail_file/reply_mail/reply-photo.png", lastDownload(activity));
    }

    @Test
    public void aPickedImageWithoutAFilePathIsNotAttached() {
        InboxDetailsActivity activity = open("1");
        // Granting the permissions in advance lets the choose button start the pick straight away,
        // with no permission request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.replyMailId).performClick();
        activity.findViewById(R.id.btnFileChoose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No provider serves this authority, so no file path can be resolved from it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/7")));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_selected_image).getVisibility());

        ((EditText) activity.findViewById(R.id.textInputEditTextReply)).setText("No photo after all.");
        activity.findViewById(R.id.btnUpload).performClick();
        // With no resolved file, the reply still sends but carries no attachment.
        assertEquals(View.GONE, thread(activity, 3).getChildAt(2).findViewById(R.id.buttonFileDownload).getVisibility());
    }

    @Test
    public void timesAreReadAsUtcAndOthersShownAsSent() throws Exception {
        // Each pair replaces the first text in the data file with the second. Mail 2's time and
        // the first reply's time lose their milliseconds, and the reminder is cut to a date only.
        // Those values then fail to parse and are shown exactly as stored, while untouched times
        // still convert.
        portal.serve("2026-11-20T16:40:00.000Z", "2026-11-20T16:40:00Z", "2026-12-20 09:00:00", "2026-12-20",
                "2026-11-29T08:30:00.000Z", "2026-11-29T08:30:00Z");
        TimeZone zone = TimeZone.getDefault();
        // Times are parsed as UTC and formatted in the default zone, so 12:15 PM UTC shows as
        // 07:15 AM in New York. The finally block restores the zone so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            InboxDetailsActivity activity = open("1");
            assertEquals("Nov 28, 2026 07:15 AM", text(activity, R.id.textViewTime));
            assertEquals("Reminder:2026-12-20", text(activity, R.id.chipsProgramsReminder, 0));
            RecyclerView thread = thread(activity, 2);
            assertEquals("2026-11-29T08:30:00Z", text(thread.getChildAt(0), R.id.textViewTime));
            // The second reply's time was left untouched, so it still converts, landing five hours
            // earlier than its UTC value.
            assertEquals("Nov 30, 2026 05:00 AM", text(thread.getChildAt(1), R.id.textViewTime));
            // Builds a second screen within the same test. Mail 2's rewritten time appears exactly
            // as stored.
            assertEquals("2026-11-20T16:40:00Z", text(open("2"), R.id.textViewTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leavingBeforeTheMailComesClosesTheWaitingDialog() {
        Portal.signIn("1", "ann@example.com", "secret123");
        Common.Direct_Mail_ID = "1";
        // Sets the session and id itself instead of calling open, because open waits for the
        // answer, and leaveBeforeTheAnswer deliberately holds that answer back.
        portal.leaveBeforeTheAnswer(() -> Robolectric.buildActivity(InboxDetailsActivity.class).setup());
    }

    @Test
    public void downloadsTakeEachFileFromItsSidesFolder() {
        InboxDetailsActivity activity = open("1");
        RecyclerView thread = thread(activity, 2);

        // The mail's own file and the first reply's file are both taken from direct_mail. In the
        // image test, the customer's reply was taken from reply_mail.
        activity.findViewById(R.id.buttonFileDownload).performClick();
        assertEquals(server() + "uploads/mail_file/direct_mail/invoice.png", lastDownload(activity));
        thread.getChildAt(0).findViewById(R.id.buttonFileDownload).performClick();
        assertEquals(server() + "uploads/mail_file/direct_mail/terms.png", lastDownload(activity));
    }
}
