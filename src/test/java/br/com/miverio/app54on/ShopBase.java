package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;


import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop buyer's tests (Shop*Test): the way in from Home as a new user finds it (the drawer's shop
 * items are hidden): a store's product posted in Home's feed, its page, its store ("Loja"), then all
 * the stores (the cover, with the buyer's buttons).
 */
public abstract class ShopBase extends AppTestBase {

    /** The legend of the product post (Geleia de uva, 4003) in Home's feed (seed_shop.sql). */
    static final String POST = "Geleia de uva bordô";

    /** The screen's texts, a dialog's over it, and its list's rows (a user scrolls to them). */
    String shown() {
        StringBuilder s = new StringBuilder(String.join("\n", texts(current())));
        ListView list = current().findViewById(R.id.listfeed);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            s.append('\n').append(list.getAdapter().getItem(i));
        }
        return s.toString();
    }

    void until(String text) {
        runUntil(() -> shown().contains(text), "\"" + text + "\" on " + current().getClass().getSimpleName());
    }

    void click(int id) {
        View v = current().findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    String userid() {
        return appRow("Usuario", "SELECT free1 FROM login").get("free1");
    }

    /** Taps the view showing the text (or its nearest clickable parent, or its row of a list). */
    void tap(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) {
            if (v.getParent() instanceof ListView) {
                ListView l = (ListView) v.getParent();
                int pos = l.getPositionForView(v);
                l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("nothing clickable shows " + text + ": " + shown(), v);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The position of the row of the screen's list (R.id.listfeed) that holds the text (its item or what its row shows), or -1. */
    int posicao(String text) {
        ListView l = current().findViewById(R.id.listfeed);
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            java.util.List<String> row = new java.util.ArrayList<>();
            walk(l.getAdapter().getView(i, null, l), row);
            if (String.valueOf(l.getAdapter().getItem(i)).contains(text) || String.join("\n", row).contains(text)) return i;
        }
        return -1;
    }

    /** Taps the row of the screen's list that holds the text. */
    void linha(String text) {
        int i = posicao(text);
        assertTrue("no row " + text + ": " + shown(), i >= 0);
        shadowOf((ListView) current().findViewById(R.id.listfeed)).performItemClick(i);
    }

    /** Presses the button that reads the text of the dialog showing (once it shows). */
    void dialogo(String botao) {
        runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), botao) instanceof Button;
        }, "a dialog with " + botao);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), botao).performClick();
    }

    /** The product page's option legend and buttons that show (their ids). */
    java.util.List<String> opcoes() {
        java.util.List<String> s = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.leg_opcoes, R.id.buttonOpcao1, R.id.buttonOpcao2, R.id.buttonOpcao3}) {
            if (current().findViewById(id).isShown()) s.add(current().getResources().getResourceEntryName(id));
        }
        return s;
    }

    /** The feed's list shows the text, its loads answered (the loading image gone) and laid out. */
    void lista(String text) {
        runUntil(() -> current() instanceof EcomMarketFeed && current().findViewById(R.id.waiting).getVisibility() != View.VISIBLE
                && !current().findViewById(R.id.listfeed).isLayoutRequested() && shown().contains(text), "\"" + text + "\" in the feed");
    }

    /** The screen on top closed itself or was left by back: the one below it shows again. */
    void fechou() {
        runUntil(() -> current().isFinishing(), current().getClass().getSimpleName() + " closing");
        while (current().isFinishing() || current().isDestroyed()) {
            ActivityController<? extends Activity> c = screens.remove(screens.size() - 1);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.get(screens.size() - 1).restart().start().resume();
    }

    /** The user presses back. */
    void voltar() {
        current().onBackPressed();
        fechou();
    }

    /** The app from its start to Home, then Home's post of a store's product opened: the product's page. */
    void produto() {
        Home home = startApp(Home.class);
        ScrollView sv = home.findViewById(R.id.scrollView);
        runUntil(() -> {
            sv.scrollTo(0, sv.getChildAt(0).getHeight());
            home.onUserInteraction();
            return find(home.getWindow().getDecorView(), POST) != null;
        }, "the product post");
        tap(POST);
        runUntil(() -> current() instanceof EcomProduto && shown().contains("Código:GU-03"), "the product's page");
    }

    /** ... its store (the page's "Loja"): the store's feed. */
    void loja() throws Exception {
        produto();
        click(R.id.buttonLoja);
        lista("Queijo colonial");
    }

    /** ... all the stores (the store's "Ver todas as lojas"): the cover. */
    void capa() throws Exception {
        loja();
        todasAsLojas();
    }

    /** In a store's feed, "Ver todas as lojas": the cover. */
    void todasAsLojas() throws Exception {
        carrega(() -> click(R.id.bt_estaloja));
        lista("Salame italiano");
    }

    /** The buyer's order repeated from the cover's "Pedidos" (confirmed with SIM). */
    void repetir(String pedido) throws Exception {
        capa();
        comprador();
        click(R.id.buttonmp);
        runUntil(() -> current() instanceof EcomMeusPedidos && posicao(pedido) >= 0, "the buyer's orders");
        linha(pedido);
        dialogo("REPETIR PEDIDO");
        dialogo("SIM");
    }

    /** On the cover, the buyer logs in (Cadastro, "Já sou cadastrado", e-mail and password): back on the cover. */
    void comprador() {
        click(R.id.buttonmc);
        runUntil(() -> current() instanceof EcomCadVerifica && current().findViewById(R.id.buttonLogin).isShown(), "login or sign-up");
        click(R.id.buttonLogin);
        runUntil(() -> current() instanceof EcomCad, "the login");
        type(R.id.email, "ana@exemplo.com.br");
        type(R.id.senha, "ana123");
        click(R.id.button);
        fechou();
        runUntil(() -> current() instanceof EcomMarketFeed, "the cover");
    }

    /** From the cart: the payment methods, "CARTÃO NA ENTREGA" picked, up to the order's summary. */
    void cartaoNaEntrega() {
        runUntil(() -> current() instanceof EcomFormaPagto && ((ListActivity) current()).getListAdapter() != null
                && ((ListActivity) current()).getListAdapter().getCount() > 2, "the payment methods");
        ListView lv = ((ListActivity) current()).getListView();
        assertEquals("CARTÃO NA ENTREGA", lv.getAdapter().getItem(3));
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
        runUntil(() -> current() instanceof EcomPedidoIdUser && shown().contains("ENDEREÇO PARA ENTREGA"), "the summary");
    }
}
