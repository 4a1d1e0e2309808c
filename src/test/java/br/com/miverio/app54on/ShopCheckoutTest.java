package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

/** C2, C4, C5: a product (Home's post) into the basket, delivery, payment, summary, send, confirmation. */
public class ShopCheckoutTest extends ShopBase {

    @Test
    public void productToBasketToSentOrderAndItsStatus() throws Exception {
        produto();   // Home's post of a product; two jars, into the basket
        String userid = userid();
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);   // a buyer who has logged in before
        click(R.id.buttonMais);
        click(R.id.buttonAdicionar);
        runUntil(() -> current() instanceof EcomBuyBox && shown().contains("Correios PAC"), "the basket with its delivery options");
        assertTrue(shown(), shown().contains("Geleia de uva"));
        assertTrue(shown(), shown().contains("28.00"));

        // closing without a delivery method is refused; then PAC is chosen and stored
        click(R.id.buttonFPagto);
        until("forma de entrega");
        click(R.id.radio_pac);
        runUntil(() -> "Correios PAC".equals(portalValue("SELECT entregametodo AS v FROM shop_buybox WHERE userid=?", userid)), "PAC stored");
        runUntil(() -> shown().contains("Correios PAC"), "the basket again");
        click(R.id.buttonFPagto);

        // payment method list: pay by card at delivery
        runUntil(() -> current() instanceof EcomBuyBoxMetodoPagto && ((ListActivity) current()).getListAdapter() != null
                && ((ListActivity) current()).getListAdapter().getCount() > 3, "the payment methods");
        ListView list = ((ListActivity) current()).getListView();
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if ("CARTÃO NA ENTREGA".equals(list.getAdapter().getItem(i))) pos = i;
        assertTrue("CARTÃO NA ENTREGA listed", pos >= 0);
        shadowOf(list).performItemClick(pos);

        // the summary: the document for the invoice is asked for first
        runUntil(() -> current() instanceof EcomBuyBoxPedidoIdUser && shown().contains("Empório Central"), "the summary");
        assertTrue(shown(), shown().contains("2 x Geleia de uva"));
        click(R.id.bt_FazerPedido);
        until("sem doc");
        ((EditText) current().findViewById(R.id.complemento)).setText("12345678909");
        click(R.id.bt_FazerPedido);

        // sent: EcomBuyBoxPedidoConfirmar hands on to the status timeline of the new order
        runUntil(() -> current() instanceof EcomBuyBoxPedidoConfirmado && shown().contains("PEDIDO REALIZADO"), "the order's status");
        assertTrue(screenClasses().contains(EcomBuyBoxPedidoConfirmar.class));
        Map<String, String> pedido = portalRow("SELECT * FROM shop_pedidos WHERE userid=? ORDER BY id DESC", userid);
        assertNotNull(pedido);
        assertEquals("CARTÃO NA ENTREGA", pedido.get("formapagto"));
        assertEquals("Correios PAC", pedido.get("entregametodo"));
        assertEquals("CPF/CNPJ na nota: 12345678909", pedido.get("docnotafiscal"));
        assertEquals("48.50", pedido.get("valor"));   // 2 x 14.00 + PAC for two items 20.50
        assertTrue(shown(), shown().contains("Empório Central"));
    }

    /** C5, paid in cash: the change is asked for (an amount or "no change"), then the basket's summary follows. */
    @Test
    public void cashAsksForTheChangeThenShowsTheBasketSummary() throws Exception {
        startApp(Home.class);
        // EcomBuyBoxMetodoPagto, DINHEIRO chosen
        show(new Intent(app(), EcomFormaPagtoCash.class).setAction(Intent.ACTION_MAIN).putExtra("buyboxid", "1"));
        click(R.id.button);
        until("Digite um valor ou marque");
        ((EditText) current().findViewById(R.id.complemento)).setText("50");
        click(R.id.button);
        runUntil(() -> current() instanceof EcomBuyBoxPedidoIdUser, "the basket's summary");
        assertEquals("1", current().getIntent().getStringExtra("buyboxid"));
        assertEquals("TROCO P/ 50", appRow("MiveRio", "SELECT troco FROM pedido_usuario").get("troco"));
    }

    /** C5, paid online: a new card is checked (number, month, year, CVC) before it is kept for the summary. */
    @Test
    public void onlineCardIsCheckedThenKeptForTheSummary() throws Exception {
        startApp(Home.class);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        portalExec("INSERT INTO shop_buybox (userid, ecomuserid, lojaid, formapagto) VALUES (?, '501', 301, 'PAGAMENTO ONLINE')", userid);
        String buyboxid = portalValue("SELECT MAX(id) AS v FROM shop_buybox WHERE userid=?", userid);
        // EcomBuyBoxMetodoPagto, PAGAMENTO ONLINE chosen
        show(new Intent(app(), EcomBuyBoxPagtoOnlineForm.class).setAction(Intent.ACTION_MAIN).putExtra("buyboxid", buyboxid));
        runUntil(() -> shown().contains("Inserir um cartão"), "the card form");
        click(R.id.bt_card4);
        ((EditText) current().findViewById(R.id.cartaonumero)).setText("4111111111111111");
        ((EditText) current().findViewById(R.id.nome)).setText("Ana Compradora");
        ((EditText) current().findViewById(R.id.datanascdia)).setText("12");
        ((EditText) current().findViewById(R.id.datanascmes)).setText("4");
        ((EditText) current().findViewById(R.id.datanascano)).setText("1990");
        ((EditText) current().findViewById(R.id.documento)).setText("12345678909");
        ((EditText) current().findViewById(R.id.expirationmonth)).setText("12");
        ((EditText) current().findViewById(R.id.expirationyear)).setText("2030");
        ((EditText) current().findViewById(R.id.cvv)).setText("1");
        click(R.id.bt_confirmar);
        settle(500);
        assertTrue("a bad CVC keeps the form", current() instanceof EcomBuyBoxPagtoOnlineForm && !current().isFinishing());

        ((EditText) current().findViewById(R.id.cvv)).setText("123");
        click(R.id.bt_confirmar);
        runUntil(() -> current() instanceof EcomBuyBoxPedidoIdUser, "the summary");
        assertEquals(buyboxid, current().getIntent().getStringExtra("buyboxid"));
        Map<String, String> u = appRow("MiveRio", "SELECT cartaonumber, cartaocvv, cartaoname, datanasc FROM pedido_usuario");
        assertEquals("4111********1111", u.get("cartaonumber"));   // only the first and last 4 digits are kept
        assertEquals("", u.get("cartaocvv"));   // the CVV is not stored
        assertEquals("ANA COMPRADORA", u.get("cartaoname"));
        assertEquals("1990-04-12", u.get("datanasc"));
    }

    static String portalValue(String sql, Object... args) {
        try {
            Map<String, String> r = portalRow(sql, args);
            return r == null ? null : r.get("v");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
