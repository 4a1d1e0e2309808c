/*
 * Robolectric tests that drive the store admin's catalog screens through helpers from ShopAdmBase,
 * then check the rows the screens wrote by querying with store(). Each test signs in, goes through
 * the dashboard's products tile to a list screen, taps rows by index, and polls with runUntil or
 * waitFor until a screen, dialog text or toast appears. Saves that finish later are awaited with
 * waitFor on a store query, not on the UI. produtos() and produto() are the shared path to the
 * product list and to one product's editor, which most product tests start from.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Shadows;

/** L8, L9, L15-L17: categories, manufacturers and their photos, products, options and sets, model tables. */
public class ShopAdmCatalogoTest extends ShopAdmBase {

    /** L8: a category is added (a name is required), saved and listed, and gets a photo. */
    @Test
    public void categoryAddedNamedAndPictured() throws Exception {
        signedIn();
        tap(R.id.a2, EcomAdmProdutosMenu.class);
        Activity c = tap(R.id.button1, EcomAdmCategorias.class);
        // rows(c) is polled until both names are present, so the taps below act on the loaded list
        // rather than on an empty one.
        runUntil(() -> rows(c).contains("Queijos") && rows(c).contains("Doces"), "the categories");
        // Index 3 must answer with a toast and open nothing; index 2 then opens a blank editor,
        // recognized by its "ID: " label.
        clickRow(c, 3);
        assertTrue(toast("Nenhuma Opção Selecionada."));
        clickRow(c, 2);
        runUntil(() -> current() instanceof EcomAdmCategoriaEditar && shows("ID: "), "the new category");
        Activity e = current();
        // Saving before a name is typed must raise the name-required dialog; BUTTON_NEUTRAL closes
        // it so the field can be filled.
        click(e, R.id.button);
        runUntil(() -> dialogShows("Informe o nome da categoria."), "the name required");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(e, R.id.nome, "Vinhos");
        // The editor's produtoid field holds the new category's id, read here to build the photo's
        // expected file name: an id of 7 gives "cat7_1.jpg".
        String id = ((EcomAdmCategoriaEditar) e).produtoid;
        click(e, R.id.buttonFotos);
        runUntil(() -> current() instanceof EcomAdmEnviarFotos, "the photo screen");
        Activity f = current();
        click(f, R.id.buttonGaleria);
        // Both the stored photo row and the "Foto enviada." toast are awaited, since either may
        // come first.
        pickPicture(f);
        waitFor(() -> store("SELECT arquivo FROM shopadm_fotos WHERE arquivo=?", "cat" + id + "_1.jpg") != null, "the photo stored");
        waitFor(() -> toast("Foto enviada."), "the notice");
        // back() returns to the category editor e, whose save then reopens the category list.
        back();
        click(e, R.id.button);
        runUntil(() -> current() instanceof EcomAdmCategorias && rows(current()).contains("Vinhos"), "the list with it");
        // A new category is stored as available, with disponivel holding the text "True".
        assertEquals("True", store("SELECT disponivel FROM shopadm_categorias WHERE id=?", id));
    }

    /** L9: a manufacturer is added; a bad e-mail is refused; it is saved and listed. */
    @Test
    public void manufacturerAddedWithItsEmail() {
        signedIn();
        tap(R.id.a2, EcomAdmProdutosMenu.class);
        Activity c = tap(R.id.buttonFabricantes, EcomAdmFabricantes.class);
        runUntil(() -> rows(c).contains("Laticínios Serra Alta"), "the manufacturers");
        // As with categories, index 2 opens a blank editor.
        clickRow(c, 2);
        runUntil(() -> current() instanceof EcomAdmFabricanteEditar && shows("ID: "), "the new manufacturer");
        Activity e = current();
        type(e, R.id.nome, "Vinícola Boa Vista");
        // "vendas@boavista" must be refused; the same address with a domain suffix passes, and the
        // stored email confirms the second value was kept.
        type(e, R.id.email, "vendas@boavista");
        click(e, R.id.button);
        runUntil(() -> dialogShows("E-mail inválido."), "the e-mail refused");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(e, R.id.email, "vendas@boavista.example");
        type(e, R.id.descricao, "Vinhos finos da serra.");
        click(e, R.id.button);
        runUntil(() -> current() instanceof EcomAdmFabricantes && rows(current()).contains("Vinícola Boa Vista"), "the list with it");
        assertEquals("vendas@boavista.example", store("SELECT email FROM shopadm_fabricantes WHERE nome='Vinícola Boa Vista'"));
    }

