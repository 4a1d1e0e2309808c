package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;

/** C6: the older checkout of the local cart, from a product's app link to the confirmed order. */
public class ShopCartTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    @Test
    public void productAddedToTheLocalCartIsCheckedOutAndConfirmed() throws Exception {
        startApp(Home.class);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);
        // the buyer is in store 301 (a product page's "Loja" opens it), then follows Abertura's app link to another product
        show(new Intent(app(), EcomProduto.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 0).putExtra("item", 0)
                .putExtra("produtoid", 4001).putExtra("origem", "ecommarketfeed"));
        runUntil(() -> shown().contains("Código:QC-01"), "a product of the store");
        current().findViewById(R.id.buttonLoja).performClick();
        runUntil(() -> current() instanceof EcomMarketFeed && "LOJA".equals(appRow("MiveRio", "SELECT modovisualizacao FROM temporaria").get("modovisualizacao")), "the store");
        show(new Intent(app(), EcomProdutoCheck.class).putExtra("item", 0).putExtra("lojaid", 0).putExtra("produtoid", 4003).putExtra("origem", "AppLinks"));
        runUntil(() -> shown().contains("Geleia de uva") && shown().contains("Sedex R$"), "the product and its shipping");
        current().findViewById(R.id.buttonMais).performClick();
        current().findViewById(R.id.buttonAdicionar).performClick();
        runUntil(() -> current().isFinishing(), "the product page closed, back to the store");
        assertEquals("2", appRow("MiveRio", "SELECT quantidade FROM pedido WHERE status='fechado'").get("quantidade"));

        // the older cart page (nothing in the app opens it: S21)
        show(new Intent(app(), EcomPedidoCheck.class).setAction(Intent.ACTION_MAIN));
        runUntil(() -> shown().contains("Geleia de uva"), "the cart");
        current().findViewById(R.id.radio_telentrega).performClick();
        current().findViewById(R.id.buttonFPagto).performClick();
        runUntil(() -> current() instanceof EcomFormaPagto && ((ListActivity) current()).getListAdapter() != null
                && ((ListActivity) current()).getListAdapter().getCount() > 2, "the payment methods");
        android.widget.ListView lv = ((ListActivity) current()).getListView();
        assertEquals("CARTÃO NA ENTREGA", lv.getAdapter().getItem(3));
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
        runUntil(() -> current() instanceof EcomPedidoIdUser, "the summary");
        Map<String, String> u = appRow("MiveRio", "SELECT * FROM pedido_usuario");
        assertEquals("CARTÃO NA ENTREGA", u.get("formapagto"));
        assertEquals("Telentrega", u.get("formaentrega"));
        // the summary (ret_pedido_check_idend, the account area's handler) and the send (ShopOrdersTest) follow;
        // its load ends here, not in the next test
        settle(4000);
    }
}
