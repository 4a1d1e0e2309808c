package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** R7 contract data, R8 editorial insertions, R5 and R9 suppliers and their data. */
public class AdmEditarTest extends AdmTestBase {

    /** R7, from the contract's central: the listing data loads, a new phone and street are saved (re-geocoded: the app keeps 10 characters), the locked name stays. */
    @Test
    public void contractDataIsSavedAndGeocoded() throws Exception {
        central("26-0451");
        click(R.id.bt_dadosbasicos);
        until(Adm_Contrato_Editar.class);
        runUntil(() -> "Padaria Pão Quente".equals(text(R.id.nome)), "the data");
        type(R.id.fone2, "5132215555");
        type(R.id.logra, "Avenida");
        type(R.id.logradouro, "Ipiranga");
        type(R.id.numero, "5300");
        type(R.id.nome, "Outro Nome");
        click(R.id.buttonok);
        answer("SIM");
        runUntil(() -> current().isFinishing(), "saving");
        Map<String, String> k = portalRow("SELECT * FROM adm_clientes WHERE andautonum='00001001'");
        assertEquals("5132215555|Ipiranga|-30.056634|Padaria Pão Quente",
                String.join("|", k.get("f2"), k.get("lg"), k.get("lat"), k.get("nm")));
    }

    /** R8: the contract's insertions listed, one opened, its text saved. */
    @Test
    public void editorialInsertionIsSaved() throws Exception {
        admin();
        insercao();
        type(R.id.t1, "Bolos, tortas e salgados");
        click(R.id.buttonok);
        answer("SIM");
        answer("OK");
        runUntil(() -> "Bolos, tortas e salgados".equals(portalValue("SELECT t1 FROM adm_insercoes WHERE codigo=2")), "the save");
    }

    /** R5 and R9: a supplier publisher's contracts, one edited and re-geocoded; an empty name is refused by the server. */
    @Test
    public void suppliersListedAndEdited() throws Exception {
        admin();
        appExec("Usuario", "UPDATE config SET editora='7', guia='56'");
        open(Adm_ConsultaFornecedores.class);
        see("Ótica Conveniada Visão");
        tap(R.id.listfeed, "Código: 7001");
        answer("EDITAR");
        until(Adm_Fornecedor_Editar.class);
        runUntil(() -> "Ótica Conveniada Visão".equals(text(R.id.nome)), "the data");
        type(R.id.nome, "");
        click(R.id.buttonok);
        answer("SIM");
        see("Informe o nome.");
        answer("ok");
        type(R.id.nome, "Ótica Visão Clara");
        type(R.id.fone2, "5132217777");
        type(R.id.logradouro, "Rua Sinimbu, 1900");
        type(R.id.cidade, "Caxias do Sul");
        click(R.id.buttonok);
        answer("SIM");
        runUntil(() -> current().isFinishing(), "saving");
        Map<String, String> k = portalRow("SELECT nm, f2, cd, lat FROM adm_clientes WHERE andautonum='00002001'");
        assertEquals("Ótica Visão Clara|5132217777|Caxias do Sul|-29.166815", k.get("nm") + "|" + k.get("f2") + "|" + k.get("cd") + "|" + k.get("lat"));
    }

    /** R8: the insertion published in Canoas, whose address is in Porto Alegre, shows Canoas as its publish city; picked again after another city, Canoas is saved. */
    @Test
    public void insertionPublishCityShownAndSaved() throws Exception {
        admin();
        open(Adm_Menu.class);
        runUntil(() -> appRow("MiveRio", "SELECT cidade FROM adm_cidades WHERE cidade='Caxias do Sul'") != null, "the cities");
        insercao();
        android.widget.Spinner sp = current().findViewById(R.id.publicarcidade);
        assertEquals("Canoas", sp.getSelectedItem());
        sp.setSelection(2);
        settle(300);
        sp.setSelection(0);
        settle(300);
        click(R.id.buttonok);
        answer("SIM");
        answer("OK");
        Map<String, String> k = portalRow("SELECT pc, cd FROM adm_insercoes WHERE codigo=2");
        assertEquals("Canoas|Porto Alegre", k.get("pc") + "|" + k.get("cd"));
    }

    /** The contract's insertions (its editorials), the bakery's opened in its editor. */
    void insercao() {
        open(Adm_Contrato_Editoriais.class, "cto", "26-0451");
        tap(android.R.id.list, "Confeitaria");
        until(Adm_Contrato_Insercao_Editar.class);
        runUntil(() -> "Bolos e tortas".equals(text(R.id.t1)), "the insertion");
    }

    String text(int id) {
        return ((android.widget.TextView) current().findViewById(id)).getText().toString();
    }

    /** R8: the geocoder refuses the new address (its key was changed on its side): the insertion is saved with the coordinates it held and the app warns. */
    @Test
    public void insertionKeepsCoordinatesWhenGeocodingIsRefused() throws Exception {
        admin();
        portalExec("UPDATE settings SET value='AIzaOutraChave' WHERE name='keymapapi'");
        insercao();
        type(R.id.numero, "1300");
        click(R.id.buttonok);
        answer("SIM");
        answer("OK");
        runUntil(() -> "1300".equals(portalValue("SELECT nu FROM adm_insercoes WHERE codigo=2")), "the save");
        assertEquals("Não foi possível encontrar o novo GPS para este endereço, solicite ajuda ao Administrador do sistema.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("-30.0305172", portalValue("SELECT lat FROM adm_insercoes WHERE codigo=2"));
    }
}
