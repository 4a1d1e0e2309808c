package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

/** C1: a store's feed, the cover's featured products, a search, the stores and one opened with its data. */
public class ShopFeedTest extends ShopBase {

    @Test
    public void coverSearchesAndOpensAnotherStoreWithItsData() throws Exception {
        loja();
        assertTrue(shown(), shown().contains("Geleia de uva") && shown().contains("Empório Central"));
        todasAsLojas();
        assertTrue(shown(), shown().contains("Queijo colonial") && shown().contains("De 29.90"));   // featured, one on promotion
        assertFalse(shown(), shown().contains("Geleia de uva"));                                    // not featured

        EditText busca = current().findViewById(R.id.busca);
        busca.setText("geleia");
        carrega(() -> busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        lista("Geleia de uva");
        assertFalse(shown(), shown().contains("Queijo colonial"));
        carrega(() -> click(R.id.bt_limpabusca));
        lista("Salame italiano");

        carrega(() -> click(R.id.bt_lojas));
        lista("Casa do Mate");
        EcomMarketFeed capa = (EcomMarketFeed) current();
        linha("Casa do Mate");
        runUntil(() -> current() != capa && current() instanceof EcomMarketFeed, "the store");
        lista("Erva-mate nativa");
        assertFalse(shown(), shown().contains("Queijo colonial"));
        assertEquals("Casa do Mate", ((android.widget.Button) current().findViewById(R.id.lojatitulo)).getText().toString());

        click(R.id.buttonlojainfo);
        runUntil(() -> current() instanceof EcomLojaInfo && shown().contains("(51) 3221-3003"), "the store's data");
        assertTrue(shown(), shown().contains("Rua da Praia, 500") && shown().contains("Online"));
    }

    /** C1: a search from the cover: until its answer comes, the list's rows stay what the list was told of. */
    @Test
    public void feedListChangesOnlyWithTheAnswer() throws Exception {
        capa();
        ListView l = current().findViewById(R.id.listfeed);
        EditText busca = current().findViewById(R.id.busca);
        busca.setText("geleia");
        carrega(() -> busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH));   // its answer read, not yet shown
        assertEquals(l.getCount(), l.getAdapter().getCount());
        lista("Geleia de uva");
    }

    /** C1: a store left for the cover ("Ver todas as lojas"): until the cover's answer comes, the list's rows stay what the list was told of (find 57). */
    @Test
    public void leftStoreListChangesOnlyWithTheAnswer() throws Exception {
        loja();
        ListView l = current().findViewById(R.id.listfeed);
        click(R.id.bt_estaloja);
        assertEquals(l.getCount(), l.getAdapter().getCount());
        lista("Salame italiano");
    }

    /** C1: after a search, the box emptied by hand and "Produtos" pressed: the cover's featured products again (find 44). */
    @Test
    public void productsAfterASearchWithTheBoxEmptiedShowTheFeatured() throws Exception {
        capa();
        EditText busca = current().findViewById(R.id.busca);
        busca.setText("geleia");
        carrega(() -> busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        lista("Geleia de uva");
        busca.setText("");
        carrega(() -> click(R.id.bt_produtos));
        lista("Queijo colonial");
        assertFalse(shown(), shown().contains("Geleia de uva"));
    }

    /** C1: a search for a name holding "&" finds that product, sent whole (find 48). */
    @Test
    public void aSearchWithAnAmpersandIsSentWhole() throws Exception {
        portalExec("INSERT INTO shop_produtos (id, lojaid, nome, codigo, descricao, caracteristicas, preco, precopromo, img, estoque, destaque)"
                + " VALUES (4004, 301, 'Queijo & goiabada', 'QG-04', 'Queijo com goiabada.', '', '18.00', '', 'p4003.jpg', 10, '0')");
        capa();
        EditText busca = current().findViewById(R.id.busca);
        busca.setText("queijo & goiabada");
        carrega(() -> busca.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        lista("Queijo & goiabada");
        assertFalse(shown(), shown().contains("Queijo colonial"));
    }

    /** EcomX (nothing starts it), opened as a screen: it loads without failing. */
    @Test
    public void ecomXOpens() throws Exception {
        startApp(Home.class);
        EcomX x = (EcomX) show(new Intent(app(), EcomX.class).setAction(Intent.ACTION_MAIN));
        runUntil(() -> "EcomCapaX".contentEquals(x.getTitle()), "EcomX loaded");
    }
}
