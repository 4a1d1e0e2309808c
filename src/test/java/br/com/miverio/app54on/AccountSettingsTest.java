package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A6-A11: the advertiser's "my login" menu, dialing prefix, highlights, publisher, about, help centre. */
public class AccountSettingsTest extends AccountTestBase {

    /** Rows built for reading stay referenced, as a list's rows are (adapters load images into them later). */
    static final List<View> built = new ArrayList<>();

    static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<String> t = new ArrayList<>();
            View row = lv.getAdapter().getView(i, null, lv);
            built.add(row);
            walk(row, t);
            out.add(String.join(" ", t));
        }
        return out;
    }

    /** A6: the menu lists the login's own listings, opens one, and offers logoff and switching. */
    @Test
    public void myLoginMenuListsOwnListings() throws Exception {
        ListView lv = myLoginMenu();
        String shown = String.join("\n", rows(lv));
        assertTrue(shown, shown.contains("Padaria") && shown.contains("Farmácia Saúde Já") && shown.contains("LOGOFF") && shown.contains("Trocar Login"));
        assertFalse(shown, shown.contains("Cantina"));

        int farmacia = rows(lv).indexOf(rows(lv).stream().filter(r -> r.contains("Farmácia")).findFirst().get());
        lv.performItemClick(null, farmacia, farmacia);
        Intent detalhe = shadowOf(app()).getNextStartedActivity();
        assertEquals("0900001003", detalhe.getStringExtra("cadastro_nome"));
        tapRow(lv, "Trocar Login");
        assertEquals("LoginMulti", started());
        tapRow(lv, "LOGOFF");
        assertEquals("Logoff", started());
    }

    /** A6: a login with 30 listings gets them all, then its other rows. */
    @Test
    public void myLoginMenuListsManyListings() throws Exception {
        String filiais = "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 28) ";
        portalExec(filiais + "INSERT INTO cadastros (andautonum, codguia, nome, atividade, logo) "
                + "SELECT printf('%08d', 5000 + i), codguia, 'Filial ' || i, atividade, logo FROM cadastros, n WHERE andautonum='00001001'");
        portalExec(filiais + "INSERT INTO login_anuncios SELECT '4501', printf('%08d', 5000 + i) FROM n");
        ListView lv = myLoginMenu();
        String shown = String.join("\n", rows(lv));
        assertTrue(shown, shown.contains("Filial 28") && shown.contains("Padaria") && shown.contains("LOGOFF"));
    }

    /** Logs in as 4501 and opens its menu, built down to its last row. */
    ListView myLoginMenu() throws Exception {
        start();
        logIn("4501", "pao123");
        menu_login menu = open(menu_login.class, "login_codigo", "4501");
        ListView lv = menu.getListView();
        waitFor(() -> lv.getAdapter() != null && rows(lv).toString().contains("Trocar Login"), "the menu");
        return lv;
    }

    /** A7: the dialing prefix is stored and used when calling the guide's sales line. */
    @Test
    public void dialingPrefixIsStoredAndUsed() throws Exception {
        start();
        Config config = open(Config.class);
        type(config, R.id.CEP, "021");
        click(config, R.id.button2);
        assertEquals("021", appRow("Usuario", "SELECT operadora FROM config").get("operadora"));
        assertEquals("Home", started());
        Aviso2a aviso = open(Aviso2a.class);
        click(aviso, R.id.buttonCallan);
        assertTrue(shadowOf(app()).getNextStartedActivity().getData().toString().startsWith("tel:021"));
    }

    /** A8: a narrower radius or another mode is stored and reopens Home; widening the radius only closes the screen. */
    @Test
    public void highlightsRadiusAndMode() throws Exception {
        start();
        ConfigDestaques c = open(ConfigDestaques.class);
        assertTrue(((RadioButton) c.findViewById(R.id.bt_2)).isChecked());   // 5 km stored
        click(c, R.id.bt_1);
        click(c, R.id.bt_nao);
        assertEquals("3|G", appRow("MiveRio", "SELECT raio || '|' || pesquisa AS p FROM preferences").get("p"));
        click(c, R.id.button2);
        assertEquals("Home", started());

        c = open(ConfigDestaques.class);
        assertTrue(((RadioButton) c.findViewById(R.id.bt_1)).isChecked());
        click(c, R.id.bt_4);
        click(c, R.id.button2);
        assertEquals("9999", appRow("MiveRio", "SELECT raio FROM preferences").get("raio"));
        assertTrue(c.isFinishing());
        assertEquals("", started());
    }

    /** A9: the stand-in's publishers are listed; picking one stores guide and publisher (7 goes to Login). */
    @Test
    public void choosesPublisher() throws Exception {
        start();
        ListActivity fontes = open(ConfigFonte.class);
        List<String> shown = rows(fontes.getListView());
        assertTrue(shown.toString(), shown.get(0).contains("Conveniar") && shown.get(2).contains("Guia Lista Sul"));
        tapRow(fontes.getListView(), "Guia Crtel");
        assertEquals("52|1", appRow("Usuario", "SELECT guia || '|' || editora AS g FROM config").get("g"));
        assertEquals("GeoCaptura", started());
        tapRow(fontes.getListView(), "Conveniar");
        assertEquals("56|7", appRow("Usuario", "SELECT guia || '|' || editora AS g FROM config").get("g"));
        assertEquals("Login", started());
    }

    /** A10: about shows versions and the user; a login allowed to switch publisher gets the button. */
    @Test
    public void aboutShowsVersionsAndArchitectButton() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        Sobre sobre = open(Sobre.class);
        settle(1000);
        assertTrue(screenText(), screenText().contains("Código do Usuário: " + userid));
        assertTrue(screenText(), screenText().contains("Versão do app: 830"));
        assertEquals(View.GONE, sobre.findViewById(R.id.buttoneditoras).getVisibility());

        logIn("4501", "pao123");
        Sobre again = open(Sobre.class);
        waitFor(() -> again.findViewById(R.id.buttoneditoras).getVisibility() == View.VISIBLE, "the publisher button");
        click(again, R.id.buttoneditoras);
        assertEquals("Editoras", started());
    }

    /** A11: typing finds topics (an unknown word finds none); a topic shows its text and related topics, and is kept in the history. */
    @Test
    public void helpCentreFindsAndOpensTopics() throws Exception {
        start();
        Ajuda ajuda = open(Ajuda.class, "origem", "HOME");
        ListView lv = ajuda.findViewById(R.id.listfeed);
        type(ajuda, R.id.busca, "xyzw");
        settle(1500);
        assertFalse(String.join("", rows(lv)).contains("senha"));
        type(ajuda, R.id.busca, "senha");
        waitFor(() -> rows(lv).toString().contains("Esqueci minha senha"), "the suggestions");
        tapRow(lv, "Esqueci minha senha");
        AjudaTopico topico = (AjudaTopico) startNext();
        assertEquals("12", topico.getIntent().getStringExtra("id"));
        waitFor(() -> text(topico, R.id.titulo).startsWith("Esqueci minha senha"), "the topic");
        assertTrue(text(topico, R.id.texto).contains("e-mail ou SMS"));
        ListView vejaTambem = topico.findViewById(R.id.listfeed);
        assertTrue(rows(vejaTambem).toString(), rows(vejaTambem).toString().contains("Como fazer login"));
        assertNotNull(appRow("MiveRio", "SELECT * FROM buscaajuda WHERE andautonum='12'"));
        assertEquals("1", portalRow("SELECT leituras FROM ajuda WHERE id=12").get("leituras"));
    }

    /** A11: a topic with no related topics lists none, not a "null" row. */
    @Test
    public void helpTopicWithoutRelatedTopics() throws Exception {
        start();
        AjudaTopico topico = open(AjudaTopico.class, "id", "13", "gsosuserid", "", "procurar", "Trocar de login");
        waitFor(() -> text(topico, R.id.titulo).startsWith("Trocar de login"), "the topic");
        ListView vejaTambem = topico.findViewById(R.id.listfeed);
        assertFalse(rows(vejaTambem).toString(), rows(vejaTambem).toString().contains("null"));
    }

    /** A9: a server with a single publisher lists it, and it can be picked. */
    @Test
    public void choosesOnlyPublisher() throws Exception {
        start();
        portalExec("DELETE FROM guias WHERE nome <> 'Conveniar'");
        ListActivity fontes = open(ConfigFonte.class);
        tapRow(fontes.getListView(), "Conveniar");
        assertEquals("56|7", appRow("Usuario", "SELECT guia || '|' || editora AS g FROM config").get("g"));
    }

    /** A9: when the publishers can't be fetched (the server fails), the notice opens and the empty list closes. */
    @Test
    public void publisherListUnavailable() throws Exception {
        start();
        portalExec("DROP TABLE guias");   // the server answers 500
        ListActivity fontes = open(ConfigFonte.class);
        assertEquals("Aviso", started());
        assertTrue(fontes.isFinishing());
    }
}
