/*
 * Covers the information screens: the feedback form and its round trip to the server, the
 * club-card link to a static page, the notices the home screen shows in dialogs, and the warnings
 * when the network or the server goes away. Tests shape server replies through the shared server
 * object's replies map and clear it after use. Connectivity is driven through Robolectric's
 * ConnectivityManager shadow.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;

/** Feedback, static pages, server notices, connectivity warnings. */
public class InfoJobsTest extends AppTest {

    /**
     * Values go to name, family, e-mail, phone and message in that order; fewer than five values
     * throw an ArrayIndexOutOfBoundsException.
     */
    private static void fill(FeedbackActivity f, String... values) {
        int[] ids = {R.id.feedback_name_text, R.id.feedback_family_text, R.id.feedback_email_text, R.id.feedback_phone_text, R.id.feedback_message_text};
        for (int i = 0; i < ids.length; i++) {
            type(f, ids[i], values[i]);
        }
    }

    @Test
    public void feedbackFromTheMenuReachesTheServer() {
        HomeActivity home = start(HomeActivity.class);
        // The options-menu handler is called directly with a menu item carrying the feedback id,
        // as a tap on that entry would.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        FeedbackActivity f = next(home);
        fill(f, "Иван", "Петров", "ivan@example.com", "0888 123 456", "Храната пристигна топла.");
        f.findViewById(R.id.feedback_send_button).performClick();
        // The thanks dialog quotes the first name typed, and the server's contacts list holds the
        // sent message.
        await(() -> dialogs().contains("Благодарим за съобщението, Иван!"));
        assertEquals("Храната пристигна топла.", server.contacts.get(0).get("message").getAsString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing the dialog's button closes the form.
        assertTrue(f.isFinishing());
    }

    /** Feedback: a proxy's error page in place of the server's answer shows the server error. */
    @Test
    public void feedbackAnsweredByAnErrorPageShowsServerError() {
        FeedbackActivity f = start(FeedbackActivity.class);
        fill(f, "Иван", "Петров", "ivan@example.com", "0888 123 456", "Храната пристигна топла.");
        // Every request to /api/v2/contacts gets an HTML 502 page in place of JSON until the map
        // is cleared, so the send ends in the generic send error.
        server.replies.put("/api/v2/contacts", StubServer.Reply.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>"));
        f.findViewById(R.id.feedback_send_button).performClick();
        ok("Грешка при изпращане.");
        server.replies.clear();
    }

    @Test
    public void feedbackFormChecksEachField() {
        FeedbackActivity f = start(FeedbackActivity.class);
        View send = f.findViewById(R.id.feedback_send_button);
        EditText message = f.findViewById(R.id.feedback_message_text);
        // A message that is too short keeps the send button off; so do a bad e-mail, a short phone and a blank name.
        fill(f, "Иван", "Петров", "ivan@example.com", "0888 123 456", "Хей");
        assertFalse(send.isEnabled());
        assertEquals("Моля, въведете съобщение", message.getError().toString());
        message.setText("Хей, благодаря!");
        assertTrue(send.isEnabled());

        // An e-mail without @ gets the required-field error, not a message about the e-mail
        // format.
        fill(f, "Иван", "Петров", "ivan.example.com", "0888 123 456", "Хей, благодаря!");
        assertFalse(send.isEnabled());
        assertEquals("Полето е задължително", ((EditText) f.findViewById(R.id.feedback_email_text)).getError().toString());
        fill(f, "Иван", "Петров", "ivan@example.com", "0888", "Хей, благодаря!");
        assertFalse(send.isEnabled());
        // A family name of a single space counts as blank.
        fill(f, "Иван", " ", "ivan@example.com", "0888 123 456", "Хей, благодаря!");
        assertFalse(send.isEnabled());
        // No invalid form reached the server.
        assertTrue(server.contacts.isEmpty());
    }

    @Test
    public void clubCardLinkOpensItsStaticPage() {
        ClubCardInfoActivity card = start(ClubCardInfoActivity.class);
        card.findViewById(R.id.card_more_info_link).performClick();
        // The link opens the static page screen, whose title and content come from the server.
        StaticPageActivity page = next(card);
        TextView title = page.findViewById(R.id.static_page_toolbar_title);
        await(() -> title.getText().toString().equals("Клубна карта"));
        assertEquals("Събирайте точки с всяка поръчка.", ((TextView) page.findViewById(R.id.text_static_page_content)).getText().toString().trim());
        assertEquals(View.GONE, page.findViewById(R.id.static_page_loading).getVisibility());

        // A page the server no longer has leaves the screen empty, still loading.
        page = start(StaticPageActivity.class, new android.content.Intent(context(), StaticPageActivity.class).putExtra("static_page_id", 99));
        advance(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.static_page_loading).getVisibility());
    }

    @Test
    public void oneDialogANoticeForTheCity() {
        String sofiaNotice = "Заради ремонт доставките в центъра на София може да закъснеят.", allNotice = "Поръчките се приемат до 22:30.";
        // Without the location permission only the notices for every city come.
        start(HomeActivity.class);
        // Only the all-cities notice appears. Its dialog is closed before the second start so it
        // does not count in the checks below.
        await(() -> dialogs().contains(allNotice));
        assertFalse(dialogs().contains(sofiaNotice));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        locationAllowed();
        HomeActivity home = start(HomeActivity.class);
        // The device's location (in Sofia) comes through the callback the screen asked for.
        locate(home, 42.6977, 23.3219);
        await(() -> dialogs().contains(sofiaNotice) && dialogs().contains(allNotice));

        // Back does not close a notice: only its button does.
        int shown = dialogs().size();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(shown, dialogs().size());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(shown - 1, dialogs().size());
    }

    @Test
    public void lostNetworkAndSilentServerWarn() {
        FeedbackActivity screen = start(FeedbackActivity.class);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callbacks are copied first so the loop does not depend on the registered list
        // staying unchanged while callbacks run.
        for (ConnectivityManager.NetworkCallback c : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            c.onLost(ShadowNetwork.newInstance(1));
        }
        advance(10);
        // The newest dialog is the offline warning, and its positive button opens the system
        // settings.
        assertEquals("Устройството не е свързано с мрежа. Моля, проверете настройките си.", dialogs().get(dialogs().size() - 1));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // The network is back but the server's probe gets no answer.
        System.setProperty("api.url", "http://127.0.0.1:9");
        networkAvailable();
        System.setProperty("api.url", server.url());
        assertEquals("Сървърът не отговаря. Моля, проверете връзката си и опитайте отново.", dialogs().get(dialogs().size() - 1));
        // Closing the warning leaves the user on the screen.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button only closes the warning and keeps the screen open.
        assertFalse(screen.isFinishing());
        // Through api.url the probe reaches the stand-in, which answers: no new warning.
        int shown = dialogs().size();
        networkAvailable();
        assertEquals(shown, dialogs().size());
    }
}
