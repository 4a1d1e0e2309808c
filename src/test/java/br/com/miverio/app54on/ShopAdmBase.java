package br.com.miverio.app54on;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the shop owner's tests (ShopAdm*Test): the owner signs in to shop 301 and uses its screens. */
public abstract class ShopAdmBase extends AppTestBase {

    /** The app started as a user would, then the shop admin's sign-in as Home_Anunciante opens it. */
    protected EcomAdmLogin loginScreen() {
        startAppLocal();
        return (EcomAdmLogin) show(new Intent(app(), EcomAdmLogin.class).setAction(Intent.ACTION_MAIN)
                .putExtra("ecomlojaid", "301").putExtra("ecomlojala", "0"));
    }

    protected void startAppLocal() {
        startApp(Home.class);
    }

    /** Signed in to shop 301 with its password: the dashboard. */
    protected EcomAdm dashboard() {
        EcomAdmLogin l = loginScreen();
        type(l, R.id.Senha, "emporio1");
        click(l, R.id.button);
        runUntil(() -> current() instanceof EcomAdm, "the dashboard");
        return (EcomAdm) current();
    }

    /** Signed in to a shop (its dashboard left unopened): the shop is stored in the app's db. */
    protected void signedIn(String loja, String senha) {
        startAppLocal();
        EcomAdmLogin l = (EcomAdmLogin) show(new Intent(app(), EcomAdmLogin.class).setAction(Intent.ACTION_MAIN)
                .putExtra("ecomlojaid", loja).putExtra("ecomlojala", "0"));
        type(l, R.id.Senha, senha);
        click(l, R.id.button);
        waitFor(() -> l.isFinishing(), "the sign-in");
        assertNotNull(shadowOf(app()).getNextStartedActivity());
    }

    protected void signedIn() {
        signedIn("301", "emporio1");
    }

    /** Opens a screen as its starter does (ACTION_MAIN and the extras given as name, value pairs). */
    protected Activity open(Class<? extends Activity> c, Object... extras) {
        Intent i = new Intent(app(), c).setAction(Intent.ACTION_MAIN);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return show(i);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Taps row pos of the screen's list (a ListActivity's or R.id.listfeed). */
    protected static void clickRow(Activity a, int pos) {
        ListView l = a.findViewById(R.id.listfeed) != null ? (ListView) a.findViewById(R.id.listfeed) : ((android.app.ListActivity) a).getListView();
        shadowOf(l).performItemClick(pos);
    }

    /** The dialog showing on top, or null. */
    protected static Dialog showing() {
        java.util.List<Dialog> l = ShadowDialog.getShownDialogs();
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
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
    }

    /** Taps item pos of the list dialog showing. */
    protected static void dialogItem(int pos) {
        ListView l = listIn(showing().getWindow().getDecorView());
        shadowOf(l).performItemClick(pos);
    }

    static ListView listIn(View v) {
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
        java.io.File img = new java.io.File(app().getCacheDir(), "galeria.jpg");
        java.nio.file.Files.write(img.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9});
        Intent pick = shadowOf(fotos).getNextStartedActivityForResult().intent;
        shadowOf(fotos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(img)));
    }

    protected static boolean dialogShows(String text) {
        Dialog d = showing();
        if (d == null) return false;
        java.util.List<String> out = new java.util.ArrayList<>();
        walk(d.getWindow().getDecorView(), out);
        return String.join("\n", out).contains(text);
    }

    protected static boolean toast(String text) {
        String t = ShadowToast.getTextOfLatestToast();
        return t != null && t.contains(text);
    }

    /** Back: the screen on top ends and the one below it resumes. */
    protected void back() {
        org.robolectric.android.controller.ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        top.get().finish();
        top.pause().stop().destroy();
        screens.get(screens.size() - 1).resume();
    }

    /** One value of the portal stand-in's store, null when absent or unreadable. */
    protected static String store(String sql, Object... args) {
        try {
            java.util.Map<String, String> r = portalRow(sql, args);
            return r == null ? null : r.values().iterator().next();
        } catch (Exception e) {
            return null;
        }
    }

    protected boolean shows(String text) {
        return String.join("\n", texts(current())).contains(text);
    }
}
