package br.com.miverio.app54on;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** C12: the shop's notice (after an order that cannot be sent) leads back to the feed; the help screen. */
public class ShopNoticesTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    @Test
    public void orderWithoutBuyerEndsOnANoticeThatLeadsToTheFeed() throws Exception {
        startApp(Home.class);
        // no buyer logged in on this device (pedido_usuario.ecomuserid 0): EcomPedidoEnviar refuses to send
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        show(new Intent(app(), EcomPedidoEnviar.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 301).putExtra("userid", userid)
                .putExtra("pedido", "").putExtra("dicaentrega", "").putExtra("demo", "False"));
        runUntil(() -> current() instanceof EcomAvisoPlus && shown().contains("Houve um erro no seu cadastro"), "the notice");
        assertNull(portalRow("SELECT id FROM shop_pedidos WHERE userid=?", userid));
        current().findViewById(R.id.button).performClick();
        runUntil(() -> current() instanceof EcomMarketFeed && shown().contains("Queijo colonial"), "the feed");

        show(new Intent(app(), EcomAjuda.class).setAction(Intent.ACTION_MAIN));
        runUntil(() -> shown().contains("Versão APP:830"), "the help screen");
        assertTrue(shown(), shown().contains(app().getString(R.string.custos)));
    }
}
