package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;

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
        // the buyer logged in to the shop on this device, as the login (EcomCadVerifica, C7) leaves it
        SQLiteDatabase d = app().openOrCreateDatabase("MiveRio", Context.MODE_PRIVATE, null);
        d.execSQL("UPDATE pedido_usuario SET ecomuserid='501'");
        d.execSQL("UPDATE ecomuser SET ecomuserid='501'");
        d.close();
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
        runUntil(() -> current() instanceof EcomPedidoIdUser && shown().contains("ENDEREÇO PARA ENTREGA"), "the summary");
        Map<String, String> u = appRow("MiveRio", "SELECT * FROM pedido_usuario");
        assertEquals("CARTÃO NA ENTREGA", u.get("formapagto"));
        assertEquals("Telentrega", u.get("formaentrega"));
        // the payment and the store's delivery fee read back from the cart's screens, the address from the buyer's account
        String resumo = shown();
        assertTrue(resumo, resumo.contains("PAGUE NA ENTREGA") && resumo.contains("CARTÃO NA ENTREGA"));
        assertTrue(resumo, resumo.matches("(?s).*Valor R\\$: 8[.,]00.*Total: R\\$ 36[.,]00.*"));
        assertTrue(resumo, resumo.contains("Avenida João Pessoa, 1000 ap 301"));

        ((CheckBox) current().findViewById(R.id.checkBox1)).setChecked(true);   // no document on the invoice
        current().findViewById(R.id.button).performClick();
        runUntil(() -> current() instanceof EcomPedidoConfirmadoP && shown().contains("PEDIDO REALIZADO"), "the order's confirmation");
        Map<String, String> pedido = portalRow("SELECT * FROM shop_pedidos WHERE userid=? ORDER BY id DESC", userid);
        assertEquals("36.00", pedido.get("valor"));
        assertEquals("CARTÃO NA ENTREGA", pedido.get("formapagto"));
        assertEquals("Telentrega", pedido.get("entregametodo"));
        assertEquals("NÃO PRECISA CPF/CNPJ NA NOTA", pedido.get("docnotafiscal"));
    }
}
