package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import java.util.Map;

import org.junit.Test;

/** C10 and C6: an earlier order repeated from the buyer's orders: the older cart rebuilt from it, checked out and confirmed. */
public class ShopCartTest extends ShopBase {

    @Test
    public void repeatedOrderIsCheckedOutAndConfirmed() throws Exception {
        repetir("Pedido 7001");

        // the order's store is loaded (Ecom), then the older cart's page checks the rebuilt cart
        runUntil(() -> current() instanceof EcomPedidoCheck && shown().contains("Sub Total"), "the cart");
        assertTrue(screenClasses().contains(Ecom.class));
        String carrinho = shown();
        assertTrue(carrinho, carrinho.contains("1) Queijo colonial") && carrinho.contains("Curado") && carrinho.contains("2) Geleia de uva"));
        assertTrue(carrinho, carrinho.contains("R$ 50,90") || carrinho.contains("R$ 50.90"));
        click(R.id.buttonFPagto);
        until("Selecione a forma de entrega");   // no delivery chosen yet
        click(R.id.radio_telentrega);
        click(R.id.buttonFPagto);
        cartaoNaEntrega();
        // the summary reads back the payment, the store's fee and the buyer's address
        String resumo = shown();
        assertTrue(resumo, resumo.contains("PAGUE NA ENTREGA") && resumo.contains("CARTÃO NA ENTREGA"));
        assertTrue(resumo, resumo.matches("(?s).*Valor R\\$: 8[.,]00.*Total: R\\$ 58[.,]90.*"));
        assertTrue(resumo, resumo.contains("Avenida João Pessoa, 1000 ap 301"));
        ((CheckBox) current().findViewById(R.id.checkBox1)).setChecked(true);   // no document on the invoice
        click(R.id.button);

        runUntil(() -> current() instanceof EcomPedidoConfirmadoP && shown().contains("PEDIDO REALIZADO"), "the order's confirmation");
        Map<String, String> pedido = portalRow("SELECT * FROM shop_pedidos WHERE userid=? ORDER BY id DESC", userid());
        assertTrue(shown(), shown().contains("PEDIDO Nº: " + pedido.get("id")));
        assertEquals("58.90", pedido.get("valor"));
        assertTrue(pedido.get("resumo"), pedido.get("resumo").contains("1 x Queijo colonial (Curado) R$ 36.90<br>1 x Geleia de uva R$ 14.00"));
        assertEquals("CARTÃO NA ENTREGA|Telentrega|NÃO PRECISA CPF/CNPJ NA NOTA",
                pedido.get("formapagto") + "|" + pedido.get("entregametodo") + "|" + pedido.get("docnotafiscal"));
        assertNull("the cart is emptied once sent", appRow("MiveRio", "SELECT * FROM pedido"));
    }
}