    /** L9: a manufacturer's order changed and changed back keeps the first order when saved. */
    @Test
    public void manufacturerOrderChosenBackIsSaved() {
        signedIn();
        tap(R.id.a2, EcomAdmProdutosMenu.class);
        Activity c = tap(R.id.buttonFabricantes, EcomAdmFabricantes.class);
        runUntil(() -> rows(c).contains("Frigorífico Vale Verde"), "the manufacturers");
        // The row is found by its name, so the test holds whatever the list's order.
        clickRow(c, rows(c).indexOf("Frigorífico Vale Verde"));
        runUntil(() -> current() instanceof EcomAdmFabricanteEditar && current().findViewById(R.id.button).isShown(), "the manufacturer");
        Activity e = current();
        android.widget.Spinner sp = e.findViewById(R.id.spinner_ordem);
        // The spinner's first item "2" is the saved order; choosing index 1 and then 0, with
        // idle() after each so selection callbacks run, must still save 2 for id 952.
        assertEquals("2", sp.getItemAtPosition(0));
        sp.setSelection(1);
        idle();
        sp.setSelection(0);
        idle();
        click(e, R.id.button);
        runUntil(() -> current() instanceof EcomAdmFabricantes, "saved");
        assertEquals("2", store("SELECT ordem FROM shopadm_fabricantes WHERE id=952"));
    }

    /** L15: when the products can't be fetched (the server fails), the user is told, not asked for a first product. */
    @Test
    public void failedProductsLoadIsTold() throws Exception {
        signedIn();
        tap(R.id.a2, EcomAdmProdutosMenu.class);
        // The product list must then show its error dialog instead of a prompt for a first
        // product.
        portalExec("DROP TABLE shopadm_produtos");   // the server answers 500
        tap(R.id.button2, EcomAdmProdutos.class);
        runUntil(() -> dialogShows("Houve um erro ao buscar os produtos."), "the failure told");
    }

    /** L15: a product is edited (the name is required), saved with its new price, and previewed as a buyer sees it. */
    @Test
    public void productEditedAndPreviewed() {
        Activity p = produtos();
        // The product sits directly under its category heading, so the list is grouped by
        // category.
        assertTrue(rows(p).indexOf("Embutidos") + 1 == rows(p).indexOf("Salame italiano"));
        Activity e = produto(p, "Salame italiano");
        // An emptied name must trigger the required-fields dialog before anything is saved.
        type(e, R.id.nome, "");
        click(e, R.id.button);
        assertTrue(dialogShows("são obrigatórios"));
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(e, R.id.nome, "Salame italiano fatiado");
        // The comma-decimal "26,00" must be stored as "26.00".
        type(e, R.id.preco, "26,00");
        click(e, R.id.button);
        // Either wording of the success dialog is accepted.
        waitFor(() -> dialogShows("Gravado com Sucesso") || dialogShows("gravado"), "saved");
        assertEquals("26.00", store("SELECT preco FROM shop_produtos WHERE id=4002"));
        assertEquals("Salame italiano fatiado", store("SELECT nome FROM shop_produtos WHERE id=4002"));
        // The positive button opens the preview; Robolectric's shadow captures the started intent
        // without running it, and it must name EcomProduto with origem "preview", product 4002 and
        // store 301.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null, "the preview");
        Intent preview = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(EcomProduto.class.getName(), preview.getComponent().getClassName());
        assertEquals("preview", preview.getStringExtra("origem"));
        assertEquals(4002, preview.getIntExtra("produtoid", 0));
        assertEquals(301, preview.getIntExtra("lojaid", 0));
    }

