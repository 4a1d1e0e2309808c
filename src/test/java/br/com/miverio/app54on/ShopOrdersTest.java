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

    String shown() {
        return String.join("\n", texts(current()));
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
        assertTrue(shown(), shown().contains("Pedido 7001"));
        assertTrue(shown(), shown().contains("Cantina Bella Itália Delivery"));
    }
}
