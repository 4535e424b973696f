/*
 * Robolectric tests for the inbox screen against the Portal rule's server. The session held in
 * SessionManager decides whether the screen loads mail, or ends the session and opens
 * registration. The checks cover list rows and opening a mail, times shown unconverted, notices
 * for pending customers and failed loads, the no-network dialog, leaving while the request is out,
 * and the navigation drawer with its logout confirmation.
 */
package com.weldaria.weldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.weldaria.weldaria.Common.Common;
import com.weldaria.weldaria.Helper.SessionManager;
import com.weldaria.weldaria.register.RegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Portal portal = new Portal();

    /**
     * The shadow application records started activities. session reads the same stored preferences
     * the activity writes, so assertions see the activity's changes.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the queue, so a second call reads the one after it.
     */
    private String nextStarted() {
        return app.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutAStoredUserTheSessionEndsAndRegistrationOpens() {
        // A logged-in flag with no stored user id is treated as an expired session. The screen
        // shows a toast, clears the flag, opens registration and finishes.
        session.setIsLoggedIn(true);
        MainActivity activity = launch();

        assertEquals("Session Expired! Please login again to continue", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        assertFalse(session.getIsLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inboxListsTheCustomersMailsAndOpensOne() {
        Portal.signIn("1", "ann@example.com", "secret123");
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.recyclerviewInbox);

        Portal.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("Northwind Billing", text(row, R.id.inboxSubjId));
        assertEquals("Please find your invoice for November attached.", text(row, R.id.textViewBody));
        assertEquals("Nov 28, 2026 12:15 PM", text(row, R.id.textViewTime));
        // The second row's time converts too, which shows every row is formatted, not just the
        // first.
        assertEquals("Nov 20, 2026 04:40 PM", text(list.getChildAt(1), R.id.textViewTime));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_verification).getVisibility());

        // Clicking the row's inner layout stores the mail's id in Common.Direct_Mail_ID before
        // starting the details screen.
        row.findViewById(R.id.relativeLayout).performClick();
        assertEquals("1", Common.Direct_Mail_ID);
        assertEquals(InboxDetailsActivity.class.getName(), nextStarted());
    }

    @Test
    public void aMailTimeInAnotherFormatIsShownAsSent() throws Exception {
        // Rewrites the first mail's time into a form the list does not parse, so it is shown
        // exactly as stored.
        portal.serve("2026-11-28 12:15:00", "2026-11-28T12:15:00Z");
        Portal.signIn("1", "ann@example.com", "secret123");
        RecyclerView list = launch().findViewById(R.id.recyclerviewInbox);

        Portal.waitFor(() -> list.getChildCount() == 2);
        assertEquals("2026-11-28T12:15:00Z", text(list.getChildAt(0), R.id.textViewTime));
    }

    @Test
    public void leavingBeforeTheInboxComesClosesTheWaitingDialog() {
        Portal.signIn("1", "ann@example.com", "secret123");
        portal.leaveBeforeTheAnswer(() -> Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void aPendingCustomerWithoutMailSeesTheNoticeAndNoItems() {
        // Customer 2 is pending and has no mail, so both the empty notice and the verification
        // notice appear.
        Portal.signIn("2", "bob@example.com", "bobpass1");
        MainActivity activity = launch();
        TextView empty = activity.findViewById(R.id.tv_inbox_empty);

        Portal.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No items to show", empty.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_verification).getVisibility());
    }

    @Test
    public void inboxErrorsAreShown() {
        // The portal does not know this customer, so the request fails and the empty view shows
        // the failure text instead of the empty text.
        Portal.signIn("99", "nobody@example.com", "x");
        MainActivity activity = launch();
        TextView empty = activity.findViewById(R.id.tv_inbox_empty);
        Portal.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Failed to load inbox items", empty.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkAvailable false, so the second launch shows the
        // NetWorkConfig dialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Runs the drawer's slide: it moves only as its parent draws it, which nothing does here. */
    private static void settle(DrawerLayout drawer) {
        // Forty frames of 20 ms give 800 ms of simulated time. Each frame idles the looper and
        // then draws the parent, which is what advances the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ((View) drawer.getParent()).draw(canvas);
        }
    }

    @Test
    public void drawerOpensNavigatesAndLogsOut() {
        Portal.signIn("1", "ann@example.com", "secret123");
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayoutId);
        NavigationView navigation = activity.findViewById(R.id.navViewId);

        // The toolbar's navigation button opens the drawer from the start edge.
        activity.findViewById(R.id.navigationBtnId).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Choosing the mailbox item only closes the drawer and starts nothing.
        navigation.getMenu().performIdentifierAction(R.id.mailboxId, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        navigation.getMenu().performIdentifierAction(R.id.profileId, 0);
        assertEquals(ProfileActivity.class.getName(), nextStarted());

        // In this dialog the positive button keeps the session. The dialog closes, the user id
        // stays and nothing is started.
        navigation.getMenu().performIdentifierAction(R.id.logOutId, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("1", session.getUserID());
        assertNull(app.peekNextStartedActivity());

        // The negative button is the one that logs out. It clears the stored user id, opens
        // registration and finishes the inbox.
        navigation.getMenu().performIdentifierAction(R.id.logOutId, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.getUserID());
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
    }
}
