package br.com.miverio.app54on;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;

/** C3: a product's option picked from its list, priced in and named in the basket. */
public class ShopOptionsTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    @Test
    public void chosenOptionIsPricedIntoTheBasket() throws Exception {
        startApp(Home.class);
        show(new Intent(app(), EcomProduto.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 0).putExtra("item", 0)
                .putExtra("produtoid", 4001).putExtra("origem", "ecommarketfeed"));
        runUntil(() -> shown().contains("Queijo colonial"), "the product");
        current().findViewById(R.id.buttonAdicionar).performClick();
        runUntil(() -> shown().contains("Selecione todas as opções"), "options asked for first");

        current().findViewById(R.id.buttonOpcao1).performClick();
        runUntil(() -> current() instanceof EcomBuyBoxProdutoOpcao1 && ((ListActivity) current()).getListAdapter() != null
                && ((ListActivity) current()).getListAdapter().getCount() > 3, "the options");
        ListAdapter a = ((ListActivity) current()).getListAdapter();
        int pos = -1;
        for (int i = 0; i < a.getCount(); i++) if (String.valueOf(a.getItem(i)).contains("Curado")) pos = i;
        assertTrue("Curado listed", pos > 1);
        shadowOf(((ListActivity) current()).getListView()).performItemClick(pos);

        // the options screen closes itself: the product page underneath comes back
        runUntil(() -> current().isFinishing(), "the options screen closing");
        screens.remove(screens.size() - 1).pause().stop().destroy();
        screens.get(screens.size() - 1).restart().start().resume();
        runUntil(() -> current() instanceof EcomProduto && shown().contains("Queijo colonial"), "back on the product");
        current().findViewById(R.id.buttonAdicionar).performClick();
        runUntil(() -> current() instanceof EcomBuyBox && shown().contains("Curado"), "the basket");
        assertTrue(shown(), shown().contains("36.90"));
    }
}