    /** L15: a product's characteristics and package; a package out of the Correios limits is flagged. */
    @Test
    public void characteristicsAndPackage() {
        produto(produtos(), "Geleia de uva");
        Activity c = tap(R.id.button3, EcomAdmProdutoCaracterEditar.class);
        runUntil(() -> shows("Peso: 300 g"), "the characteristics");
        // The newline must be stored as "<br>", giving "Peso: 300 g<br>Sem conservantes".
        type(c, R.id.caracter, "Peso: 300 g\nSem conservantes");
        click(c, R.id.button);
        waitFor(() -> "Peso: 300 g<br>Sem conservantes".equals(store("SELECT caracteristicas FROM shop_produtos WHERE id=4003")), "saved");

        runUntil(() -> current() instanceof EcomAdmProdutoEditar, "the product again");
        Activity m = tap(R.id.buttonEmbalagem, EcomAdmProdutoEmbalagemEditar.class);
        // The package screen counts as loaded once the height field shows the saved "10".
        runUntil(() -> "10".equals(((android.widget.TextView) m.findViewById(R.id.altura)).getText().toString()), "the package");
        type(m, R.id.altura, "150");
        // Height 150 with weight 0.4 is outside the Correios limits, so saving asks "Deixar assim
        // ?", and the height is already stored as 150 when the question shows.
        type(m, R.id.peso, "0.4");
        click(m, R.id.button);
        runUntil(() -> dialogShows("Deixar assim ?"), "the limits warning");
        assertEquals("150", store("SELECT at FROM shopadm_produtos WHERE id=4003"));
    }

    /** L15: the price typed digit by digit, as on a keyboard, after clearing the field. */
    @Test
    public void priceTypedDigitByDigit() {
        Activity e = produto(produtos(), "Salame italiano");
        android.widget.EditText preco = e.findViewById(R.id.preco);
        type(e, R.id.preco, "");
        // Each append is a separate text change, as keystrokes are; the digits 2650 must end
        // stored as 26.50, so they are read with the last two as cents.
        for (char d : "2650".toCharArray()) preco.append(String.valueOf(d));
        click(e, R.id.button);
        waitFor(() -> dialogShows("Gravado com Sucesso") || dialogShows("gravado"), "saved");
        assertEquals("26.50", store("SELECT preco FROM shop_produtos WHERE id=4002"));
    }

    /** L16: a slot saved with its number of choices left empty is refused with a message. */
    @Test
    public void slotWithoutNumberOfChoicesRefused() {
        produto(produtos(), "Queijo colonial");
        Activity s = tap(R.id.button_opcao2, EcomAdmProdutoConfigOpcaoEditar.class);
        // The sets spinner holds more than two entries only once it has loaded, so typing waits
        // for it.
        runUntil(() -> ((android.widget.Spinner) s.findViewById(R.id.setdeopcoes)).getCount() > 2, "the sets");
        // Emptying the number of choices must block the save with its own message.
        type(s, R.id.numopcoes, "");
        click(s, R.id.button);
        assertTrue(dialogShows("Informe o número de escolhas."));
    }

