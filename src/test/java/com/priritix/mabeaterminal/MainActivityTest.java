/*
 * Drives the login screen and dashboard under Robolectric against a Python script from stubs/ that
 * serves an accounts file. A free port is chosen once per class and published as the server.url
 * system property before any activity is created. Each test starts a fresh stub process, waits for
 * its first output line, and destroys it afterwards. Helpers fill and submit the login form, wait
 * for the progress dialog, check which screen opened next, and seed a saved user directly through
 * Queries.
 */
package com.priritix.mabeaterminal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The app as a user runs it, screen by screen, against the partner server's stand-in in stubs/.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static int port;
    Process stub;

    @BeforeClass
    public static void pointAtStub() throws Exception {
        // Binding port 0 lets the OS pick a free port, and closing the socket releases it so the
        // stub can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("server.url", "http://127.0.0.1:" + port + "/index.php/");
    }

    @Before
    public void startStub() throws Exception {
        // The script takes the port and the accounts file as arguments, and its stderr is
        // inherited so stub errors show in the test output.
        stub = new ProcessBuilder("python3", "stubs/partner_server.py", "" + port, "stubs/accounts.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the stub prints its first line, which serves as the ready signal, so no
        // request is sent before the server listens.
        new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
    }

    @After
    public void stopStub() throws Exception {
        stub.destroy();
        // Waiting for exit frees the port before the next test starts a new stub on it.
        stub.waitFor();
    }

    static void clickButton(Activity a) {
        // Finds the button by position: the last child of the toolbar's parent. Both screens'
        // layouts must keep their action button last, or this clicks the wrong view.
        ViewGroup form = (ViewGroup) a.findViewById(R.id.toolbar).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    // fills the form, clicks the button and waits (bounded) until the progress dialog closes
    static MainActivity login(String name, String code) throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ((EditText) a.findViewById(R.id.txt_name)).setText(name);
        ((EditText) a.findViewById(R.id.txt_id)).setText(code);
        clickButton(a);
        // This is the progress dialog when the form was submitted, and null when validation
        // rejected the form.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for up to 200 × 25 ms, about 5 seconds. Sleeping lets the network reply arrive,
        // and idling the main looper delivers the callback that closes the dialog. On timeout it
        // still returns, so the caller's assertions report the failure.
        for (int i = 0; i < 200 && progress != null && progress.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    static void assertOpened(Activity from, Class<?> to) {
        // getNextStartedActivity removes the recorded intent, so each start can be checked only
        // once.
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    static Queries saveUser() {
        User u = new User(9, "moussa", "Moussa Keita", "moussa@example.com", "Super Marché Plus", "logo9.png");
        u.magasin_id = 4;
        u.magasin = "Almadies";
        // The tests rely on a Queries built from the application context reaching the same saved
        // user that the activities read.
        Queries q = new Queries(RuntimeEnvironment.getApplication());
        q.saveUser(u);
        return q;
    }

    @Test
    public void opensLoginScreen() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Connexion", a.getSupportActionBar().getTitle());
        assertNotNull(a.findViewById(R.id.txt_name));
        assertNotNull(a.findViewById(R.id.txt_id));
    }

    @Test
    public void shortNameOrCodeSendsNothing() throws Exception {
        // Each case has one two-character field and one field that is otherwise accepted, so
        // either short field alone must block the request.
        for (String[] form : new String[][] {{"aw", "awa123"}, {"awa", "12"}}) {
            login(form[0], form[1]);
            assertEquals("Renseigner bien le formulaire SVP", ShadowToast.getTextOfLatestToast());
            // No dialog at all means the request was never started.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void refusedLoginShowsServerError() throws Exception {
        MainActivity a = login("awa", "wrong");
        assertEquals("Identifiant ou code incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void partnerWithoutStoresIsSavedAndOpensDashboard() throws Exception {
        MainActivity a = login("awa", "awa123");
        User u = new Queries(a).getUser();
        assertEquals("7 awa Awa Diallo awa@example.com Librairie Centrale logo7.png",
                u.id + " " + u.pseudo + " " + u.name + " " + u.email + " " + u.partenaire + " " + u.logo);
        assertOpened(a, Dashboard.class);
    }

    @Test
    public void partnerWithStoresSavesChosenStore() throws Exception {
        MainActivity a = login("moussa", "m0ussa");
        // By now the response has replaced the progress dialog with the store picker.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choisir le magasin",
                ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        Spinner s = d.findViewById(R.id.spinner);
        // The picker lists two entries with Almadies at index 1, and validating after selecting it
        // saves that store.
        assertEquals(2, s.getCount());
        assertEquals("Almadies", s.getItemAtPosition(1));
        s.setSelection(1);
        d.findViewById(R.id.bt_valider).performClick();
        User u = new Queries(a).getUser();
        assertEquals("9 4 Almadies", u.id + " " + u.magasin_id + " " + u.magasin);
        assertOpened(a, Dashboard.class);
    }

    @Test
    public void unreachableServerShowsErrorAndClosesProgress() throws Exception {
        // Killing the stub first makes the connection fail, so the error toast carries the
        // exception name.
        stopStub();
        MainActivity a = login("awa", "awa123");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // The progress dialog must be dismissed on network failure too, not only on a reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void savedUserGoesStraightToDashboard() {
        saveUser();
        // With a saved user, MainActivity forwards at once and finishes without showing the form.
        assertOpened(Robolectric.setupActivity(MainActivity.class), Dashboard.class);
    }

    @Test
    public void dashboardShowsUserAndLogoutForgetsIt() {
        Queries q = saveUser();
        Dashboard d = Robolectric.setupActivity(Dashboard.class);
        assertEquals("Moussa Keita\nSuper Marché Plus\nAlmadies",
                ((TextView) d.findViewById(R.id.txt_user)).getText().toString());
        // The same positional helper works here because the dashboard's logout button is also the
        // last child.
        clickButton(d);
        assertNull(q.getUser());
        assertOpened(d, MainActivity.class);
        // A fresh MainActivity staying open shows the forgotten user no longer triggers the
        // redirect.
        assertFalse(Robolectric.setupActivity(MainActivity.class).isFinishing());
    }
}
