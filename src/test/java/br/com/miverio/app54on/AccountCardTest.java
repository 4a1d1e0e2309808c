package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

/** A15-A17: the members' card (balance, purchases, invoices), the merchant's card sale, sales list and invoices. */
public class AccountCardTest extends AccountTestBase {

    static String rows(ListView lv) {
        return String.join("\n", AccountSettingsTest.rows(lv));
    }

    /** A15: Home's card item shows balance and limit of the card, its invoice month by month (a month without installments says so), and where the card is. */
    @Test
    public void cardBalanceAndInvoices() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_cartao);
        MenuCompras menu = (MenuCompras) startNext();
        waitFor(() -> text(menu, R.id.saldo).equals("R$ 834,50"), "the balance");
        assertEquals("R$ 1.000,00|MARIA SOUZA|ASSOCIADO ASSERV", text(menu, R.id.limite) + "|" + text(menu, R.id.nome) + "|" + text(menu, R.id.entidade));
        click(menu, R.id.buttonfaturas);
        ConsultaComprasFatura fatura = (ConsultaComprasFatura) startNext();
        ListView lv = fatura.findViewById(R.id.listfeed);
        waitFor(() -> lv.getAdapter() != null && rows(lv).contains("Valor Total: R$ 40,00"), "this month's invoice");
        assertTrue(rows(lv), rows(lv).contains("Padaria Pão Quente"));
        click(fatura, R.id.bt_faturaproxima);
        waitFor(() -> rows(lv).contains("Valor Total: R$ 85,50"), "next month's invoice");
        click(fatura, R.id.bt_faturaanterior);
        waitFor(() -> rows(lv).contains("Valor Total: R$ 40,00"), "back to this month");
        click(fatura, R.id.bt_faturaanterior);
        waitFor(() -> dialogText().contains("Não há lançamentos"), "an empty month");

        click(menu, R.id.buttoncartao);
        EcomCard card = (EcomCard) startNext();
        waitFor(() -> portalRowOrEmpty("SELECT local_em FROM logins WHERE codigo='100200300401'").length() > 0, "the card's place");
        assertEquals("100200300401", card.getIntent().getStringExtra("cartao"));
    }

    String portalRowOrEmpty(String sql) {
        try {
            Map<String, String> r = portalRow(sql);
            return r == null || r.values().iterator().next() == null ? "" : r.values().iterator().next();
        } catch (Exception e) {
            return "";
        }
    }

    /** A16: the merchant finds the card nearby, types amount and installments (too many are refused), the holder's password (a wrong one is refused): the sale is authorised and stored. */
    @Test
    public void merchantAuthorisesCardSale() throws Exception {
        start();
        portalExec("UPDATE logins SET lat=?, lng=?, local_em=CURRENT_TIMESTAMP WHERE codigo='100200300404'", LAT, LNG);
        logIn("4503", "farma03");
        MenuVendas menu = open(MenuVendas.class);
        settle(1000);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.buttonautorizacao).getVisibility());
        click(menu, R.id.buttonautorizacao);
        Vendas vendas = (Vendas) startNext();
        waitFor(() -> dialogText().contains("PEDRO ALVES"), "the located card");
        shadowOf(app()).clearNextStartedActivities();   // the location permission's request, answered by the device
        press(DialogInterface.BUTTON_POSITIVE, "PEDRO ALVES");
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the card checked");
        Vendas2 valor = (Vendas2) startNext();
        assertEquals("100200300404|6", valor.getIntent().getStringExtra("cartao") + "|" + valor.getIntent().getStringExtra("maxparcelas"));
        type(valor, R.id.edit_valor, "15000");
        type(valor, R.id.edit_parcelas, "9");
        click(valor, R.id.bt_ok);
        assertTrue(dialogText(), dialogText().contains("Parcelamento não aceito"));
        press(DialogInterface.BUTTON_NEUTRAL);
        type(valor, R.id.edit_parcelas, "3");
        click(valor, R.id.bt_ok);
        Vendas3 senha = (Vendas3) startNext();
        type(senha, R.id.edit_senha, "0000");
        click(senha, R.id.bt_ok);
        waitFor(() -> dialogText().contains("Senha incorreta"), "the refusal");
        press(DialogInterface.BUTTON_NEUTRAL);
        type(senha, R.id.edit_senha, "5555");
        click(senha, R.id.bt_ok);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the authorisation");
        VendasProtocolo protocolo = (VendasProtocolo) startNext();
        Map<String, String> v = portalRow("SELECT * FROM vendas WHERE autorizacao=?", text(protocolo, R.id.protocolo));
        assertEquals("4503|100200300404|150.0|3", String.join("|", v.get("fornecedor"), v.get("cartao"), v.get("valor"), v.get("parcelas")));
    }

    /** A17: the merchant's sales list; a sale of this month is cancelled (one already invoiced is not offered); the invoice shows what is received after the fee. */
    @Test
    public void merchantSalesCancelAndInvoice() throws Exception {
        start();
        logIn("4501", "pao123");
        ConsultaVendas vendas = open(ConsultaVendas.class, "permitedeletar", "1");
        waitFor(() -> vendas.findViewById(R.id.listfeed) != null, "the sales");
        ListView lv = vendas.findViewById(R.id.listfeed);
        assertEquals(3, lv.getAdapter().getCount());
        settle(500);
        tapRow(lv, "Autorização N.:7001");
        assertFalse(dialogText(), dialogText().contains("CANCELAR VENDA"));
        press(DialogInterface.BUTTON_NEGATIVE);
        tapRow(lv, "Autorização N.:7003");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains("cancelamento da venda autorização 7003"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("VENDA CANCELADA"), "the cancellation");
        assertEquals("C", portalRow("SELECT status FROM vendas WHERE autorizacao=7003").get("status"));
        press(DialogInterface.BUTTON_POSITIVE, "VENDA CANCELADA");
        settle(1000);
        ListView reloaded = vendas.findViewById(R.id.listfeed);
        assertFalse(rows(reloaded), rows(reloaded).contains("7003"));
        assertTrue(rows(reloaded), rows(reloaded).contains("7002"));

        ConsultaVendasFatura fatura = open(ConsultaVendasFatura.class);
        ListView fl = fatura.findViewById(R.id.listfeed);
        waitFor(() -> fl.getAdapter() != null && rows(fl).contains("MARIA SOUZA"), "this month's invoice");
        click(fatura, R.id.bt_faturaproxima);
        waitFor(() -> rows(fl).contains("Valor Total: R$ 85,50"), "next month's invoice without the cancelled sale");
        assertTrue(rows(fl), rows(fl).contains("A receber: R$ 81,2"));
    }

    /** A17: the sales list's second form (ConsultaVendasx) shows the merchant's sales once the first page arrives. */
    @Test
    public void merchantSalesListSecondForm() throws Exception {
        start();
        logIn("4501", "pao123");
        ConsultaVendasx vendas = open(ConsultaVendasx.class, "permitedeletar", "0");
        waitFor(() -> vendas.findViewById(R.id.listfeed) != null, "the sales");
        ListView lv = vendas.findViewById(R.id.listfeed);
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(rows(lv), rows(lv).contains("Autorização N.:7001"));
    }

    /** A17: in the second form, OK on the cancel notice empties the list on screen too, so a tap on it before the first page is back (the loading notice closed) does not fail; the page then fills it again. */
    @Test
    public void merchantSalesSecondFormCancelNotice() throws Exception {
        start();
        logIn("4501", "pao123");
        ConsultaVendasx vendas = open(ConsultaVendasx.class, "permitedeletar", "1");
        waitFor(() -> vendas.findViewById(R.id.listfeed) != null, "the sales");
        ListView lv = vendas.findViewById(R.id.listfeed);
        settle(500);
        lv.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE, "AUTORIZAÇÃO 7003");
        press(DialogInterface.BUTTON_POSITIVE, "cancelamento da venda autorização 7003");
        waitFor(() -> dialogText().contains("VENDA CANCELADA"), "the cancellation");
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the OK, the first page asked for again
        dialog().onBackPressed();   // "Carregando Dados ..." closed; a tap where the first row was
        View row = lv.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        settle(1000);
        assertTrue(rows(lv), rows(lv).contains("N.:7002") && !rows(lv).contains("N.:7003"));
    }
}