    /** L16: an item is added to a product's option set (the buyer's options follow); a slot is linked to a set. */
    @Test
    public void optionItemsAndSlots() {
        produto(produtos(), "Queijo colonial");
        Activity o = tap(R.id.button_opcao1, EcomAdmProdutosOpcoes.class);
        runUntil(() -> rows(o).contains("Curado") && listed(o, 5), "the set's items");
        // Index 1 opens a blank item editor for the product's option set.
        clickRow(o, 1);
        runUntil(() -> current() instanceof EcomAdmProdutoOpcoesEditar && shows("ID: "), "the new item");
        Activity e = current();
        type(e, R.id.nome, "Extra curado");
        // The value "6,00" must be stored as "6.00" on an option with custom='1' for product 4001.
        type(e, R.id.valor_1, "6,00");
        click(e, R.id.button);
        runUntil(() -> current() instanceof EcomAdmProdutosOpcoes && rows(current()).contains("Extra curado"), "the list with it");
        assertEquals("6.00", store("SELECT valor FROM shop_opcoes WHERE produtoid=4001 AND custom='1' AND opcao='Extra curado'"));

        // back() returns to the product editor so its second option button can be tapped.
        back();
        Activity s = tap(R.id.button_opcao2, EcomAdmProdutoConfigOpcaoEditar.class);
        runUntil(() -> ((android.widget.Spinner) s.findViewById(R.id.setdeopcoes)).getCount() > 2, "the sets");
        // Saving with no set chosen must ask for one ("Selecione").
        click(s, R.id.button);
        assertTrue(dialogShows("Selecione"));
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        android.widget.Spinner sp = s.findViewById(R.id.setdeopcoes);
        // The set is chosen by its label, not a fixed index; idle() then lets the selection
        // callbacks run before the checkbox and save.
        for (int i = 0; i < sp.getCount(); i++) if ("Embalagem".equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        idle();
        click(s, R.id.checkbox1);
        click(s, R.id.button);
        // the stand-in writes the slot's title before its options: wait for the last write
        waitFor(() -> "Presente".equals(store("SELECT opcao FROM shop_opcoes WHERE produtoid=4001 AND custom='2'")), "the slot linked");
        // Once the last write is seen, the product's titulo2 carries the linked set's name.
        assertEquals("Embalagem", store("SELECT titulo2 FROM shop_produtos WHERE id=4001"));
    }

    /** L17: a model table is imported as available products, then the import is deleted. */
    @Test
    public void modelTableImportedAndDeleted() {
        // Index 1 of the product list opens a menu dialog offering model-table import and
        // deletion.
        clickRow(produtos(), 1);
        runUntil(() -> dialogShows("Importar Tabelas"), "the model tables menu");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof EcomAdmTabelasModelo, "the model tables");
        EcomAdmTabelasModelo t = (EcomAdmTabelasModelo) current();
        runUntil(() -> shows("Padaria básica") && shows("Mercearia"), "the model tables");
        runUntil(() -> listed(t, 2), "the rows");
        // The first table is picked, marked available (positive), the import confirmed, and
        // "Operação Concluída." awaited before counting.
        clickRow(t, 0);
        runUntil(() -> dialogShows("Não Disponível"), "available or not");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> dialogShows("SIM"), "the confirmation");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogShows("Operação Concluída."), "the import");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        // Three products from the import must exist for store 301, each flagged available.
        assertEquals("3", store("SELECT count(*) FROM shopadm_produtos a JOIN shop_produtos p ON p.id=a.id WHERE p.lojaid=301 AND a.importacao>0 AND a.disponivel='True'"));

        // Leaving the model tables returns to the product list, where the imported products must
        // now appear.
        t.onBackPressed();
        runUntil(() -> current() instanceof EcomAdmProdutos && rows(current()).contains("Pão de milho"), "the imported products");
        clickRow(current(), 1);
        runUntil(() -> dialogShows("Apagar importações"), "the model tables menu");
        // The neutral button picks "Apagar importações" from the same menu.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        runUntil(() -> dialogShows("Tabelas para Deletar") && dialogShows("Padaria básica"), "the imports");
        dialogItem(0);
        runUntil(() -> dialogShows("SIM"), "the confirmation");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The import's record must be gone before the imported product's absence is checked.
        waitFor(() -> "0".equals(store("SELECT count(*) FROM shopadm_importacoes WHERE lojaid=301")), "the import deleted");
        assertEquals("0", store("SELECT count(*) FROM shop_produtos WHERE lojaid=301 AND nome='Pão de milho'"));
    }

    /** The dashboard's products tile: the products by category. */
    Activity produtos() {
        signedIn();
        tap(R.id.a2, EcomAdmProdutosMenu.class);
        Activity p = tap(R.id.button2, EcomAdmProdutos.class);
        // Both a product and its category heading must be listed before the list is handed back.
        runUntil(() -> rows(p).contains("Salame italiano") && rows(p).contains("Embutidos"), "the products by category");
        return p;
    }

    /** A product's row tapped: its editor, loaded. */
    Activity produto(Activity lista, String nome) {
        clickRow(lista, rows(lista).indexOf(nome));
        // The editor counts as loaded only when its name field shows the tapped name, so nothing
        // is typed before the load fills the fields.
        runUntil(() -> current() instanceof EcomAdmProdutoEditar && nome.equals(text(R.id.nome)), "the product");
        return current();
    }

    /**
     * Reads from whichever screen is current, not from a given activity.
     */
    String text(int id) {
        return ((android.widget.TextView) current().findViewById(id)).getText().toString();
    }
}
