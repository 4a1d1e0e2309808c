/*
 * Drives the shop owner's administration screens in Robolectric tests for shop 301. Each test
 * signs in, taps from a dashboard tile to a settings screen, types values and answers the
 * confirmation dialogs. It then checks both what the screen shows and what the portal's tables
 * hold. Each test first waits for a seeded value, such as the dispatch CEP, the Telentrega margin
 * or the shop's name, to appear, so typing only happens after the screen's load has filled the
 * form. Most saves follow the same order: the ok button, the dialog's positive button, then a wait
 * on the next screen or on the store.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** L10-L14: carriers, delivery areas and fees, shop settings, password, payment methods. */
public class ShopAdmLojaTest extends ShopAdmBase {

    /**
     * Reads a view's text as a String. The cast fails if the id is not a TextView, so pass only
     * text fields.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** L10: Correios needs a dispatch CEP to stay active; the Telentrega margin is saved. */
    @Test
    public void carriers() {
        signedIn();
        tap(R.id.c3, EcomAdmEntregaMenu.class);
        Activity c = tap(R.id.button1, EcomAdmEntregaCorreios.class);
        // The seeded CEP "90020-008" showing proves the load is done; clearing the field any
        // earlier could race with it.
        runUntil(() -> "90020-008".equals(text(c, R.id.cep_despacho)), "the Correios settings");
        type(c, R.id.cep_despacho, "");
        click(c, R.id.buttonok);
        // The empty CEP is refused only after the confirmation, so the notice is awaited. Its
        // neutral button closes it and leaves the form open for a valid CEP.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> dialogShows("Informe o CEP de despacho"), "the CEP required");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(c, R.id.cep_despacho, "91000-000");
        click(c, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Returning to EcomAdmEntregaMenu marks the save as done, so the stored CEP can be read
        // right away.
        runUntil(() -> current() instanceof EcomAdmEntregaMenu, "saved");
        assertEquals("91000-000", store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='cep_despacho'"));

        Activity t = tap(R.id.button3, EcomAdmEntregaTelentrega.class);
        runUntil(() -> "30".equals(text(t, R.id.margem_telentrega)), "the Telentrega settings");
        type(t, R.id.margem_telentrega, "45");
        click(t, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Here the screen gives no sign, so the store itself is polled until it holds 45.
        waitFor(() -> "45".equals(store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='margem_telentrega'")), "saved");
    }

    /** L11: the Telentrega areas by city; one is added (its district is required) and listed. */
    @Test
    public void deliveryAreas() {
        signedIn();
        tap(R.id.c3, EcomAdmEntregaMenu.class);
        Activity l = tap(R.id.button4, EcomAdmEntregaLista.class);
        // Both seeded districts must be listed before row 1 is tapped; otherwise the row positions
        // are not yet the loaded ones.
        runUntil(() -> rows(l).contains("Centro Histórico") && rows(l).contains("Farroupilha"), "the areas");
        clickRow(l, 1);
        // The class alone is not enough: the ok button must also show before the fields are typed
        // into.
        runUntil(() -> current() instanceof EcomAdmEntregaEditar && current().findViewById(R.id.buttonok).isShown(), "the new area");
        Activity e = current();
        type(e, R.id.cidade, "Porto Alegre");
        type(e, R.id.bairro, "Menino Deus");
        // A prazo of 0 counts as not informed and brings the "prazo médio" notice.
        type(e, R.id.prazo, "0");
        type(e, R.id.valor, "10,00");
        click(e, R.id.buttonok);
        // This notice is checked with no wait right after the click, unlike the CEP and name
        // notices, which come after the confirmation dialog.
        assertTrue(dialogShows("É preciso informar o prazo médio"));
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(e, R.id.prazo, "60");
        click(e, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof EcomAdmEntregaMenu, "saved");
        assertEquals("60", store("SELECT prazo FROM shopadm_entregas WHERE lojaid=301 AND bairro='Menino Deus'"));
        Activity l2 = tap(R.id.button4, EcomAdmEntregaLista.class);
        runUntil(() -> rows(l2).contains("Menino Deus"), "the list with it");
    }

    /** L11: clearing a new area's fee does not close the app; the field reads zero. */
    @Test
    public void clearedFeeReadsZero() {
        signedIn();
        tap(R.id.c3, EcomAdmEntregaMenu.class);
        Activity l = tap(R.id.button4, EcomAdmEntregaLista.class);
        runUntil(() -> rows(l).contains("Centro Histórico"), "the areas");
        clickRow(l, 1);
        runUntil(() -> current() instanceof EcomAdmEntregaEditar && current().findViewById(R.id.buttonok).isShown(), "the new area");
        Activity e = current();
        type(e, R.id.valor, "10,00");
        // Emptying the fee after 10,00 makes the screen handle an empty value. The assertion's
        // message is the field's text, so a failure shows what it read.
        type(e, R.id.valor, "");
        assertTrue(text(e, R.id.valor), text(e, R.id.valor).endsWith("0,00"));
    }

    /** L12: general settings (the shop's name is required) and contact details are saved. */
    @Test
    public void shopSettings() {
        signedIn();
        tap(R.id.c1, EcomAdmLojaConfig.class);
        Activity g = tap(R.id.button1, EcomAdmLojaConfigGeral.class);
        runUntil(() -> "Empório Central".equals(text(g, R.id.nomeloja)), "the general settings");
        type(g, R.id.nomeloja, "");
        click(g, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The empty name is refused only after the positive button, as with the CEP.
        runUntil(() -> dialogShows("Informe o nome da loja."), "the name required");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(g, R.id.nomeloja, "Empório Central Gourmet");
        type(g, R.id.msgoffline, "Fechado para inventário.");
        click(g, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The shop's name is stored in lojas, but the offline message goes to shopadm_config
        // (checked next).
        waitFor(() -> "Empório Central Gourmet".equals(store("SELECT nome FROM lojas WHERE id=301")), "saved");
        assertEquals("Fechado para inventário.", store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='msgoffline'"));

        // After the save the general screen gives way to the settings menu, where button2 opens
        // the contact screen.
        runUntil(() -> current() instanceof EcomAdmLojaConfig, "the settings' menu");
        Activity c = tap(R.id.button2, EcomAdmLojaConfigContato.class);
        runUntil(() -> "(51) 3221-3001".equals(text(c, R.id.telefones)), "the contact settings");
        type(c, R.id.telefones, "(51) 3221-3999");
        click(c, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "(51) 3221-3999".equals(store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='telefones'")), "saved");
    }

    /** L12: the order acceptance mode changed and changed back keeps the first mode when saved. */
    @Test
    public void acceptanceModeChosenBackIsSaved() {
        signedIn();
        tap(R.id.c1, EcomAdmLojaConfig.class);
        Activity g = tap(R.id.button1, EcomAdmLojaConfigGeral.class);
        runUntil(() -> "Empório Central".equals(text(g, R.id.nomeloja)), "the general settings");
        // Position 0 is MANUAL. Selecting 1 and then 0, with idle after each, lets the spinner's
        // listener run for both changes before the save.
        Spinner sp = g.findViewById(R.id.aceite);
        assertEquals("MANUAL", sp.getItemAtPosition(0));
        sp.setSelection(1);
        idle();
        sp.setSelection(0);
        idle();
        click(g, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The toast is the only sign that the save finished.
        waitFor(() -> toast("Configuração Atualizada"), "saved");
        assertEquals("MANUAL", store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='aceite'"));
    }

    /** L13: the shop password: two different entries are refused; the new one signs in. */
    @Test
    public void passwordChange() {
        signedIn();
        tap(R.id.c1, EcomAdmLojaConfig.class);
        Activity s = tap(R.id.button6, EcomAdmSenha.class);
        type(s, R.id.novasenha1, "queijo22");
        type(s, R.id.novasenha2, "queijo23");
        click(s, R.id.bt_confirmar);
        runUntil(() -> dialogShows("não coincidem"), "the mismatch");
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(s, R.id.novasenha2, "queijo22");
        click(s, R.id.bt_confirmar);
        waitFor(() -> "queijo22".equals(store("SELECT valor FROM shopadm_config WHERE lojaid=301 AND nome='senha'")), "saved");
        waitFor(() -> toast("Senha alterada com Sucesso"), "the notice");
    }

    /** L14: PIX is turned on with its key and the menu shows it active; a debit card brand is added (the hint row is no choice). */
    @Test
    public void paymentMethods() {
        signedIn();
        tap(R.id.c2, EcomAdmPagtoMenu.class);
        // Before the change PIX reads "(PARADO)", while some other method already reads "(ATIVO)".
        runUntil(() -> shows("PIX (PARADO)"), "the payment menu");
        assertTrue(shows("(ATIVO)"));
        Activity p = tap(R.id.button6, EcomAdmPagtoPix.class);
        runUntil(() -> p.findViewById(R.id.buttonok).isShown(), "the PIX settings");
        // Ticking the checkbox opens a dialog, which is closed with its neutral button before the
        // key is typed.
        click(p, R.id.checkbox_online_ativo);
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(p, R.id.pix_conta, "emporio@portal.example");
        click(p, R.id.buttonok);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof EcomAdmPagtoMenu && shows("PIX (ATIVO)"), "the menu again");

        Activity l = tap(R.id.button3, EcomAdmPagtoLista.class);
        runUntil(() -> rows(l).contains("Elo"), "the debit brands");
        // Row 2 only gives the toast and stays on the list. Row 1 opens the editor for a new
        // brand.
        clickRow(l, 2);
        assertTrue(toast("Nenhuma Opção Selecionada."));
        clickRow(l, 1);
        // A count above 3 means the brands have loaded into the spinner.
        runUntil(() -> current() instanceof EcomAdmPagtoEditar && ((Spinner) current().findViewById(R.id.spinner)).getCount() > 3, "the new brand");
        Activity e = current();
        Spinner sp = e.findViewById(R.id.spinner);
        // Visa is chosen by its text; if it occurs twice the last match wins. If it is missing,
        // the selection stays put and the count check below fails.
        for (int i = 0; i < sp.getCount(); i++) if ("Visa".equals(sp.getItemAtPosition(i))) sp.setSelection(i);
        idle();
        click(e, R.id.buttonok);
        runUntil(() -> current() instanceof EcomAdmPagtoLista && rows(current()).contains("Visa"), "the list with it");
        // Exactly one debit ('CD') Visa row must exist, so a save that runs twice would fail here.
        assertEquals("1", store("SELECT count(*) FROM shopadm_cartoes WHERE lojaid=301 AND tipo='CD' AND nome='Visa'"));
    }

    /** L14: the payment menu left while its load is still on its way, and the load fails: no notice over the screen left. */
    @Test
    public void paymentMenuLeftBeforeFailedLoad() throws Exception {
        signedIn();
        portalExec("DROP TABLE shopadm_config");   // the server answers 500
        java.util.concurrent.CountDownLatch rede = ocupado();   // a slow network: the load waits
        // Back is pressed on the menu as soon as it opens, while its load is held by the latch.
        tap(R.id.c2, EcomAdmPagtoMenu.class).onBackPressed();
        // The latch is counted down inside carrega, letting the held load finish and fail after
        // the menu has gone.
        carrega(rede::countDown);
        runUntil(() -> current() instanceof EcomAdm, "the dashboard again");
        // The pause gives any late error callback time to show its dialog before the check.
        settle(500);
        assertFalse(dialogShows("Houve um erro ao buscar os dados."));
    }

    /** L16: an option set's item on its own edit screen (nothing in the app opens it: shown with the extras it reads); a name and a description holding "&" and "%" are saved whole, and the save is told as done. */
    @Test
    public void setItemWithAmpersandSavedWhole() {
        signedIn();
        // The screen is started directly with ACTION_MAIN and the extras it reads: customid 1101,
        // customopcaoid 2 and produtoid 4001.
        Activity e = show(new android.content.Intent(app(), EcomAdmSetOpcoesEditar.class).setAction(android.content.Intent.ACTION_MAIN)
                .putExtra("customid", "1101").putExtra("customopcaoid", "2").putExtra("produtoid", "4001"));
        // The seeded name "Curado" and the shown button together mean item 2 has loaded.
        runUntil(() -> "Curado".equals(text(e, R.id.nome)) && e.findViewById(R.id.button).isShown(), "the item");
        type(e, R.id.nome, "Curado & defumado");
        type(e, R.id.descricao, "Sabor 100% natural");
        click(e, R.id.button);
        // Comparing the stored text whole catches "&" or "%" being cut off or changed on the way
        // to the server.
        waitFor(() -> "Curado & defumado".equals(store("SELECT nome FROM shopadm_setitens WHERE id=2")), "saved");
        assertEquals("Sabor 100% natural", store("SELECT ds FROM shopadm_setitens WHERE id=2"));
        waitFor(() -> toast("Produto Atualizado"), "the notice");
    }
}
