/*
 * Drives the messaging flow end to end under Robolectric: it signs in against the test server,
 * waits for the server to record the new message as Received and for the badge to read 1, then
 * opens the inbox from the badge, a message from the list and a form from the link in the
 * message's HTML. Each screen is built from the intent its predecessor queued, so the test follows
 * the app's own navigation. The inboxScreen field keeps the inbox's controller so the @After
 * method can close it even when the test fails partway. The deletes run last, after the read and
 * link checks, and a final refresh shows that both deletions persist on reload.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvaro.business.FormManager;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.server.StandInServer;
import com.renvaro.services.messaging.MessageRecipientStatus;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    /**
     * Ids of the two messages the server holds for the signed-in user; status() looks each one up
     * by id on the server.
     */
    private static final UUID RentStatement = UUID.fromString("474e17a3-6872-413f-9c2f-a1cbde664945");
    private static final UUID RepairAppointment = UUID.fromString("f7eddcd2-91bd-4625-a6ff-dd0f588220e4");
    /**
     * Set only once the inbox is built, so closeInbox does nothing when the test fails before that
     * point.
     */
    private ActivityController<MessagesActivity> inboxScreen;

    // Alice's two messages reach the app from sign-in: the badge counts the unread one, the inbox lists both, opening
    // one shows its HTML and marks it read, its link opens the form, and both deletes reach the stand-in and hold
    // through a refresh.
    @Test
    public void aliceReadsAndDeletesHerMessages() throws Exception {
        SignedIn.startServer();
        ViewerActivity viewer = SignedIn.signIn("alice", "Rainbow42");
        // The server records Received only after the app acknowledges the message, so the badge
        // check that follows does not race the delivery.
        SignedIn.waitFor("the new message to be acknowledged", () -> "Received".equals(status(RentStatement)));
        // Only one of the two messages is unread, so the badge must read "1"; contentEquals
        // compares the CharSequence directly.
        SignedIn.waitFor("the badge", () -> badge(viewer).isShown() && "1".contentEquals(badge(viewer).getText()));

        ((View) badge(viewer).getParent()).performClick();
        // Under Robolectric the click only queues an intent, and the inbox is built from that
        // intent so it receives whatever extras the viewer set.
        Intent inbox = shadowOf(viewer).getNextStartedActivity();
        inboxScreen = Robolectric.buildActivity(MessagesActivity.class, inbox).setup();
        MessagesActivity messages = inboxScreen.get();
        ListView list = messages.getListView();
        // Row 0 must be the rent statement and row 1 the repair message, so the list order is
        // checked as well as the count.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rent Team", text(row, R.id.message_item_sender));
        assertEquals("Your rent statement", text(row, R.id.message_item_subject));
        // startsWith lets the preview hold more text after the opening that is checked.
        assertTrue(text(row, R.id.message_item_content).startsWith("Dear Alice, your rent statement for April is attached. Your account is up to date."));
        assertEquals("Repairs Team", text(list.getAdapter().getView(1, null, list), R.id.message_item_sender));

        row.performClick();
        // Building the activity from the intent the row click queued opens that exact message.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        WebView body = message.findViewById(R.id.message_content);
        // The body goes in through loadDataWithBaseURL, so the shadow's last call holds the raw
        // HTML, markup included.
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>up to date</b>"));
        SignedIn.waitFor("the message to be read on the stand-in", () -> "Read".equals(status(RentStatement)));

        // The forms arrive with the reference data after sign-in; the link is tapped once they are there.
        SignedIn.waitFor("the forms", () -> hasForm("Contact Us"));
        // Elements.attr gives the href of the first matched link that has one.
        String link = Jsoup.parse(html).select("a").attr("href");
        // Calling the client directly stands for the tap; the app's client turns the link into a
        // started activity.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link);
        ViewerActivity formScreen = Robolectric.buildActivity(ViewerActivity.class, shadowOf(message).getNextStartedActivity()).setup().get();
        // The form fragment is added asynchronously, so its arguments are read only after it
        // appears.
        SignedIn.waitFor("the form", () -> formScreen.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TaskFragment);
        Bundle task = formScreen.getFragmentManager().findFragmentById(R.id.fragment_container).getArguments();
        assertEquals("Contact Us", task.getString(TaskFragment.FORM_NAME));
        SignedIn.waitFor("the message filled in", () -> SignedIn.findText(formScreen.findViewById(R.id.fragment_container),
                "Please call me about my rent") != null);

        // The refresh must not reset the message to unread: the app's local status stays Read
        // after the reload.
        refresh(messages);
        assertEquals(MessageRecipientStatus.Read, MessagingManager.Instance.getMessage(RentStatement).getStatus());
        assertEquals(messages.getString(R.string.inbox), messages.getTitle().toString());

        // Delete from the open message's menu asks for confirmation first, which confirm() answers
        // with Yes.
        shadowOf(message).clickMenuItem(R.id.menu_delete_message);
        confirm(message);
        SignedIn.waitFor("the delete from the message to reach the stand-in", () -> "Deleted".equals(status(RentStatement)));
        assertTrue(message.isFinishing());

        // The inbox stays open behind the message and must drop the row by itself, without a
        // refresh.
        SignedIn.waitFor("the inbox to drop the message", () -> messages.getListView().getAdapter().getCount() == 1);
        // A long press on the remaining row opens its context menu; the test expects the same
        // confirmation to follow.
        messages.openContextMenu(messages.getListView().getChildAt(0));
        confirm(messages);
        SignedIn.waitFor("the long-press delete to reach the stand-in", () -> "Deleted".equals(status(RepairAppointment)));

        // The last refresh reloads from the server, and an empty list shows that neither deleted
        // message came back.
        refresh(messages);
        assertEquals(0, messages.getListView().getAdapter().getCount());
    }

    // The inbox stops listening for message updates when it closes, as it does on a phone.
    @After
    public void closeInbox() {
        if (inboxScreen != null) {
            inboxScreen.pause().stop().destroy();
        }
    }

    /**
     * Any exception, including one for a form not yet deployed, counts as absent, so a waitFor on
     * this keeps polling.
     */
    private static boolean hasForm(String name) {
        try {
            FormManager.getInstance().getFormDefinition(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String status(UUID id) {
        // Reads the server's own record rather than the app's, so checks see only what actually
        // reached the server.
        return StandInServer.getState().getMessageStatus(id);
    }

    private static TextView badge(ViewerActivity viewer) {
        // Searching from the decor view covers the whole window, so the badge is found even when
        // it sits outside the content layout.
        return viewer.getWindow().getDecorView().findViewById(R.id.messages_count);
    }

    /**
     * Fails with an exception if the row lacks the id or the view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls the inbox down: the swipe container starts its refresh and calls the listener the app gave it. */
    private static void refresh(MessagesActivity messages) throws Exception {
        // Setting refreshing first means the wait below ends only when the app's listener clears
        // it at the end of its reload.
        SwipeRefreshLayout swipe = messages.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // The layout keeps its listener in a private field with no getter; if the library renames
        // mListener, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        SignedIn.waitFor("the refreshed inbox", () -> !swipe.isRefreshing());
    }

    /** Taps Yes on the confirmation the screen shows. */
    private static void confirm(Activity screen) {
        // A one-element array lets the lambda store the fragment it finds, because captured locals
        // must be effectively final.
        DialogFragment[] shown = new DialogFragment[1];
        SignedIn.waitFor("the confirmation", () -> (shown[0] = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("1stTouch_showTwoButtonDialog")) != null && shown[0].getDialog() != null);
        ((AlertDialog) shown[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
