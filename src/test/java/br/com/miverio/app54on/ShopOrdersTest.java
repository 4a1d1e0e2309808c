package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import org.junit.Test;

/** C6 and C10: the local cart sent as an order, its confirmation, and the buyer's orders. */
public class ShopOrdersTest extends AppTestBase {

    /** The screen's texts and its list's rows (a user scrolls to them). */
    String shown() {
        StringBuilder s = new StringBuilder(String.join("\n", texts(current())));
        android.widget.ListView list = current().findViewById(R.id.listfeed);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            s.append('\n').append(list.getAdapter().getItem(i));
        }
        return s.toString();
    }

    @Test
    public void sentCartShowsItsConfirmationThenTheOrdersList() throws Exception {
        startApp(Home.class);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);

        // what the cart screens leave behind (EcomPedidoCheck, EcomFormaPagto(Cash), EcomPedidoIdUser)
        SQLiteDatabase d = app().openOrCreateDatabase("MiveRio", Context.MODE_PRIVATE, null);
        d.execSQL("DELETE FROM pedido");
        d.execSQL("INSERT INTO pedido (status, lojaid, item, produtoid, codigo, nome, descricao, complemento, valor, quantidade, obs) "
                + "VALUES ('fechado', 301, 1, 4003, 'GU 03', 'Geleia de uva', '', '', 14.0, 2, '')");
        d.execSQL("UPDATE pedido_usuario SET ecomuserid='501', ecomuserendid='601', formapagto='DINHEIRO', valorentrega='8.00', "
                + "ped_valor='28.00', parcelas='1', troco='TROCO P/ 50', formaentrega='Telentrega', prazoentrega='60', sms='', docnotafiscal=''");
        d.close();

        // EcomPedidoIdUser's "Fazer pedido"
        show(new Intent(app(), EcomPedidoEnviar.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 301).putExtra("userid", userid)
                .putExtra("pedido", "").putExtra("dicaentrega", "").putExtra("demo", "False"));
        runUntil(() -> current() instanceof EcomPedidoConfirmadoP && shown().contains("PEDIDO REALIZADO"), "the order's confirmation");
        assertTrue(screenClasses().contains(EcomPedidoConfirmar.class));
        Map<String, String> pedido = portalRow("SELECT * FROM shop_pedidos WHERE userid=? ORDER BY id DESC", userid);
        assertTrue(pedido.get("resumo"), pedido.get("resumo").contains("2 x Geleia de uva"));
        assertEquals("36.00", pedido.get("valor"));
        assertTrue(shown(), shown().contains("PEDIDO Nº: " + pedido.get("id")));
        assertNull("the cart is emptied once sent", appRow("MiveRio", "SELECT * FROM pedido"));

        // My orders (EcomMarketFeed's orders button): the new order and the earlier ones of this buyer
        show(new Intent(app(), EcomMeusPedidos.class).setAction(Intent.ACTION_MAIN).putExtra("classe", "Standard").putExtra("start", "PROD_DSTKS"));
        runUntil(() -> shown().contains("Pedido " + pedido.get("id")), "the orders list");
        assertTrue(shown(), shown().contains("Cantina Bella Itália Delivery"));   // the buyer's earlier order (7002)
    }

    /** C10: an earlier order repeated: the local cart is rebuilt from it and its store opened to check it out. */
    @Test
    public void repeatedOrderRebuildsTheCartAndOpensItsStore() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", appRow("Usuario", "SELECT free1 FROM login").get("free1"));
        // EcomMeusPedidos: "Repetir o pedido 7001?" SIM (it empties the cart first)
        show(new Intent(app(), EcomPedidoRepetir.class).setAction(Intent.ACTION_MAIN).putExtra("pedidoid", "7001"));
        runUntil(() -> screenClasses().contains(EcomCadVerifica.class), "the store loaded, then the buyer checked");
        assertTrue(screenClasses().contains(Ecom.class));
        assertEquals("Queijo colonial", appRow("MiveRio", "SELECT nome FROM pedido WHERE item=1").get("nome"));
        assertEquals("Geleia de uva", appRow("MiveRio", "SELECT nome FROM pedido WHERE item=2").get("nome"));
        assertEquals("Curado", appRow("MiveRio", "SELECT descricao FROM pedido_item WHERE item=1").get("descricao"));
        assertEquals("Empório Central", appRow("MiveRio", "SELECT lojanome FROM temporaria").get("lojanome"));
    }
}
