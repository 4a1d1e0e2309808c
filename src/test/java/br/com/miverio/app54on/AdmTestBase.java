package br.com.miverio.app54on;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Base of the sales staff's tests (Adm*Test): the app started on a device whose user is an admin. */
public abstract class AdmTestBase extends AppTestBase {

    /**
     * Device id from the app's login table (free1), set by admin(); null until admin() has run.
     */
    protected String userid;

    /**
     * Starts the app (a first install: registered, config loaded, up to the location screen), then makes its user an admin as the admin login does (Login: login.admin and
     * free5 = the admin's name) and as the publisher does on its server (usuarios.admin).
     */
    protected void admin() throws Exception {
        startApp(GeoCaptura.class);
        // The app is closed before its databases are edited directly below, so no screen is
        // running while the rows change.
        closeApp();
        userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        // The admin flag is set both on the server's user and in the app's local login, so the two
        // sides agree.
        portalExec("UPDATE usuarios SET admin=9 WHERE id=?", userid);
        appExec("Usuario", "UPDATE login SET admin=9, free5=?", "Equipe Teste");
    }

    /**
     * As an admin, from Home's drawer to this month's contracts, the contract's menu and its "Central do anunciante":
     * the advertiser's dashboard for the contract's client code.
     */
    protected Home_Anunciante central(String cto) throws Exception {
        admin();
        drawer(homeAgain(), R.id.nav_admin);
        until(Adm_Menu.class);
        click(R.id.buttoncontratos);
        until(Adm_ConsultaContratos.class);
        // The trailing newline stops a contract number from matching a longer one that starts with
        // it, e.g. 26-045 inside 26-0451, because rows are matched by containment.
        tap(R.id.listfeed, "Cto. no.: " + cto + "\n");
        until(Adm_Contrato_Menu.class);
        see("Contrato: " + cto);
        click(R.id.buttonCA);
        until(Home_Anunciante.class);
        see("Cód. Cliente:");
        return (Home_Anunciante) current();
    }

    /**
     * Opens and closes the named app database on each call, so no handle stays open between steps.
     */
    protected static void appExec(String db, String sql, Object... args) {
        SQLiteDatabase d = app().openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        try {
            d.execSQL(sql, args);
        } finally {
            d.close();
        }
    }

    /** The first column of the stand-in's first row, or null. */
    protected static String portalValue(String sql, Object... args) {
        try {
            java.util.Map<String, String> r = portalRow(sql, args);
            // Takes the first value the row's map yields.
            return r == null ? null : r.values().iterator().next();
        } catch (Exception e) {
            // Checked failures become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Opens a screen as its starters do (ACTION_MAIN and the extras, in name/value pairs). */
    protected <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent i = new Intent(app(), cls).setAction(Intent.ACTION_MAIN);
        // Extras come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return cls.cast(show(i));
    }

    protected <T extends Activity> T until(Class<T> cls) {
        runUntil(() -> cls.isInstance(current()), "reaching " + cls.getSimpleName());
        return cls.cast(current());
    }

    protected void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        current().findViewById(id).performClick();
    }

    protected String shown() {
        return String.join("\n", texts(current()));
    }

    /** Lets the app run until the screen (or a dialog over it) shows the text. */
    protected void see(String text) {
        runUntil(() -> shown().contains(text), "showing \"" + text + "\"");
    }

    /** Clicks the button with this label in the newest dialog showing one. */
    protected void answer(String label) {
        runUntil(() -> dialogButton(label) != null, "a dialog with " + label);
        // The button is looked up again because the wait's lambda does not keep it.
        dialogButton(label).performClick();
        settle(300);
    }

    /** Clicks the button, confirming with SIM each question it asks, until the screen cls is shown. */
    protected <T extends Activity> T go(int button, Class<T> cls) {
        click(button);
        // confirm runs on every poll, so each question asked on the way is answered before the
        // screen is checked.
        runUntil(() -> {
            confirm();
            return cls.isInstance(current());
        }, "reaching " + cls.getSimpleName());
        return cls.cast(current());
    }

    /** Clicks the button, confirming each question, until the app starts cls (not shown: another area's screen). */
    protected Intent goStarts(int button, Class<?> cls) {
        click(button);
        Intent[] got = new Intent[1];
        // Each round answers a question, dismisses an "ok" dialog and consumes one started intent.
        // Intents for other classes are dropped, and cls is never shown.
        waitFor(() -> {
            confirm();
            Button ok = dialogButton("ok");
            if (ok != null) ok.performClick();
            Intent i = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
            return got[0] != null;
        }, "starting " + cls.getSimpleName());
        return got[0];
    }

    /** Picks the item with this text in the newest list dialog. */
    protected void choose(String item) {
        runUntil(() -> listDialog(item) != null, "a list with " + item);
        ListView lv = listDialog(item);
        int i = row(lv, item);
        // A row view is built from the adapter, because performItemClick needs a view for the
        // position.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        settle(300);
    }

    static ListView listDialog(String item) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Searched newest first, so a list dialog opened over another one wins.
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i).isShowing() && ds.get(i) instanceof android.app.AlertDialog) {
                ListView lv = ((android.app.AlertDialog) ds.get(i)).getListView();
                if (lv != null && row(lv, item) >= 0) return lv;
            }
        }
        return null;
    }

    static void confirm() {
        // SIM is tried before AVANÇAR, and at most one button is clicked per call.
        for (String l : new String[]{"SIM", "AVANÇAR"}) {
            Button b = dialogButton(l);
            if (b != null) {
                b.performClick();
                return;
            }
        }
    }

    /** Taps the first row of the list that shows the text. */
    protected void tap(int list, String text) {
        listed(list, text);
        ListView lv = current().findViewById(list);
        int i = row(lv, text);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Lets the app run until the list shows a row with the text. */
    protected void listed(int list, String text) {
        runUntil(() -> row(current().findViewById(list), text) >= 0, "a row with " + text);
    }

    static int row(ListView lv, String text) {
        if (lv == null || lv.getAdapter() == null) return -1;   // the screen not shown yet
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The first row whose toString contains the text wins.
            if (String.valueOf(lv.getAdapter().getItem(i)).contains(text)) return i;
        }
        return -1;
    }

    /** The next activity the app started, not yet shown. */
    protected Intent started(Class<?> cls) {
        // Lets pending work run once before started intents are read.
        runUntil(() -> true, "");
        Intent i = null;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Each started intent is consumed. Ones for other classes are skipped until cls
            // appears or 30 seconds pass.
            waitFor(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null, "an activity started");
            i = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        // Reaching this line always fails, since the checked value is null.
        assertNotNull("started " + cls.getSimpleName(), null);
        return i;
    }
}
