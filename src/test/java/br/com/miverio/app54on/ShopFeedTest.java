package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** C1: the marketplace feed (featured products, a search, stores) and a product opened from it. */
public class ShopFeedTest extends AppTestBase {

    /** The screen's texts and the feed's rows (a user scrolls to them). */
    String shown() {
        StringBuilder s = new StringBuilder(String.join("\n", texts(current())));
        ListView list = current().findViewById(R.id.listfeed);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            s.append('\n').append(list.getAdapter().getItem(i));
        }
        return s.toString();
    }

    void until(String text) {
        runUntil(() -> shown().contains(text), "\"" + text + "\" on " + current().getClass().getSimpleName());
    }

    @Test
    public void featuredProductsSearchStoresAndAProduct() throws Exception {
        startApp(Home.class);
        // Home's shop button
        show(new Intent(app(), EcomMarketFeed.class).setAction(Intent.ACTION_MAIN).putExtra("classe", "Standard")
                .putExtra("start", "PROD_DSTKS").putExtra("filtro", ""));
        until("Queijo colonial");
        assertTrue(shown(), shown().contains("Salame italiano"));
        assertTrue(shown(), shown().contains("De 29.90"));          // a promotion
        assertFalse(shown(), shown().contains("Geleia de uva"));    // not featured

        current().findViewById(R.id.bt_lojas).performClick();
        until("Empório e mercearia");
        current().findViewById(R.id.bt_produtos).performClick();
        until("Queijo colonial");
        settle(3000);   // the list's next-page loads

        EditText busca = current().findViewById(R.id.busca);
        busca.setText("geleia");
        busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runUntil(() -> shown().contains("Geleia de uva") && !shown().contains("Queijo colonial"), "the search's rows");

        ListView list = current().findViewById(R.id.listfeed);
        shadowOf(list).performItemClick(0);
        runUntil(() -> current() instanceof EcomProduto && shown().contains("Código:GU-03"), "the product");
        assertEquals(4003, current().getIntent().getIntExtra("produtoid", 0));
    }
}
