package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** L1-L4: the shop owner's sign-in, the free-shop offer, the dashboard's order watch, orders and their status. */
public class ShopAdmPedidosTest extends ShopAdmBase {

    /** L1: a wrong password is refused; the right one opens the dashboard and stores the shop; the reminder goes by e-mail. */
    @Test
    public void signInChecksThePasswordAndMailsAReminder() throws Exception {
        EcomAdmLogin l = loginScreen();
        type(l, R.id.Senha, "errada");
        click(l, R.id.button);
        runUntil(() -> dialogShows("Senha incorreta"), "the refusal");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);

        click(l, R.id.buttonhelp);
        runUntil(() -> dialogShows("Sua senha foi enviado por email"), "the reminder");
        assertEquals("emporio@portal.example", portalRow("SELECT para FROM shopadm_emails WHERE texto LIKE '%emporio1%'").get("para"));

        type(l, R.id.Senha, "emporio1");
        click(l, R.id.button);
        runUntil(() -> current() instanceof EcomAdm, "the dashboard");
        assertEquals("301", appRow("MiveRio", "SELECT ecomlojaid FROM ecomlojistaadmin").get("ecomlojaid"));
        assertEquals("Empório Central", appRow("MiveRio", "SELECT ecomlojanome FROM ecomlojistaadmin").get("ecomlojanome"));
    }

    /** L3: the dashboard's poll brings the order waiting for acceptance to the front; a tap accepts it. */
    @Test
    public void dashboardAlertsANewOrderAndAcceptsIt() throws Exception {
        EcomAdm d = dashboard();
        runUntil(() -> shows("PEDIDO Nº 7003"), "the new order alert");
        assertTrue(shows("Avenida João Pessoa, 1000"));
        // the accept's answer and the next poll's (which no longer holds the order) both come before the screen handles either
        carrega(() -> click(d, R.id.a1));
        waitFor(() -> "aceito".equals(store("SELECT sit_obs FROM shop_pedidos WHERE id=7003")), "the order accepted");
        waitFor(() -> toast("7003"), "the notice");
        assertTrue(store("SELECT aceito_em FROM shop_pedidos WHERE id=7003").length() > 0);
    }

    /** L3: leaving with SIM opens Home and keeps the watch: a new order brings the dashboard's alert for it to the front. */
    @Test
    public void leavingWithSimKeepsWatchingForNewOrders() throws Exception {
        EcomAdm d = sair(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof Home, "Home");
        portalExec(NOVO_PEDIDO);
        runUntil(() -> current() == d && shows("PEDIDO Nº 7032"), "the new order's alert over Home");
    }

    /** L3: leaving with NÃO stores naoincomodar and ends the watch: a new order brings nothing forward. */
    @Test
    public void leavingWithNaoEndsTheWatch() throws Exception {
        EcomAdm d = sair(DialogInterface.BUTTON_NEGATIVE);
        runUntil(() -> current() instanceof Home && d.isFinishing(), "Home");
        assertEquals("True", appRow("MiveRio", "SELECT naoincomodar FROM ecomlojistaadmin").get("naoincomodar"));
        Activity home = current();
        portalExec(NOVO_PEDIDO);
        settle(15000);
        assertSame(home, current());
    }

    /** Signed in, the leave tile (d1) and its answer to "Continuar lendo novos pedidos ...?" (SIM or NÃO): the dashboard left. */
    EcomAdm sair(int resposta) {
        EcomAdm d = signedIn();
        click(d, R.id.d1);
        runUntil(() -> dialogShows("Continuar lendo novos pedidos"), "the question");
        dialogButton(resposta);
        return d;
    }

    static final String NOVO_PEDIDO = "INSERT INTO shop_pedidos (id, lojaid, ecomuserid, valor, entregametodo, endentrega, resumo, pedido_em) "
            + "VALUES (7032, 301, '501', '14.00', 'Telentrega', 'Rua da Praia, 410', '1 x Geleia de uva R$ 14,00', datetime('now'))";

    /**
     * L4: the shop's orders, newest first; an order's status moves to separation and dispatch (the
     * buyer is e-mailed), gets a tracking code, and the list shows the new status; the placed step can't change.
     */
    @Test
    public void ordersListAndStatusChanges() {
        signedIn();
        EcomAdmMeusPedidos lista = tap(R.id.a1, EcomAdmMeusPedidos.class);
        runUntil(() -> lista.pedidoid.contains("7004") && listed(lista, 3), "the orders");
        int i = lista.pedidoid.indexOf("7004");
        assertTrue(i < lista.pedidoid.indexOf("7003") && lista.pedidoid.indexOf("7003") < lista.pedidoid.indexOf("7001"));
        clickRow(lista, i);
        runUntil(() -> dialogShows("Pedido número: 7004"), "the order's options");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof EcomAdmMeusPedidosAltStatus && shows("PEDIDO REALIZADO:"), "the status screen");
        android.app.Activity st = current();
        assertEquals("2", st.getIntent().getStringExtra("statusatual"));

        click(st, R.id.fase1);
        assertTrue(dialogShows("não pode ser mudado"));
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        click(st, R.id.fase3);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shows("PEDIDO EM SEPARAÇÃO:"), "separation on");
        click(st, R.id.fase4);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shows("PEDIDO ENVIADO:"), "dispatch on");
        assertEquals("despacho", store("SELECT sit_obs FROM shop_pedidos WHERE id=7004"));
        assertEquals("2", store("SELECT count(*) FROM shopadm_emails WHERE para='ana@exemplo.com.br' AND assunto='Pedido 7004'"));

        click(st, R.id.bt_editar_rastreio);
        type(st, R.id.edit_rastreio, "BR123456789");
        click(st, R.id.bt_gravar_rastreio);
        waitFor(() -> "BR123456789".equals(store("SELECT rastreio FROM shop_pedidos WHERE id=7004")), "the tracking code");

        back();
        assertEquals("4", lista.status.get(i));
    }

    /** L4: an order gone before its status screen loads: the owner's notice, whose button returns to the dashboard. */
    @Test
    public void goneOrderNoticeLeadsToTheDashboard() throws Exception {
        signedIn();
        EcomAdmMeusPedidos lista = tap(R.id.a1, EcomAdmMeusPedidos.class);
        runUntil(() -> lista.pedidoid.contains("7004") && listed(lista, 3), "the orders");
        portalExec("DELETE FROM shop_pedidos WHERE id=7004");
        clickRow(lista, lista.pedidoid.indexOf("7004"));
        runUntil(() -> dialogShows("Pedido número: 7004"), "the order's options");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof EcomAdmAvisoPlus && shows("Houve um erro ao acessar o banco de dados."), "the owner's notice");
        tap(R.id.button, EcomAdm.class);
    }

    /** L4: the orders shown and the next page asked for: until its answer is shown, the list's rows stay what the list was told of. */
    @Test
    public void ordersNextPageChangesTheListOnlyWhenShown() throws Exception {
        signedIn();
        CountDownLatch primeira = ocupado();
        EcomAdmMeusPedidos lista = tap(R.id.a1, EcomAdmMeusPedidos.class);
        CountDownLatch segunda = ocupado();   // the next page, asked for as the first is shown, waits for this
        primeira.countDown();
        runUntil(() -> listed(lista, 3), "the orders");
        portalExec("INSERT INTO shop_pedidos (id, lojaid, formapagto, pedido_em) VALUES (6001, 301, 'DINHEIRO', '2026-10-01 09:00')");
        carrega(segunda::countDown);   // its answer read, not yet shown
        ListView l = lista.findViewById(R.id.listfeed);
        assertEquals(3, l.getAdapter().getCount());
        runUntil(() -> listed(lista, 4) && lista.pedidoid.get(3).equals("6001"), "the next page's order");
    }

    /** L2: an advertiser with no shop taps its central's shop button, reads the free-shop offer, continues, and its new shop opens. */
    @Test
    public void freeShopOfferCreatesTheShop() {
        shopButton(central("4503", "farma03"));
        runUntil(() -> current() instanceof EcomAdmContrato && shows("LOJA VIRTUAL GRÁTIS"), "the offer");
        tap(R.id.button, EcomAdm.class);
        String loja = appRow("MiveRio", "SELECT ecomlojaid FROM ecomlojistaadmin").get("ecomlojaid");
        assertEquals("Farmácia Saúde Já", store("SELECT nome FROM lojas WHERE id=?", loja));
        assertEquals("PROMO", store("SELECT valor FROM shopadm_config WHERE lojaid=? AND nome='senha'", loja));
        // the central now opens the shop, not the offer
        assertEquals(loja + "|S", store("SELECT ecom_loja_id || '|' || cto_assinado FROM anunciantes WHERE codigo='4503'"));
    }

    /** L7: this month's invoice with its orders and totals, an order's detail, the month before. */
    @Test
    public void invoicesByMonth() {
        signedIn();
        EcomAdmConsultarFaturas f = tap(R.id.a3, EcomAdmConsultarFaturas.class);
        java.time.format.DateTimeFormatter br = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        java.time.LocalDate mes = java.time.LocalDate.now().withDayOfMonth(1);
        runUntil(() -> shows("Fatura de " + mes.format(br)) && f.dataAutonumArray.contains("7003"), "this month's invoice");
        assertTrue(shows("A Receber: R$"));
        runUntil(() -> listed(f, 2), "the rows");
        clickRow(f, f.dataAutonumArray.indexOf("7003"));
        runUntil(() -> dialogShows("Queijo colonial (Meia cura)"), "the order's detail");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);

        runUntil(() -> listed(f, 2), "the rows");
        click(f, R.id.bt_faturaanterior);
        runUntil(() -> shows("Fatura de " + mes.minusMonths(1).format(br)), "the month before");
        assertTrue(!f.dataAutonumArray.contains("7003"));
    }
}
