package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** S1 and S2: the app's start, against the portal stand-in. */
public class StartTest extends AppTestBase {

    /** S1: first install: dbs made, device registered, config loaded, location asked, then Home with posts. */
    @Test
    public void firstInstallRegistersLoadsConfigAsksLocationThenShowsPosts() throws Exception {
        Home home = startApp(Home.class);
        assertEquals(Arrays.asList(Abertura.class, GeoCaptura.class, Home.class), screenClasses());
        assertTrue(Arrays.asList(shadowOf(screens.get(1).get()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        Map<String, String> device = portalRow("SELECT * FROM usuarios WHERE id=?", id);
        assertNotNull("the id the stand-in issued", device);
        assertEquals("54", device.get("codguia"));
        assertEquals("1", device.get("aberturas"));
        // the address GeoCaptura found, stored by the stand-in and in Usuario.config
        assertEquals("Farroupilha", device.get("bairro"));
        Map<String, String> local = appRow("Usuario", "SELECT bairro, cidade, estado, logradouro, editora, guia FROM config");
        assertEquals(Arrays.asList("Farroupilha", "Porto Alegre", "RS", "Avenida João Pessoa", "2", "54"), Arrays.asList(
                local.get("bairro"), local.get("cidade"), local.get("estado"), local.get("logradouro"), local.get("editora"), local.get("guia")));

        // ret_abertura's values, stored in the copied sos (MiveRio)
        Map<String, String> guia = portalRow("SELECT * FROM guias WHERE codguia='54'");
        Map<String, String> config = appRow("MiveRio", "SELECT keymapapi, email, site, conexdb FROM config");
        assertEquals(portalRow("SELECT value FROM settings WHERE name='keymapapi'").get("value"), config.get("keymapapi"));
        assertEquals(guia.get("email"), config.get("email"));
        assertEquals("https://www.portal.example/", config.get("conexdb"));
        Map<String, String> pref = appRow("MiveRio", "SELECT buscasugestao, as1, as4 FROM preferences");
        assertEquals(Arrays.asList(guia.get("buscasugestao"), guia.get("as1"), guia.get("as4")),
                Arrays.asList(pref.get("buscasugestao"), pref.get("as1"), pref.get("as4")));
        assertEquals("False", appRow("MiveRio", "SELECT naoincomodar FROM ecomlojistaadmin").get("naoincomodar"));
        assertEquals(guia.get("viewupdates"), appRow("MiveRio", "SELECT viewupdates FROM temporaria").get("viewupdates"));

        // Home shows the newest posts near the device, not the one 100 km away
        runUntil(() -> String.join("\n", texts(home)).contains("Pão de queijo saindo agora"), "the posts");
        String shown = String.join("\n", texts(home));
        assertTrue(shown, shown.contains("Rodízio de massas na quinta"));
        assertFalse(shown, shown.contains("Troca de óleo na serra"));
    }

    /** S1: first install whose location save fails (the stand-in answers 500): GeoCaptura closes "Aguarde..." and says so. */
    @Test
    public void firstInstallLocationSaveFailureIsShown() throws Exception {
        startApp(GeoCaptura.class);
        portalExec("DROP TABLE usuarios");
        runUntil(() -> String.join("\n", texts(current())).contains("Houve um erro ao gravar a sua localização"), "the save error");
        assertFalse("the loading dialog closed", AdvertiserBase.waiting("Aguarde..."));
    }

    /** S1: first install on a device with GPS off and only the network location on: the network fix is geocoded and Home follows. */
    @Test
    public void firstInstallWithNetworkLocationOnlyReachesHome() throws Exception {
        startApp(GeoCaptura.class);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        runUntil(() -> current() instanceof Home, "Home");
        assertEquals("Farroupilha", appRow("Usuario", "SELECT bairro FROM config").get("bairro"));
    }

    /** S2: a later start skips registration and location and goes to Home. */
    @Test
    public void laterStartGoesToHome() throws Exception {
        startApp(Home.class);
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        closeApp();

        startApp(Home.class);
        assertEquals(Arrays.asList(Abertura.class, Home.class), screenClasses());
        assertEquals(id, appRow("Usuario", "SELECT free1 FROM login").get("free1"));
        assertEquals("2", portalRow("SELECT aberturas FROM usuarios WHERE id=?", id).get("aberturas"));
    }

    /** S2: a device the portal made admin (> 7) gets the sales staff's lists before Home. */
    @Test
    public void adminDeviceGetsSalesListsBeforeHome() throws Exception {
        startApp(Home.class);
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        assertEquals("0", appRow("MiveRio", "SELECT count(*) AS n FROM adm_atividades").get("n"));

        portalExec("UPDATE usuarios SET admin=9 WHERE id=?", id);
        closeApp();
        startApp(Home.class);
        assertEquals("9", appRow("Usuario", "SELECT admin FROM login").get("admin"));
        assertEquals(portalRow("SELECT count(*) AS n FROM atividades").get("n"),
                appRow("MiveRio", "SELECT count(*) AS n FROM adm_atividades").get("n"));
        assertEquals("Canoas", appRow("MiveRio", "SELECT cidade FROM adm_cidades WHERE cidade='Canoas'").get("cidade"));
        assertEquals(null, appRow("MiveRio", "SELECT cidade FROM adm_cidades WHERE cidade='Pelotas'"));
    }

    /** S2: a failure answer ends on AvisoX with the server's message; a blocked user gets the blocked notice. */
    @Test
    public void failureAndBlockedAnswersEndOnNotice() throws Exception {
        startApp(Home.class);
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");

        portalExec("UPDATE usuarios SET status='1' WHERE id=?", id);
        closeApp();
        String shown = String.join("\n", texts(startApp(AvisoX.class)));
        assertTrue(shown, shown.contains("Seu acesso está bloqueado"));

        portalExec("DELETE FROM usuarios WHERE id=?", id);
        closeApp();
        shown = String.join("\n", texts(startApp(AvisoX.class)));
        assertTrue(shown, shown.contains("Aparelho não registrado (" + id + ")"));
    }

    /** S2: a later start from an App Link opens the linked shop product or guide entry. */
    @Test
    public void appLinkOpensProductOrEntry() throws Exception {
        startApp(Home.class);
        Intent next = later(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/marketplace/index.php?pid=123")));
        assertEquals(EcomProdutoCheck.class.getName(), next.getComponent().getClassName());
        assertEquals(123, next.getIntExtra("produtoid", 0));
        assertEquals("AppLinks", next.getStringExtra("origem"));

        next = later(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/intro?ins=00000042")));
        assertEquals(CadastroDetalhe2.class.getName(), next.getComponent().getClassName());
        assertEquals("0900000042", next.getStringExtra("cadastro_nome"));
    }

    /** S2: an App Link without a usable id (no ins=, a pid that is not a number) still starts the app. */
    @Test
    public void appLinkWithoutUsableIdStillStarts() throws Exception {
        startApp(Home.class);
        Intent next = later(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/intro")));
        assertEquals(Home.class.getName(), next.getComponent().getClassName());

        next = later(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/marketplace/index.php?pid=abc")));
        assertEquals(EcomMarketFeed.class.getName(), next.getComponent().getClassName());
    }

    /** S2: a later start from a push opens the post, the advertiser or the product it names. */
    @Test
    public void pushOpensItsScreen() throws Exception {
        startApp(Home.class);
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        Intent next = later(push("materia", "77-3"));
        assertEquals(MaisMaterias.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("77", 3, id, "P9"), Arrays.asList(next.getStringExtra("andautonum"),
                next.getIntExtra("ordem", 0), next.getStringExtra("userid"), next.getStringExtra("pushid")));

        next = later(push("anuncio", "00000042"));
        assertEquals(CadastroDetalhe2.class.getName(), next.getComponent().getClassName());
        assertEquals("0900000042", next.getStringExtra("cadastro_nome"));
        assertEquals("PN", next.getStringExtra("shareid"));

        next = later(push("produto", "123"));
        assertEquals(EcomProduto.class.getName(), next.getComponent().getClassName());
        assertEquals(123, next.getIntExtra("produtoid", 0));
    }

    /** S2: two pushes arrive (a post, then an advertiser); the notification's tap opens the later push's screen. */
    @Test
    public void laterPushNotificationOpensItsOwnScreen() throws Exception {
        startApp(Home.class);
        AccountTestBase.notification("601", "materia", "00001001-2", "Bolo de aipim", "Bolo de aipim");
        android.app.Notification n = AccountTestBase.notification("602", "anuncio", "00001004", "Auto Center Sul", "Auto Center Sul");
        assertEquals("Auto Center Sul", shadowOf(n).getContentText().toString());
        Intent next = later(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(CadastroDetalhe2.class.getName(), next.getComponent().getClassName());
        assertEquals("0900001004", next.getStringExtra("cadastro_nome"));
    }

    /** The hand at the end of Home's feed loads the next page instead of opening a business. */
    @Test
    public void feedHandLoadsNextPage() {
        Home home = startApp(Home.class);
        runUntil(() -> String.join("\n", texts(home)).contains("Plantão 24 horas"), "the first page");
        android.view.ViewGroup feed = home.findViewById(R.id.LinearAdd);
        android.view.View hand = ((android.view.ViewGroup) feed.getChildAt(feed.getChildCount() - 1)).getChildAt(0);
        assertTrue(hand.isShown());
        assertFalse(String.join("\n", texts(home)).contains("Revisão completa"));
        hand.performClick();
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        runUntil(() -> String.join("\n", texts(home)).contains("Revisão completa"), "the next page");
    }

    /** The push intent FirebaseMessageForeground gives Abertura. */
    private static Intent push(String type, String cadastro) {
        return new Intent(app(), Abertura.class).putExtra("id", "P9").putExtra("campanha", "C1")
                .putExtra("type", type).putExtra("cadastro", cadastro).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Starts the app again with this intent and returns the activity Abertura hands on to. */
    private Intent later(Intent intent) {
        closeApp();
        show(intent);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "Abertura's next screen");
        return shadowOf(app()).getNextStartedActivity();
    }
}
