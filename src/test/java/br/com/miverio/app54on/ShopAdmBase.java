package br.com.miverio.app54on;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the shop owner's tests (ShopAdm*Test): the advertiser 4501 logs in from Home's drawer, taps its
 * central's shop button, signs in to its shop 301 and uses the dashboard's tiles.
 */
public abstract class ShopAdmBase extends AppTestBase {

    /** The app started as a user would, the advertiser logged in from Home's drawer: its central, loaded. */
    protected Home_Anunciante central(String codigo, String senha) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET); // install-time, as Android grants it
        drawer(startApp(Home.class), R.id.nav_login);
        runUntil(() -> current() instanceof Login && current().findViewById(R.id.buttonhelp).isShown(), "the login");
        Activity l = current();
        type(l, R.id.codigo, codigo);
        type(l, R.id.senha, senha);
        click(l, R.id.button2);
        runUntil(() -> dialogShows("login com sucesso"), "the welcome");
        // The welcome dialog has to be dismissed before the central opens.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Matching the client code makes sure it is this advertiser's central, loaded.
        runUntil(() -> current() instanceof Home_Anunciante && shows("Cód. Cliente:" + codigo), "the advertiser's central");
        return (Home_Anunciante) current();
    }

    /** Taps the central's shop button (shown only when the shop mode is open to the advertiser). */
    protected static void shopButton(Home_Anunciante h) {
        assertTrue("the shop button", h.findViewById(R.id.bt_loja).isShown());
        click(h, R.id.bt_loja);
    }

    /** The shop admin's sign-in, as the owner of shop 301 reaches it: its central's shop button. */
    protected EcomAdmLogin loginScreen() {
        shopButton(central("4501", "pao123"));
        runUntil(() -> current() instanceof EcomAdmLogin, "the shop's sign-in");
        return (EcomAdmLogin) current();
    }

    /** Signed in to shop 301 with its password: the dashboard. */
    protected EcomAdm dashboard() {
        EcomAdmLogin l = loginScreen();
        type(l, R.id.Senha, "emporio1");
        click(l, R.id.button);
        runUntil(() -> current() instanceof EcomAdm, "the dashboard");
        return (EcomAdm) current();
    }

    /** The dashboard's tiles: the order waiting at the sign-in, shown over them (manual acceptance), is accepted. */
    protected EcomAdm signedIn() {
        EcomAdm d = dashboard();
        // With an order waiting at sign-in, its alert shows over the tiles, and a1 accepts it. The
        // tiles only get their click listeners after that.
        runUntil(() -> shows("PEDIDO Nº 7003"), "the new order alert");
        click(d, R.id.a1);
        runUntil(() -> d.findViewById(R.id.c1) != null && d.findViewById(R.id.c1).hasOnClickListeners(), "the tiles");
        return d;
    }

    /** Taps a view of the screen on top and waits for the screen it opens. */
    protected <T extends Activity> T tap(int id, Class<T> screen) {
        click(current(), id);
        runUntil(() -> screen.isInstance(current()), screen.getSimpleName());
        return screen.cast(current());
    }

    /**
     * As Android does, a SINGLE_TOP start of the activity on top (EcomAdm bringing itself forward) reaches that one;
     * with CLEAR_TOP too, one lower in the task is reached and the screens above it end.
     */
    @Override
    protected Activity show(Intent intent) {
        Activity top = current();
        // The top screen is of the intent's class.
        boolean same = top != null && intent.getComponent() != null && top.getClass().getName().equals(intent.getComponent().getClassName());
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Runs only when both CLEAR_TOP and SINGLE_TOP are set, searching down from the screen
        // below the top; the nearest live one wins. For example, with A, B, C open, starting A
        // this way finishes B and C and returns A without creating a new one.
        for (int i = screens.size() - 2; !same && i >= 0 && intent.getComponent() != null && (intent.getFlags() & clear) == clear; i--)
            if (screens.get(i).get().getClass().getName().equals(intent.getComponent().getClassName()) && !screens.get(i).get().isFinishing()) {
                // The finished screens above are removed later by dropFinished, when step runs.
                for (int j = i + 1; j < screens.size(); j++) screens.get(j).get().finish();
                return screens.get(i).get();
            }
        // SINGLE_TOP on the top screen's class reuses it unless it is finishing. Any other start
        // creates a new screen.
        return same && !top.isFinishing() && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? top : super.show(intent);
    }

    /** The dashboard's order poll (its handler's posts) ends with the test, as leaving it with NÃO ends it. */
    @org.junit.After
    public void dashboardPollEnds() throws Exception {
        // Read by field name: renaming mHandler in EcomAdm breaks this cleanup for every test
        // here.
        java.lang.reflect.Field h = EcomAdm.class.getDeclaredField("mHandler");
        h.setAccessible(true);
        // Every EcomAdm still held has its posts removed, not only the one on top.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : screens)
            if (c.get() instanceof EcomAdm) ((android.os.Handler) h.get(c.get())).removeCallbacksAndMessages(null);
    }

    /** Also, as Android does, drops a screen that finished and shows the one below it again. */
    @Override
    protected boolean step(boolean follow) {
        // dropFinished runs only when super.step had nothing to do.
        return super.step(follow) || dropFinished();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A view missing from the screen fails here, rather than with a NullPointerException.
        assertNotNull(v);
        v.performClick();
    }

    /** Taps row pos of the screen's list (a ListActivity's or R.id.listfeed). */
    protected static void clickRow(Activity a, int pos) {
        // listfeed is used when present; otherwise the screen must be a ListActivity, or the cast
        // throws.
        ListView l = a.findViewById(R.id.listfeed) != null ? (ListView) a.findViewById(R.id.listfeed) : ((android.app.ListActivity) a).getListView();
        shadowOf(l).performItemClick(pos);
    }

    /** The dialog showing on top, or null. */
    protected static Dialog showing() {
        java.util.List<Dialog> l = ShadowDialog.getShownDialogs();
        // The shown-dialogs list can hold dialogs already dismissed, so the newest one still
        // showing is taken.
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing()) return l.get(i);
        return null;
    }

    /** The list shows at least n rows. */
    protected static boolean listed(Activity a, int n) {
        ListView l = a.findViewById(R.id.listfeed) != null ? (ListView) a.findViewById(R.id.listfeed) : ((android.app.ListActivity) a).getListView();
        return l.getAdapter() != null && l.getAdapter().getCount() >= n;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog showing. */
    protected static void dialogButton(int which) {
        Dialog d = showing();
        assertNotNull("no dialog", d);
        // The two AlertDialog classes are unrelated, so each needs its own cast.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
    }

    /** Taps item pos of the list dialog showing. */
    protected static void dialogItem(int pos) {
        // A dialog must be showing and must hold a ListView, or this throws.
        ListView l = listIn(showing().getWindow().getDecorView());
        shadowOf(l).performItemClick(pos);
    }

    static ListView listIn(View v) {
        // Depth first: the first ListView found wins.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Runs what is due on the main looper (a selection's listener, a dialog button's click). */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The rows of a ListActivity's list, as text. */
    protected static java.util.List<String> rows(Activity a) {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.widget.ListAdapter ad = ((android.app.ListActivity) a).getListAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) out.add(String.valueOf(ad.getItem(i)));
        return out;
    }

    /** Picks a picture in the gallery the photo screen opened: its upload follows. */
    protected static void pickPicture(Activity fotos) throws Exception {
        // The picture is a small file in the app's cache.
        java.io.File img = new java.io.File(app().getCacheDir(), "galeria.jpg");
        java.nio.file.Files.write(img.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9});
        // The photo screen must already have opened the gallery; its pending request is answered
        // with the file's URI.
        Intent pick = shadowOf(fotos).getNextStartedActivityForResult().intent;
        shadowOf(fotos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(img)));
    }

    protected static boolean dialogShows(String text) {
        Dialog d = showing();
        if (d == null) return false;
        java.util.List<String> out = new java.util.ArrayList<>();
        walk(d.getWindow().getDecorView(), out);
        // The view texts are joined with line breaks, so a match has to fall within one view's
        // text.
        return String.join("\n", out).contains(text);
    }

    protected static boolean toast(String text) {
        String t = ShadowToast.getTextOfLatestToast();
        // Only the latest toast is looked at; an earlier one is missed.
        return t != null && t.contains(text);
    }

    /** Back: the screen on top ends and the one below it shows again. */
    protected void back() {
        current().finish();
        // step(false) drops the finished screen and resumes the one below.
        step(false);
    }

    /** One value of the portal stand-in's store, null when absent or unreadable. */
    protected static String store(String sql, Object... args) {
        try {
            java.util.Map<String, String> r = portalRow(sql, args);
            // The first column of the first row. Any error reads as null, so a wait on it keeps
            // polling until the row exists.
            return r == null ? null : r.values().iterator().next();
        } catch (Exception e) {
            return null;
        }
    }

    protected boolean shows(String text) {
        // Only the top screen's texts are searched.
        return String.join("\n", texts(current())).contains(text);
    }
}
