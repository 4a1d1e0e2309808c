package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guide's jobs (G1-G13), from the app's start, against the portal stand-in. */
public class GuideTest extends AppTestBase {

    /** The app started as on a first install (Abertura, GeoCaptura) up to the point it opens Home. */
    void started() {
        startApp(GeoCaptura.class);
        waitFor(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) System.out.println("not followed: " + shadowOf(app()).getNextStartedActivity());
            return next != null && next.getComponent() != null;
        }, "GeoCaptura's next screen");
        assertEquals(Home.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    String shown() {
        return String.join("\n", texts(current()));
    }

    /** Clicks the view that shows the text (or its nearest clickable parent). */
    void clickText(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing clickable shows " + text + ": " + shown());
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The row of a ListActivity that holds the text, clicked. */
    void clickRow(String text) {
        ListActivity l = (ListActivity) current();
        ListAdapter a = l.getListAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (String.valueOf(a.getItem(i)).contains(text)) {
                l.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    boolean rowsHold(String text) {
        if (!(current() instanceof ListActivity) || ((ListActivity) current()).getListAdapter() == null) return false;
        ListAdapter a = ((ListActivity) current()).getListAdapter();
        for (int i = 0; i < a.getCount(); i++) if (String.valueOf(a.getItem(i)).contains(text)) return true;
        return false;
    }

    /** G4: Home's search button -> Busca -> results by name; an empty search is refused; a row opens the business. */
    @Test
    public void freeTextSearchListsBusinessesAndOpensOne() {
        Home home = startApp(Home.class);
        home.findViewById(R.id.bt_busca).performClick();
        runUntil(() -> current() instanceof Busca, "Busca");
        assertTrue(home.isFinishing());

        current().findViewById(R.id.buttonbuscanome).performClick();
        assertEquals("Digite o que você procura.", ShadowToast.getTextOfLatestToast());

        ((EditText) current().findViewById(R.id.textobusca)).setText("oficina");
        current().findViewById(R.id.buttonbuscanome).performClick();
        runUntil(() -> rowsHold("Auto Center Sul"), "the results");
        assertTrue(rowsHold("Oficina Serra Gaúcha"));
        assertFalse(rowsHold("Padaria"));

        clickRow("Auto Center Sul");
        Intent detalhe = shadowOf(app()).peekNextStartedActivity();
        assertEquals(CadastroDetalhe2.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("00001004", detalhe.getStringExtra("cadastro_nome").substring(2, 10));
        runUntil(() -> current() instanceof CadastroDetalhe2 && shown().contains("Av. Ipiranga, 5300"), "the business page");
    }

    /** G5: a business's page as Home opens it: data and posts, favourite stored, map opened with its point; an unknown one is refused. */
    @Test
    public void businessPageShowsDataStoresFavouriteAndOpensMap() throws Exception {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), CadastroDetalhe2.class).setAction(Intent.ACTION_MAIN).putExtra("cadastro_nome", "0900001001")
                .putExtra("ordem", 1).putExtra("origem", "Home").putExtra("clickorigem", "Feed"));
        runUntil(() -> shown().contains("Padaria Pão Quente"), "the business page");
        String s = shown();
        assertTrue(s, s.contains("Padarias") && s.contains("(51) 3221-1001") && s.contains("Rua dos Andradas, 1200"));
        assertTrue(s, s.contains("Pão de queijo saindo agora") && s.contains("Bolo de aipim"));
        assertEquals("Home", portalRow("SELECT origem FROM visitas WHERE userid=? AND andautonum='00001001'", id).get("origem"));

        clickText("Adicionar aos favoritos");
        runUntil(() -> shown().contains("Remover dos favoritos"), "the favourite");
        assertEquals("1", portalRow("SELECT count(*) AS n FROM favoritos WHERE userid=? AND andautonum='00001001'", id).get("n"));

        clickText("Ver no mapa");
        Intent mapa = shadowOf(app()).getNextStartedActivity();
        assertEquals(Cadastro_Detalhe_Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals(-30.0305172, Double.parseDouble(mapa.getStringExtra("CadastroLat")), 1e-6);
        assertEquals("Padaria Pão Quente", mapa.getStringExtra("CadastroNome"));
        show(mapa);
        assertTrue(shown().contains("Rua dos Andradas, 1200 - Centro Histórico - Porto Alegre/RS"));

        show(new Intent(app(), CadastroDetalhe2.class).putExtra("cadastro_nome", "0999999999").putExtra("origem", "Home"));
        runUntil(() -> shown().contains("Não foi possível encontrar este cadastro."), "the refusal");
    }

    /** G5: a business's page left with back while it loads, and the business is unknown: no notice over the page left. */
    @Test
    public void businessPageLeftWhileLoadingShowsNoNotice() {
        started();
        show(new Intent(app(), CadastroDetalhe2.class).putExtra("cadastro_nome", "0999999999").putExtra("origem", "Home")).onBackPressed();
        settle(1500);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(find(d.getWindow().getDecorView(), "Não foi possível encontrar este cadastro."));
    }

    /** G12: no favourites -> the notice; one added on a business's page -> listed, and it opens the page again. */
    @Test
    public void favouritesListWhatThePageAdded() {
        started();
        show(new Intent(app(), menu_favoritos.class).setAction(Intent.ACTION_MAIN));
        waitFor(() -> current() instanceof menu_favoritos && current().isFinishing(), "the empty list");
        assertEquals(AvisoSemFavoritos.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        show(new Intent(app(), CadastroDetalhe2.class).putExtra("cadastro_nome", "0900001002").putExtra("origem", "Home"));
        runUntil(() -> shown().contains("Adicionar aos favoritos"), "the business page");
        clickText("Adicionar aos favoritos");
        runUntil(() -> shown().contains("Remover dos favoritos"), "the favourite");

        show(new Intent(app(), menu_favoritos.class).setAction(Intent.ACTION_MAIN));
        runUntil(() -> shown().contains("Cantina Bella Itália"), "the favourites");
        clickText("Cantina Bella Itália");
        runUntil(() -> current() instanceof CadastroDetalhe2 && shown().contains("Av. Borges de Medeiros, 850"), "the page again");
    }

    /** G12: favourites the server fails to send (it answers 500) are told, and the wait for them ends. */
    @Test
    public void favouritesFailureIsToldAndWaitEnds() throws Exception {
        started();
        portalExec("DROP TABLE favoritos");
        show(new Intent(app(), menu_favoritos.class).setAction(Intent.ACTION_MAIN));
        runUntil(() -> "Houve um erro ao acessar este cadastro.".equals(ShadowToast.getTextOfLatestToast()), "the error");
        assertFalse(shown(), shown().contains("Buscando seus Favoritos"));
    }

    /** G3: subjects -> a category opens -> an activity -> its feed; a keyword narrows it, one found nowhere is told. */
    @Test
    public void subjectSearchOpensActivityFeed() {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), BuscaAssunto.class).setAction(Intent.ACTION_MAIN).putExtra("userid", id).putExtra("origem", "Home"));
        runUntil(() -> shown().contains("Alimentação"), "the subjects");
        assertFalse(shown().contains("Padarias"));
        clickText("Alimentação");
        runUntil(() -> shown().contains("Padarias"), "the category's activities");
        clickText("Padarias");
        runUntil(() -> current() instanceof feed && shown().contains("Pão de queijo saindo agora"), "the activity's feed");
        assertFalse(shown().contains("Rodízio de massas"));

        procurar("xyz");
        runUntil(() -> shown().contains("Não encontrei \"xyz\" nesta atividade."), "the word not found");
        procurar("aipim");
        runUntil(() -> current() instanceof feed && shown().contains("Bolo de aipim") && !shown().contains("Pão de queijo"), "the word's posts");
    }

    /** The activity's feed with two more posts, so it has a second page: its first page shown. */
    feed padariasEmDuasPaginas() throws Exception {
        started();
        portalExec("INSERT INTO materias (andautonum, ordem, tipo, legenda, texto, foto, video, height, publicado) VALUES "
                + "('00001001', 3, '1', 'Café colonial no sábado', 'Das 8h às 11h.', 'f00001001_1.jpg', '', 360, datetime('now')), "
                + "('00001001', 4, '1', 'Sonhos recheados', 'Doce de leite ou creme.', 'f00001001_2.jpg', '', 360, datetime('now'))");
        show(new Intent(app(), feed.class).setAction(Intent.ACTION_MAIN).putExtra("ativ", "Padarias").putExtra("search", "").putExtra("catico", ""));
        runUntil(() -> shown().contains("Café colonial no sábado"), "the feed's first page");
        assertFalse(shown().contains("Sonhos recheados"));
        return (feed) current();
    }

    /** The feed's "load more" button brings the next page into the feed (it opens no business). */
    @Test
    public void feedLoadMoreButtonLoadsNextPage() throws Exception {
        feed f = padariasEmDuasPaginas();
        f.findViewById(f.idultimoajuste).performClick();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        runUntil(() -> current() == f && shown().contains("Sonhos recheados"), "the next page");
    }

    /** The feed's "up" button (as its pull-down) after a page loaded builds the first page again, as it is now. */
    @Test
    public void feedReloadAfterAPageBuildsTheFirstPageAgain() throws Exception {
        feed f = padariasEmDuasPaginas();
        portalExec("UPDATE materias SET legenda='Pão de queijo quentinho' WHERE andautonum='00001001' AND ordem=1");
        f.findViewById(R.id.bt_scroll).performClick();   // down
        f.findViewById(R.id.bt_scroll).performClick();   // up, and reload
        runUntil(() -> shown().contains("Pão de queijo quentinho"), "the first page again");
    }

    /** Types a word in the feed's search dialog (opened by its search button when none is showing) and confirms it. */
    void procurar(String palavra) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            current().findViewById(R.id.filtro).performClick();
            d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        ((EditText) findEdit(d.getWindow().getDecorView())).setText(palavra);
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static View findEdit(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findEdit(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** G2: the drawer reaches the other areas. */
    @Test
    public void drawerReachesOtherAreas() {
        Home home = startApp(Home.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("https://www.portal.example/", ((TextView) nav.getHeaderView(0).findViewById(R.id.urlsite)).getText().toString());
        Object[][] itens = {{R.id.nav_meulocal, CadEndOpcoes.class}, {R.id.nav_sobre, Sobre.class}, {R.id.nav_ajuda, Ajuda.class},
                {R.id.nav_chamada, Config.class}, {R.id.nav_favoritos, menu_favoritos.class}};
        for (Object[] i : itens) {
            assertTrue(nav.getMenu().findItem((Integer) i[0]).isVisible());
            home.onNavigationItemSelected(nav.getMenu().findItem((Integer) i[0]));
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(((Class<?>) i[1]).getName(), next.getComponent().getClassName());
        }
        assertFalse(nav.getMenu().findItem(R.id.nav_turismo).isVisible());
    }

    /** G6: a post opened from the business's page, then the next one by the arrow. */
    @Test
    public void postOpensAndArrowGoesToNext() {
        started();
        show(new Intent(app(), CadastroDetalhe2.class).putExtra("cadastro_nome", "0900001001").putExtra("origem", "Home"));
        runUntil(() -> shown().contains("Pão de queijo saindo agora"), "the posts");
        clickText("Pão de queijo saindo agora");
        runUntil(() -> current() instanceof MaisMaterias && shown().contains("Fornadas a cada hora"), "the post");
        current().findViewById(R.id.setadir).performClick();
        runUntil(() -> shown().contains("Encomendas para festas."), "the next post");
    }

    /** G7: my location by CEP: a short CEP is refused; the CEP's street + number are stored on the server and in Usuario. */
    @Test
    public void locationByCepIsStored() throws Exception {
        started();
        String id = cep();
        ((EditText) current().findViewById(R.id.edittextcep)).setText("9502");
        current().findViewById(R.id.buttonconfirmar).performClick();
        runUntil(() -> shown().contains("Seu CEP deve conter 8 dígitos"), "the refusal");
        sinimbu1900();
        Map<String, String> u = portalRow("SELECT * FROM usuarios WHERE id=?", id);
        assertEquals(Arrays.asList("Caxias do Sul", "Rua Sinimbu", "1900"), Arrays.asList(u.get("cidade"), u.get("logradouro"), u.get("numero")));
        assertEquals("Caxias do Sul", appRow("Usuario", "SELECT cidade FROM config").get("cidade"));
    }

    /** The CEP screen from CadEndOpcoes, as Home opens it; returns the user's id. */
    String cep() {
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), CadEndOpcoes.class).setAction(Intent.ACTION_MAIN).putExtra("userid", id).putExtra("origem", "Home"));
        current().findViewById(R.id.button2).performClick();
        runUntil(() -> current() instanceof CadEnd, "CadEnd");
        return id;
    }

    /** CEP 95020002 (Rua Sinimbu), number 1900, confirmed: back on Home. */
    void sinimbu1900() {
        ((EditText) current().findViewById(R.id.edittextcep)).setText("95020002");
        current().findViewById(R.id.buttonconfirmar).performClick();
        runUntil(() -> current() instanceof CadEnd1 && shown().contains("Rua Sinimbu"), "the street");
        ((EditText) current().findViewById(R.id.numeracao)).setText("1900");
        current().findViewById(R.id.buttonconfirmar).performClick();
        runUntil(() -> current() instanceof Home, "Home");
    }

    /** G7: a street whose coordinates are shorter numbers is stored with them whole. */
    @Test
    public void locationByCepKeepsShortCoordinates() throws Exception {
        started();
        portalExec("UPDATE lugares SET lat=-29.1668, lng=-51.17 WHERE id=4");
        String id = cep();
        sinimbu1900();
        Map<String, String> u = portalRow("SELECT lat, lng FROM usuarios WHERE id=?", id);
        assertEquals(Arrays.asList("-29.1668", "-51.17"), Arrays.asList(u.get("lat"), u.get("lng")));
    }

    /**
     * G9: on a guide that asks for the entity, a later start lists them; the one chosen is stored as the guide's
     * filter and Home shows its feed, with a "recently updated" strip shorter than its placeholders.
     */
    @Test
    public void entityChosenIsStoredAndHomeShowsItsFeed() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE guias SET entidades='1' WHERE codguia='54'");
        closeApp();
        startApp(Entidades.class);
        runUntil(() -> shown().contains("Clube Porto Alegre"), "the entities");
        clickText("Clube Porto Alegre");
        runUntil(() -> current() instanceof Home && shown().contains("Rodízio de massas na quinta"), "Home's feed");
        assertEquals("4", appRow("Usuario", "SELECT entidade_id FROM login").get("entidade_id"));
        assertFalse(shown().contains("Pão de queijo saindo agora"));
        androidx.recyclerview.widget.RecyclerView strip = current().findViewById(R.id.recyclerViewUpdates);
        runUntil(() -> strip.getAdapter().getItemCount() == 2 && strip.getChildCount() == 2, "the entity's strip");
        assertEquals("Cantina Bella Itália", ((TextView) strip.getChildAt(0).findViewById(R.id.title)).getText().toString().trim());
    }

    /** G9: the entities left with back while they load, and the load fails (500): no retry offer over the screen left. */
    @Test
    public void entitiesLeftWhileLoadingOfferNoRetry() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE guias SET entidades='1' WHERE codguia='54'");
        portalExec("DROP TABLE entidades");
        closeApp();
        CountDownLatch ocupado = ocupado();
        startApp(Entidades.class).onBackPressed();
        carrega(ocupado::countDown);
        settle(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(find(d.getWindow().getDecorView(), "Tentar novamente"));
    }

    /** G11: the tourist routes, and a route's site opened in the app. */
    @Test
    public void touristRoutesOpenTheirSite() {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), Turismo.class).setAction(Intent.ACTION_MAIN).putExtra("userid", id));
        runUntil(() -> shown().contains("Centro Histórico") && shown().contains("Serra Gaúcha"), "the routes");
        current().findViewById(R.id.link1click).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Webview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.portal.example/turismo/centro", web.getStringExtra("url"));
    }

    /** G8: a saved address becomes the delivery address; a shop that does not deliver there is told. */
    @Test
    public void savedAddressBecomesDeliveryAddress() throws Exception {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        android.database.sqlite.SQLiteDatabase m = app().openOrCreateDatabase("MiveRio", android.content.Context.MODE_PRIVATE, null);
        m.execSQL("UPDATE temporaria SET loja=301, lojanome='Empório Central'");
        m.close();
        show(new Intent(app(), CadEndTroca.class).setAction(Intent.ACTION_MAIN).putExtra("ecomuserendid", "602")
                .putExtra("userid", id).putExtra("origem", "EcomMeusEnds"));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the next screen");
        assertEquals(EcomMeusEnds.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Centro Histórico", appRow("Usuario", "SELECT bairro FROM config").get("bairro"));
        assertEquals("602", appRow("MiveRio", "SELECT ecomuserendid FROM pedido_usuario").get("ecomuserendid"));
        assertEquals("602", portalRow("SELECT endid FROM shop_ecomusers WHERE id=501").get("endid"));

        m = app().openOrCreateDatabase("MiveRio", android.content.Context.MODE_PRIVATE, null);
        m.execSQL("UPDATE temporaria SET loja=999, lojanome='Loja da Serra'");
        m.close();
        show(new Intent(app(), CadEndTroca.class).setAction(Intent.ACTION_MAIN).putExtra("ecomuserendid", "601")
                .putExtra("userid", id).putExtra("origem", "EcomMeusEnds"));
        waitFor(() -> shown().contains("A Loja da Serra não entrega neste endereço."), "the no-delivery notice");
        assertEquals("Farroupilha", appRow("Usuario", "SELECT bairro FROM config").get("bairro"));
    }

    /** G10: switching the guide is stored on the server and locally, then the app restarts. */
    @Test
    public void guideSwitchIsStoredAndRestarts() throws Exception {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), Editoras.class).setAction(Intent.ACTION_MAIN));
        ((android.widget.Spinner) current().findViewById(R.id.cidades)).setSelection(1);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the restart");
        assertEquals(Abertura.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("52", appRow("Usuario", "SELECT guia FROM config").get("guia"));
        assertEquals("52", portalRow("SELECT codguia FROM usuarios WHERE id=?", id).get("codguia"));
    }

    /** G13: the results' "advertise" row opens Aviso2a and its site; the no-result notice leads back to the search. */
    @Test
    public void noticesLeadOn() {
        started();
        show(new Intent(app(), menu_cadastro.class).setAction(Intent.ACTION_MAIN).putExtra("pesquisa", "Farmácias")
                .putExtra("tipopesquisa", "atividade"));
        runUntil(() -> rowsHold("Farmácia Saúde Já"), "the results");
        clickRow(app().getString(R.string.linhaextrachamada));
        runUntil(() -> current() instanceof Aviso2a && shown().contains(app().getString(R.string.textoanuncie)), "Aviso2a");
        current().findViewById(R.id.buttonUrlan).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Webview.class.getName(), web.getComponent().getClassName());
        assertEquals(app().getString(R.string.siteanuncie), web.getStringExtra("url"));

        show(new Intent(app(), AvisoPlus.class).setAction(Intent.ACTION_MAIN).putExtra("msg", "Não achei qualquer resultado para sua procura, por favor tente novamente.")
                .putExtra("acaoseguinte", "Busca").putExtra("msgadm", "menu_cadastro").putExtra("lojaid", 0));
        assertTrue(shown().contains("Não achei qualquer resultado"));
        current().findViewById(R.id.button).performClick();
        runUntil(() -> current() instanceof Busca, "Busca");
    }

    /** G1: Home's posts near the device, the next page when the user reaches the end, and a "recently updated" card opening its business. */
    @Test
    public void homeFeedPagesAndStripOpensBusiness() {
        Home home = startApp(Home.class);
        runUntil(() -> shown().contains("Plantão 24 horas"), "the first page");
        assertFalse(shown().contains("Revisão completa"));
        android.widget.ScrollView sv = home.findViewById(R.id.scrollView);
        runUntil(() -> {
            sv.scrollTo(0, sv.getChildAt(0).getHeight());
            home.onUserInteraction();
            return shown().contains("Revisão completa") && shown().contains("Bolo de aipim");
        }, "the next page");
        assertFalse(shown().contains("Troca de óleo na serra"));

        androidx.recyclerview.widget.RecyclerView strip = home.findViewById(R.id.recyclerViewUpdates);
        View card = strip.getChildAt(0);
        assertEquals("Padaria Pão Quente", ((TextView) card.findViewById(R.id.title)).getText().toString().trim());
        card.performClick();
        Intent detalhe = shadowOf(app()).getNextStartedActivity();
        assertEquals(CadastroDetalhe2.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("0900001001", detalhe.getStringExtra("cadastro_nome"));
        assertEquals("Recentes", detalhe.getStringExtra("origem"));
    }

    /** G7: my location by GPS from "Meu local": the found address confirmed, the number typed, stored on the server. */
    @Test
    public void locationByGpsIsConfirmedAndStored() throws Exception {
        started();
        String id = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        device(-30.0566342, -51.1797781);
        show(new Intent(app(), CadEndOpcoes.class).setAction(Intent.ACTION_MAIN).putExtra("userid", id).putExtra("origem", "Home"));
        current().findViewById(R.id.button1).performClick();
        runUntil(() -> current() instanceof GeoCaptura && shown().contains("Sua localização está correta ?"), "the address found");
        assertTrue(shown().contains("Avenida Ipiranga"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> current() instanceof CadRegEnd, "CadRegEnd");
        ((EditText) current().findViewById(R.id.numeracao)).setText("5300");
        current().findViewById(R.id.buttonconfirmar).performClick();
        runUntil(() -> current() instanceof Home, "Home");
        Map<String, String> u = portalRow("SELECT * FROM usuarios WHERE id=?", id);
        assertEquals(Arrays.asList("Jardim Botânico", "5300"), Arrays.asList(u.get("bairro"), u.get("numero")));
        assertEquals("Jardim Botânico", appRow("Usuario", "SELECT bairro FROM config").get("bairro"));
    }

    /** The guide's promo picture (PatroGuia: nothing starts it, opened directly) closed while it loads: the next screen opens once. */
    @Test
    public void promoClosedWhileLoadingOpensTheNextScreenOnce() throws Exception {
        startApp(Home.class);
        show(new Intent(app(), PatroGuia.class));
        int n = screens.size();
        carrega(() -> ((PatroGuia) current()).FecharJanela(null));
        settle(1500);
        assertEquals(screenClasses().toString(), n + 1, screens.size());
    }

    /** Publisher 7's promo picture for a user with no name on the device: its notice shows, not hidden by another screen. */
    @Test
    public void promoOfPublisher7WithoutANameShowsItsNotice() throws Exception {
        startApp(Home.class);
        android.database.sqlite.SQLiteDatabase d = app().openOrCreateDatabase("Usuario", android.content.Context.MODE_PRIVATE, null);
        d.execSQL("UPDATE config SET editora='7'");
        d.close();
        show(new Intent(app(), PatroGuia.class));
        int n = screens.size();
        runUntil(() -> current() instanceof Aviso, "the notice");
        settle(1500);
        assertEquals(Arrays.asList(Aviso.class), screenClasses().subList(n, screens.size()));
    }
}
