package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** C2: a product's details ("leia mais"), a question to its seller, and its store's data. */
public class ShopProductTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    @Test
    public void detailsQuestionToTheSellerAndStoreInfo() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", appRow("Usuario", "SELECT free1 FROM login").get("free1"));
        show(new Intent(app(), EcomProduto.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 0).putExtra("item", 0)
                .putExtra("produtoid", 4001).putExtra("origem", "ecommarketfeed"));
        runUntil(() -> shown().contains("Código:QC-01") && shown().contains("Leia mais"), "the product");
        current().findViewById(R.id.buttonleiamais).performClick();
        runUntil(() -> current() instanceof EcomProdutoCheckDetails && shown().contains("Validade: 60 dias"), "the details");

        // the product page's "ask the seller" (a buyer is logged in)
        show(new Intent(app(), EcomProdutoPerguntar.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 301)
                .putExtra("ecomuserid", "501").putExtra("produtoid", 4001).putExtra("produtonome", "Queijo colonial"));
        String antes = portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801").get("n");
        current().findViewById(R.id.btnEnviar).performClick();   // nothing typed: nothing sent
        ((TextView) current().findViewById(R.id.comentario)).setText("Vem embalado a vácuo?");
        current().findViewById(R.id.btnEnviar).performClick();
        runUntil(() -> shown().contains("Mensagem Enviada"), "the question sent");
        assertEquals("1", portalRow("SELECT COUNT(*) AS n FROM shop_mensagens m JOIN shop_conversas c ON c.id=m.conversaid "
                + "WHERE c.ecomuserid=501 AND c.produtoid=4001 AND m.texto='Vem embalado a vácuo?'").get("n"));
        assertEquals(Integer.parseInt(antes) + 1, Integer.parseInt(portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801").get("n")));

        // the store's data (the feed's store button)
        show(new Intent(app(), EcomLojaInfo.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 301));
        runUntil(() -> shown().contains("(51) 3221-3001"), "the store's data");
        assertTrue(shown(), shown().contains("Empório Central"));
        assertTrue(shown(), shown().contains("Na entrega"));   // the payment groups, with their icons
        assertTrue(shown(), shown().contains("Online"));
    }
}
