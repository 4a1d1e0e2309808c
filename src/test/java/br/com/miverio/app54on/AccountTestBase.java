package br.com.miverio.app54on;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the account area's tests: open a screen as its starter does, type, click, answer dialogs, log in. */
public abstract class AccountTestBase extends AppTestBase {

    /** Starts the app as a user does (Abertura against the stand-in, up to Home). */
    protected void start() {
        startApp(Home.class);
        // The start's own launches are taken off the queue, so started() and startNext() later see
        // only what the test's own steps launch.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Opens a screen as its starter does (ACTION_MAIN and the extras, given as name, value pairs). */
    protected <T extends Activity> T open(Class<T> cls, Object... extras) {
        Intent i = new Intent(app(), cls).setAction(Intent.ACTION_MAIN);
        // Extras come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name. Only Integer and String values are told apart, so any other type fails
        // the String cast.
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
            else i.putExtra((String) extras[k], (String) v);
        }
        return cls.cast(show(i));
    }

    protected void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus();   // the user's tap on it
        // requestFocus alone does not set what the activity reports as focused, so the shadow is
        // told too; screens asking for the focused view then find this field.
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as dialogs and handlers, before
        // the test looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is kept even after it is dismissed, so it counts only while still
        // showing; otherwise the result is null.
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the dialog on screen ("" when none). */
    protected static String dialogText() {
        Dialog d = dialog();
        if (d == null) return "";
        java.util.List<String> out = new java.util.ArrayList<>();
        walk(d.getWindow().getDecorView(), out);
        return String.join("\n", out);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest alert on screen that has it. */
    protected void press(int which) {
        press(which, "");
    }

    /** Presses a button of the newest alert on screen that has it and shows the given text. */
    protected void press(int which, String showing) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so a stacked confirmation is answered before the dialog beneath it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            java.util.List<String> t = new java.util.ArrayList<>();
            walk(d.getWindow().getDecorView(), t);
            // An empty text is contained in every dialog's text, which press(which) relies on.
            if (!String.join("\n", t).contains(showing)) continue;
            // Both framework and AndroidX alerts are handled; any other dialog yields no button
            // and is passed over.
            Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                    : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which) : null;
            // A hidden button counts as missing, so the search goes on to older dialogs.
            if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
                b.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog with button " + which);
    }

    /** Taps the row of a list (of the screen or a dialog) whose text holds the given text. */
    protected static void tapRow(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The match is on the adapter item's String.valueOf, not the row view's text, and the
            // first matching row wins.
            if (String.valueOf(lv.getAdapter().getItem(i)).contains(text)) {
                // A fresh row view from the adapter is passed, with both position and id set to i.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected String screenText() {
        return String.join("\n", texts(current()));
    }

    /**
     * The login screen once its help check has answered: that check and the login share the field ret_info,
     * so a login sent before it answers may read the check's SUCCESS (a user sees the help button first).
     */
    protected Login loaded(Login login) {
        View help = login.findViewById(R.id.buttonhelp);
        waitFor(() -> help.getVisibility() == View.VISIBLE, "the help button");
        return login;
    }

    /** Logs in on the Login screen as a user does, and leaves the welcome's next screen unshown. */
    protected void logIn(String codigo, String senha) {
        Login login = loaded(open(Login.class));
        type(login, R.id.codigo, codigo);
        type(login, R.id.senha, senha);
        click(login, R.id.button2);
        // The welcome is recognised only by the word "login" in its text.
        waitFor(() -> dialogText().contains("login"), "the welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        // Clears the launch made by the welcome's button, so it never shows and later started()
        // calls see only newer launches.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Changes one of the app's databases as a screen of the app does. */
    protected static void appExec(String db, String sql, Object... args) {
        // The database is created if absent and is always closed, even when the statement throws.
        android.database.sqlite.SQLiteDatabase d = app().openOrCreateDatabase(db, android.content.Context.MODE_PRIVATE, null);
        try {
            d.execSQL(sql, args);
        } finally {
            d.close();
        }
    }

    /** Taps the view on screen that shows the text (its nearest clickable parent). */
    protected void tapText(String text) {
        // Climbs to the nearest ancestor with a click listener; past the root v becomes null and
        // the assertion fails.
        View v = find(current().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing clickable shows " + text, v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        // Depth-first, parent before children. The match is by contains, so a longer text holding
        // the given one also matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * An associate's start: the app started, the device moved to the Conveniar guide (editora 7, guide 56) as Editoras
     * moves it, then the drawer's Login and the card's login (entra): Home, for the associate.
     */
    protected Home associate(String cartao, String senha) throws Exception {
        start();
        appExec("Usuario", "UPDATE config SET editora='7', guia='56'");
        // The portal's user row is found by the device id kept in login.free1, so the server holds
        // the same editora and guide as the device.
        portalExec("UPDATE usuarios SET cli='7', codguia='56' WHERE id=?", appRow("Usuario", "SELECT free1 FROM login").get("free1"));
        drawer((Home) current(), R.id.nav_login);
        return entra((Login) startNext(), cartao, senha);
    }

    /** A card's login on the Login screen: its welcome, then the entity chosen in the list Abertura shows, and Home. */
    protected Home entra(Login login, String cartao, String senha) {
        // The screen count before the login, so the last wait needs a newly opened Home, not the
        // one already open.
        int antes = screens.size();
        loaded(login);
        type(login, R.id.codigo, cartao);
        type(login, R.id.senha, senha);
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("você fez seu login com sucesso"), "the welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof Entidades && screenText().contains("Associação dos Servidores"), "the entities");
        tapText("Associação dos Servidores");
        runUntil(() -> current() instanceof Home && screens.size() > antes, "Home");
        shadowOf(app()).clearNextStartedActivities();
        return (Home) current();
    }

    /** The service Firebase hands its events to: the one the manifest gives the MESSAGING_EVENT action. */
    protected static com.google.firebase.messaging.FirebaseMessagingService messaging() throws Exception {
        java.util.List<android.content.pm.ResolveInfo> r = app().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
        // Exactly one service must declare the action; none or two fail here.
        org.junit.Assert.assertEquals(1, r.size());
        return org.robolectric.Robolectric.buildService(Class.forName(r.get(0).serviceInfo.name)
                .asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class)).create().get();
    }

    /** A push with its data fields (campanha empty) as Firebase hands it to the messaging service: the notification shown. */
    protected static android.app.Notification notification(String id, String type, String cadastro, String title, String body) throws Exception {
        android.os.Bundle b = new android.os.Bundle();
        // The gcm.notification.* keys give the message its notification part; the other strings
        // are its data fields.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        b.putString("id", id);
        b.putString("type", type);
        b.putString("campanha", "");
        b.putString("cadastro", cadastro);
        messaging().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Throws IndexOutOfBoundsException when nothing was posted.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** The class of the activity the app started last, taken off the queue ("" when none). */
    protected static String started() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        // Taking the intent off the queue means each call sees the next launch. The regex keeps
        // what follows the last dot, so ".Home" gives "Home".
        return i == null ? "" : i.getComponent().getShortClassName().replaceAll("^.*\\.", "");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
