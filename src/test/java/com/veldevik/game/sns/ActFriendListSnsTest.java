/*
 * Tests ActFriendListSns against GSManager's sign-in data. Each test signs a user in with a
 * boolean second argument and a list of GSFriend entries, then opens the screen. It idles the main
 * looper so the friend request's reply is applied. It then checks the rows, the progress and
 * no-friends views, the failure alert and what GSManager.sentMessages() recorded. setUp clears
 * Gemstore_Static.userInfo so a user from an earlier test can't carry over.
 */
package com.veldevik.game.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kreon.gemstore.sdk.GSManager;
import com.kreon.gemstore.sdk.data.GSFriend;
import com.veldevik.game.R;
import com.veldevik.lib.manager.Gemstore_Static;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActFriendListSnsTest {

    @Before
    public void setUp() {
        Gemstore_Static.userInfo = null;
    }

    private static ListView open() {
        ActFriendListSns activity = Robolectric.setupActivity(ActFriendListSns.class);
        // Runs the work the screen posted to the main looper, so the adapter is filled before the
        // list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.friends_list_view);
    }

    /** Taps the invite button of the list's first row; the button. */
    private static View inviteFirst(ListView list) {
        // getView with no recycled view builds a fresh row for position 0 rather than the one on
        // screen.
        View send = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_send);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return send;
    }

    @Test
    public void listsTheGemStoreFriends() {
        GSManager.signIn("me", true, new GSFriend("Ana", ""), new GSFriend("Budi", ""));
        ListView list = open();
        // Position 1 is the second friend passed to signIn, Budi.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Budi", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_send).getVisibility());
        View screen = list.getRootView();
        // Once the friends arrive the spinner is gone, and with two friends the no-friends text
        // stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar_sns).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_no_friends).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheNoFriendsText() {
        GSManager.signIn("me", true);
        ListView list = open();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.text_no_friends).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheMessageAndClosesTheScreen() {
        // A null user with false makes the request fail. The alert shows the failure text, and the
        // screen finishes only after its positive button is clicked.
        GSManager.signIn(null, false);
        ActFriendListSns activity = Robolectric.setupActivity(ActFriendListSns.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No GemStore user is signed in.", shadowOf(alert).getMessage().toString());
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInviteHidesThatFriendsButton() {
        GSManager.signIn("me", true, new GSFriend("Ana", ""), new GSFriend("Budi", ""));
        ListView list = open();
        View send = inviteFirst(list);

        // Each sent message is an array whose element 1 is the friend's name and element 2 the
        // text, which starts with the signed-in name and a space.
        List<String[]> sent = GSManager.sentMessages();
        assertEquals(1, sent.size());
        assertEquals("Ana", sent.get(0)[1]);
        assertTrue(sent.get(0)[2].startsWith("me "));
        assertEquals(View.GONE, send.getVisibility());
        // A freshly built row for Ana also hides the button, so the invited state outlives the
        // clicked view, while Budi's row keeps its button.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_send).getVisibility());
        // The dialog shown while inviting is closed again by the time the click has been handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anInviteWithoutAgreementSendsNothing() {
        // With false as the second argument, the click sends nothing and leaves the button
        // visible.
        GSManager.signIn("me", false, new GSFriend("Ana", ""));
        View send = inviteFirst(open());

        assertTrue(GSManager.sentMessages().isEmpty());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
