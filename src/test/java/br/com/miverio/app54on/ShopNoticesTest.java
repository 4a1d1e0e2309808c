package br.com.miverio.app54on;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** C12: the shop's notice (an order that cannot be repeated) leads back to the feed; the help screen. */
public class ShopNoticesTest extends ShopBase {

    @Test
    public void orderThatCannotBeRepeatedEndsOnANoticeThatLeadsToTheFeed() throws Exception {
        repetir("Pedido 7002");   // sent from the basket: the portal keeps no cart lines of it
        runUntil(() -> current() instanceof EcomAvisoPlus && shown().contains("Não foi possível recuperar ítens do seu pedido."), "the notice");
        // No pedido row may be left in the app's db when the order's items cannot be recovered.
        assertNull(appRow("MiveRio", "SELECT * FROM pedido"));
        click(R.id.button);
        runUntil(() -> current() instanceof EcomMarketFeed && shown().contains("Queijo colonial"), "the feed");

        // nothing in the app starts the shop's help screen
        show(new Intent(app(), EcomAjuda.class).setAction(Intent.ACTION_MAIN));
        // The help screen is recognised by its version text; the R.string.custos text must also
        // appear on it.
        runUntil(() -> shown().contains("Versão APP:830"), "the help screen");
        assertTrue(shown(), shown().contains(app().getString(R.string.custos)));
    }
}
