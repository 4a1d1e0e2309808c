package br.com.miverio.app54on;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

/**
 * Every advertiser test runs on a 411 by 1200 dp screen.
 */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h1200dp")
/** What the advertiser tests share: the app started and logged in as the advertiser, and small UI steps. */
abstract class AdvertiserBase extends AppTestBase {

    /** The device id the stand-in issued at the start. */
    String userid;

    /** Starts the app, then stores the advertiser's login (client code codcli) as Login does after the stand-in accepts it. */
    void loggedIn(String codcli, String nome) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET); // install-time, as Android grants it
        startApp(GeoCaptura.class);
        closeApp();
        SQLiteDatabase d = app().openOrCreateDatabase("Usuario", Context.MODE_PRIVATE, null);
        // Every login row is overwritten, and free2 to free4 are blanked.
        d.execSQL("UPDATE login SET nome=?,codigo=?,entidade_id=?,free2=?,free3=?,free4=?", new Object[]{nome, codcli, "3", "", "", ""});
        d.close();
        // free1 is left as issued by the update above, so it is read after it.
        userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
    }

    /** Logged in as the advertiser, the app started up to Home, whose drawer item "Minha conta" opens the advertiser's central. */
    Home_Anunciante central(String codcli, String nome) {
        loggedIn(codcli, nome);
        drawer(homeAgain(), R.id.nav_login);
        see("Cód. Cliente:" + codcli);
        return (Home_Anunciante) current();
    }

    /** Opens a screen as its starter does and lets it load. */
    <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(app(), cls).setAction(Intent.ACTION_MAIN);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        show(i);
        settle(300);
        return cls.cast(current());
    }

    /** A row of the stand-in's store, waiting until the app's request has stored it. */
    java.util.Map<String, String> stored(String sql, Object... args) {
        // A one-element array, because the lambda can only capture effectively final locals.
        java.util.Map<String, String>[] r = new java.util.Map[1];
        waitFor(() -> {
            try {
                return (r[0] = portalRow(sql, args)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "a row for " + sql);
        return r[0];
    }

    /** Whether a dialog showing the text is still on screen. */
    static boolean waiting(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            java.util.List<String> t = new java.util.ArrayList<>();
            // Dialogs no longer showing contribute no text.
            if (d.isShowing()) walk(d.getWindow().getDecorView(), t);
            if (t.contains(text)) return true;
        }
        return false;
    }

    String shown() {
        return String.join("\n", texts(current()));
    }

    void see(String text) {
        runUntil(() -> shown().contains(text), "showing \"" + text + "\"");
    }

    void click(int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue("clickable " + id, current().findViewById(id).performClick());
        settle(300);
    }

    void type(int id, String text) {
        EditText e = current().findViewById(id);
        e.requestFocus();
        shadowOf(current()).setCurrentFocus(e); // the field the user typed in has the focus
        e.setText(text);
    }

    /** Presses a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE, ...). */
    void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", d != null && d.isShowing());
        ((AlertDialog) d).getButton(which).performClick();
        // The main looper is idled so handlers posted by the click run before settling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settle(300);
    }

    /** Also, as Android does, drops a screen that finished and shows the one below it again. */
    @Override
    protected boolean step(boolean follow) {
        // dropFinished runs only when the parent step made no progress.
        return super.step(follow) || dropFinished();
    }

    /** Sends the app to the background and brings it back (the screen on top stopped, restarted and resumed), and lets it run. */
    void awayAndBack() {
        // The last screen is the top one. It is paused then stopped, then restarted then resumed,
        // in Android's lifecycle order.
        screens.get(screens.size() - 1).pause().stop();
        screens.get(screens.size() - 1).restart().resume();
        settle(1500);
    }

    /** Goes back as the device's back key does. */
    void back() {
        current().onBackPressed();
        settle(300);
    }
}
