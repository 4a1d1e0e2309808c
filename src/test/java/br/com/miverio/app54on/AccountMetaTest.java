/*
 * Tests linking and unlinking an advertiser's Meta account and sharing a post's photo to WhatsApp.
 * Each test starts the app, opens screens with AccountTestBase's helpers and checks the portal
 * database, dialogs and started activities. The link test gives a fake login result straight to
 * the callback the login screen registered, found by reflection through callback(). The share test
 * starts from a push notification, then follows the share card's intent to WhatsApp.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/** A20, A21: linking and unlinking the advertiser's Facebook/Instagram account; sharing a post's photo. */
public class AccountMetaTest extends AccountTestBase {

    /** The callback facebook_login gave the Facebook SDK, as the SDK hands it the login's result. */
    @SuppressWarnings("unchecked")
    static FacebookCallback<LoginResult> callback(facebook_login screen) throws Exception {
        // The callback is found only by reflection. The callbacks map's values are wrapper
        // objects, and the first declared field of any wrapper that holds a FacebookCallback is
        // returned, whatever that field is named.
        Field f = facebook_login.class.getDeclaredField("callbackManager");
        f.setAccessible(true);
        Object manager = f.get(screen);
        Field cbs = manager.getClass().getDeclaredField("callbacks");
        cbs.setAccessible(true);
        for (Object c : ((Map<?, ?>) cbs.get(manager)).values()) {
            for (Field x : c.getClass().getDeclaredFields()) {
                x.setAccessible(true);
                if (x.get(c) instanceof FacebookCallback) return (FacebookCallback<LoginResult>) x.get(c);
            }
        }
        // Reached when no registered wrapper holds a FacebookCallback, so the test fails here
        // instead of later with a null.
        throw new AssertionError("no login callback");
    }

    /** A20: the key is fetched, the token the SDK hands over is stored (decoded) for the advertiser; "desconectar" removes it. */
    @Test
    public void linksAndUnlinksMetaAccount() throws Exception {
        start();
        logIn("4501", "pao123");
        facebook_login link = open(facebook_login.class, "andautonum", "00001001", "codcli", "4501");
        View button = link.findViewById(R.id.login_button);
        // The callback is looked up only once the login button shows, so the screen has finished
        // building its views.
        waitFor(() -> button.getVisibility() == View.VISIBLE, "the login button");
        // The token expires one hour from now (3600_000 ms), and its permissions are reused as the
        // granted set of the LoginResult.
        AccessToken token = new AccessToken("EAAB-token-4501", app().getString(R.string.facebook_app_id), "fb-user-1",
                Arrays.asList("pages_show_list", "instagram_basic"), Collections.emptyList(), null, null, new Date(System.currentTimeMillis() + 3600_000L), null, null);
        // Gives the result straight to the screen's callback, as the SDK would after a login.
        callback(link).onSuccess(new LoginResult(token, null, new HashSet<>(token.getPermissions()), new HashSet<>()));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the link saved");
        Intent next = shadowOf(app()).getNextStartedActivity();
        // The regex strips the package from the short class name (".AdmMeta" becomes "AdmMeta"),
        // so one assert checks both the next screen and its codcli extra.
        assertEquals("AdmMeta|4501", next.getComponent().getShortClassName().replaceAll("^.*\\.", "") + "|" + next.getStringExtra("codcli"));
        assertEquals("EAAB-token-4501", portalRow("SELECT token FROM meta_tokens WHERE codcli='4501'").get("token"));

        // The issued_at extra is the date the text is expected to show as the link's start.
        facebook_saibamais info = open(facebook_saibamais.class, "issued_at", "2026-12-01 10:00", "andautonum", "00001001", "codcli", "4501");
        waitFor(() -> info.findViewById(R.id.bt_desconectar).getVisibility() == View.VISIBLE, "the text");
        assertTrue(text(info, R.id.texto), text(info, R.id.texto).contains("conectada desde 2026-12-01 10:00"));
        click(info, R.id.bt_desconectar);
        // The positive button confirms the unlink, and the neutral button closes the "Conta
        // desconectada." notice.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Conta desconectada."), "the unlink");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Desconectado", DataHolder.getInstance().getData());
        assertNull(portalRow("SELECT * FROM meta_tokens WHERE codcli='4501'"));
    }

    /** A20: the unlink request fails (the server answers 500): the progress dialog closes and the user is told. */
    @Test
    public void failedUnlinkIsReported() throws Exception {
        start();
        facebook_saibamais info = open(facebook_saibamais.class, "issued_at", "2026-12-01 10:00", "andautonum", "00001001", "codcli", "4501");
        waitFor(() -> info.findViewById(R.id.bt_desconectar).getVisibility() == View.VISIBLE, "the text");
        // With meta_tokens gone, the unlink request gets an error response instead of a row
        // deletion.
        portalExec("DROP TABLE meta_tokens");   // the server answers 500
        click(info, R.id.bt_desconectar);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Não foi possível desconectar. Tente novamente."), "the failure message");
        // The progress dialog must close on failure too, not only on success.
        assertFalse("the progress dialog closed", AdvertiserBase.waiting("Aguarde..."));
    }

    /**
     * A21 (G6): a push of a post opens it; its photo, shared to WhatsApp, starts the share card, which is drawn,
     * snapshotted and handed to WhatsApp as an image through the FileProvider.
     */
    @Test
    public void sharesPostPhotoToWhatsapp() throws Exception {
        start();
        // Registers a package named com.whatsapp so the share can target it.
        android.content.pm.PackageInfo wa = new android.content.pm.PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new android.content.pm.ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(wa);
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");   // the JVM keeps an earlier test's dirs there
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        android.app.Notification n = notification("502", "materia", "00001002-1", "Cantina Bella Itália", "Rodízio de massas na quinta");
        closeApp();
        // Shows the notification's saved content intent after the app is closed, as tapping the
        // push would.
        show(shadowOf(n.contentIntent).getSavedIntent());
        runUntil(() -> current() instanceof MaisMaterias, "the post");
        MaisMaterias post = (MaisMaterias) current();
        android.widget.ImageView foto = post.findViewById(R.id.buttonFoto1);
        // The share buttons are pressed only after the photo is shown as a bitmap.
        waitFor(() -> foto.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, "the photo");
        click(post, R.id.buttonshareallfoto1);
        click(post, R.id.buttonsharewhatsfoto1);
        sharephoto card = (sharephoto) startNext();
        // The card gets "whats" as destination and the push body as caption.
        assertEquals("whats|Rodízio de massas na quinta", card.getIntent().getStringExtra("destino") + "|" + card.getIntent().getStringExtra("legenda"));
        waitFor(() -> shadowOf(card).peekNextStartedActivity() != null, "the share");
        Intent send = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + "|com.whatsapp", send.getAction() + "|" + send.getPackage());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out through the app's own FileProvider authority, the package name plus
        // ".provider".
        assertEquals(app().getPackageName() + ".provider", uri.getAuthority());
        // The snapshot file the card was given must have been written with content.
        assertTrue(new java.io.File(card.getIntent().getStringExtra("filepath")).length() > 0);
    }
}
