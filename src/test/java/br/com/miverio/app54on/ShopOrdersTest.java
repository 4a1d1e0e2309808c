package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

/** C10: the buyer's orders from the cover ("Pedidos"), one opened, its status timeline. */
public class ShopOrdersTest extends ShopBase {

    @Test
    public void ordersListedAndOneShowsItsStatus() throws Exception {
        capa();
        click(R.id.buttonmp);   // no buyer yet: "Pedidos" leads to the buyer's login
        runUntil(() -> current() instanceof EcomCadVerifica, "the buyer's login");
        voltar();
        comprador();
        click(R.id.buttonmp);
        runUntil(() -> current() instanceof EcomMeusPedidos && posicao("Pedido 7001") >= 0, "the buyer's orders");
        assertTrue(posicao("Cantina Bella Itália Delivery") >= 0 && posicao("Pedido 7004") >= 0);
        assertEquals(posicao("Pedido 7001"), posicao("AVALIAR COMPRA"));   // only 7001 was delivered and is not rated yet

        linha("Pedido 7002");
        assertTrue(shown(), shown().contains("Pedido número: 7002") && shown().contains("Massas e pizzas"));
        dialogo("STATUS");
        runUntil(() -> current() instanceof EcomBuyBoxPedidoConfirmado && shown().contains("PEDIDO APROVADO"), "the order's status");
        assertTrue(shown(), shown().contains("PEDIDO Nº: 7002") && shown().contains("Pizza grande (Calabresa)"));
        assertEquals("7002", current().getIntent().getStringExtra("pedidoid"));
    }

    /** C10: an order of ten products repeated: all ten back in the basket. */
    @Test
    public void anOrderOfTenProductsIsRepeated() throws Exception {
        StringBuilder ped = new StringBuilder(), itens = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            ped.append("-001;301;").append(i).append(";Produto ").append(i).append(";;").append(4100 + i).append(";;0;1;P").append(i).append("; !");
            itens.append("-001;301;").append(i).append(";0;Produto ").append(i).append(";").append(4100 + i).append(";;10.00;P").append(i).append(";; !");
        }
        portalExec("UPDATE shop_pedidos SET txtpedido=?, txtpedidoitem=? WHERE id=7001", ped.toString(), itens.toString());
        repetir("Pedido 7001");
        runUntil(() -> current() instanceof Ecom || current() instanceof EcomPedidoCheck, "the store with the repeated order");
        assertEquals("10", appRow("MiveRio", "SELECT COUNT(*) AS n FROM pedido").get("n"));
        assertEquals("10", appRow("MiveRio", "SELECT COUNT(*) AS n FROM pedido_item").get("n"));
    }

    /** C10: many orders, scrolled to the end: the next page reaches the list only with its answer. */
    @Test
    public void aFurtherPageReachesTheListWithItsAnswer() throws Exception {
        for (int i = 1; i <= 30; i++) {
            portalExec("INSERT INTO shop_pedidos (id, userid, ecomuserid, lojaid, valor, pedido_em) SELECT ?, userid, ecomuserid, lojaid, valor, pedido_em FROM shop_pedidos WHERE id=7001", 7100 + i);
        }
        capa();
        comprador();
        click(R.id.buttonmp);
        runUntil(() -> current() instanceof EcomMeusPedidos && posicao("Pedido 7130") >= 0, "the buyer's orders");
        settle(1000);
        ListView l = current().findViewById(R.id.listfeed);
        int antes = l.getCount();
        carrega(() -> {   // the user scrolls to the end: the next page is asked for, its answer read, not yet shown
            l.setSelection(antes - 1);
            l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
            l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
        });
        assertEquals(l.getCount(), l.getAdapter().getCount());
        runUntil(() -> l.getCount() > antes, "the next page");
    }

    /** C10, C6: the restaurant's order placed and its confirmation left by back; the store then accepts it: the closed screen neither asks again nor marks it seen. */
    @Test
    public void aConfirmationLeftAsksNoMore() throws Exception {
        portalExec("UPDATE shop_pedidos SET txtpedido=?, txtpedidoitem=? WHERE id=7002",
                "-001;302;1;Lasanha à bolonhesa;;4102;;0;1;LA 01; !", "-001;302;1;0;Lasanha à bolonhesa;4102;;48.00;LA 01;; !");
        repetir("Pedido 7002");
        runUntil(() -> current() instanceof EcomPedidoCheck && shown().contains("Sub Total"), "the cart");
        click(R.id.buttonFPagto);
        cartaoNaEntrega();
        ((CheckBox) current().findViewById(R.id.checkBox1)).setChecked(true);
        click(R.id.button);
        runUntil(() -> current() instanceof EcomPedidoConfirmadoD && shown().contains("PEDIDO Nº"), "the order's confirmation");
        String id = current().getIntent().getStringExtra("pedidoid");
        current().onBackPressed();
        runUntil(() -> current() instanceof EcomMarketFeed, "the stores");
        portalExec("UPDATE shop_pedidos SET sit_obs='aceito', aceito_em='2026-12-17 10:00' WHERE id=?", id);
        settle(6000);
        assertEquals("False", portalRow("SELECT visto FROM shop_pedidos WHERE id=?", id).get("visto"));
    }
}
