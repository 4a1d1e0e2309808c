package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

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
    public void dashboardAlertsANewOrderAndAcceptsIt() {
        EcomAdm d = dashboard();
        waitFor(() -> shows("PEDIDO Nº 7003"), "the new order alert");
        assertTrue(shows("Avenida João Pessoa, 1000"));
        click(d, R.id.a1);
        waitFor(() -> "aceito".equals(store("SELECT sit_obs FROM shop_pedidos WHERE id=7003")), "the order accepted");
        waitFor(() -> toast("7003"), "the notice");
        assertTrue(store("SELECT aceito_em FROM shop_pedidos WHERE id=7003").length() > 0);
    }

    /**
     * L4: the shop's orders, newest first; an order's status moves to separation and dispatch (the
     * buyer is e-mailed), gets a tracking code, and the list shows the new status; the placed step can't change.
     */
    @Test
    public void ordersListAndStatusChanges() {
        signedIn();
        open(EcomAdmMeusPedidos.class);
        runUntil(() -> current() instanceof EcomAdmMeusPedidos && ((EcomAdmMeusPedidos) current()).pedidoid.contains("7004") && listed(current(), 3), "the orders");
        EcomAdmMeusPedidos lista = (EcomAdmMeusPedidos) current();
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

    /** L2: an advertiser with no shop reads the free-shop offer, continues, and gets a shop; the offer isn't made twice. */
    @Test
    public void freeShopOfferCreatesTheShop() {
        startAppLocal();
        android.app.Activity c = open(EcomAdmContrato.class, "ecomlojaid", "0", "codcli", "00001003");
        runUntil(() -> shows("LOJA VIRTUAL GRÁTIS"), "the offer");
        click(c, R.id.button);
        runUntil(() -> current() instanceof EcomAdm, "the new shop's dashboard");
        String loja = appRow("MiveRio", "SELECT ecomlojaid FROM ecomlojistaadmin").get("ecomlojaid");
        assertEquals("Farmácia Saúde Já", store("SELECT nome FROM lojas WHERE id=?", loja));
        assertEquals("PROMO", store("SELECT valor FROM shopadm_config WHERE lojaid=? AND nome='senha'", loja));

        open(EcomAdmContrato.class, "ecomlojaid", loja, "codcli", "00001003");
        runUntil(() -> shows("Você já tem uma loja virtual."), "no second offer");
    }

    /** L7: this month's invoice with its orders and totals, an order's detail, the month before. */
    @Test
    public void invoicesByMonth() {
        signedIn();
        EcomAdmConsultarFaturas f = (EcomAdmConsultarFaturas) open(EcomAdmConsultarFaturas.class, "lojaid", "301");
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
