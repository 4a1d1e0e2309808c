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

/** C2, C4, C5: a product into the basket, delivery, payment, summary, send, confirmation. */
public class ShopCheckoutTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    void click(int id) {
        current().findViewById(id).performClick();
    }

    void until(String text) {
        runUntil(() -> shown().contains(text), "\"" + text + "\" on " + current().getClass().getSimpleName());
    }

    @Test
    public void productToBasketToSentOrderAndItsStatus() throws Exception {
        startApp(Home.class);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);   // a buyer who has logged in before

        // the feed opens a product (EcomMarketFeed row tap); two jars, into the basket
        show(new Intent(app(), EcomProduto.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 0).putExtra("item", 0)
                .putExtra("produtoid", 4003).putExtra("origem", "ecommarketfeed"));
        until("Geleia de uva");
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

    static String portalValue(String sql, Object... args) {
        try {
            Map<String, String> r = portalRow(sql, args);
            return r == null ? null : r.get("v");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
