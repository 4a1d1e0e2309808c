package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.widget.ListAdapter;

import java.util.Arrays;

import org.junit.Test;

/** C3: a product of the store (from Home's post, its "Loja"): its option picked from its list, priced in and named in the basket. */
public class ShopOptionsTest extends ShopBase {

    @Test
    public void chosenOptionIsPricedIntoTheBasket() throws Exception {
        loja();
        linha("Queijo colonial");
        runUntil(() -> current() instanceof EcomProduto && shown().contains("Código:QC-01"), "the product");
        assertEquals(Arrays.asList("leg_opcoes", "buttonOpcao1"), opcoes());   // its one set: one button
        current().findViewById(R.id.buttonAdicionar).performClick();
        // Adding before an option is picked must be refused with a request to select all options.
        runUntil(() -> shown().contains("Selecione todas as opções"), "options asked for first");

        current().findViewById(R.id.buttonOpcao1).performClick();
        runUntil(() -> current() instanceof EcomBuyBoxProdutoOpcao1 && ((ListActivity) current()).getListAdapter() != null
                && ((ListActivity) current()).getListAdapter().getCount() > 3, "the options");
        ListAdapter a = ((ListActivity) current()).getListAdapter();
        int pos = -1;
        for (int i = 0; i < a.getCount(); i++) if (String.valueOf(a.getItem(i)).contains("Curado")) pos = i;
        // Entries are matched by a substring of their text; pos > 1 requires Curado to lie past
        // the first two rows.
        assertTrue("Curado listed", pos > 1);
        shadowOf(((ListActivity) current()).getListView()).performItemClick(pos);

        // the options screen closes itself: the product page underneath comes back
        fechou();
        runUntil(() -> current() instanceof EcomProduto && shown().contains("Queijo colonial"), "back on the product");
        current().findViewById(R.id.buttonAdicionar).performClick();
        runUntil(() -> current() instanceof EcomBuyBox && shown().contains("Curado"), "the basket");
        // The basket names the chosen option and shows the price with the option included.
        assertTrue(shown(), shown().contains("36.90"));
    }
}
