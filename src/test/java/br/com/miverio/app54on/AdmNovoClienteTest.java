package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;

/** R2: the new client and contract wizard, from the hub to the new listing. */
public class AdmNovoClienteTest extends AdmTestBase {

    @Test
    public void wizardStoresClientAndContractAndOpensTheListing() throws Exception {
        admin();
        open(Adm_Menu.class);
        runUntil(() -> appRow("MiveRio", "SELECT produto FROM adm_produtos WHERE produto='Combo'") != null, "the tables");
        click(R.id.buttonadd);
        until(Adm_Add_01.class);
        // OK on an empty name must show the prompt before any name is typed.
        click(R.id.buttonok);
        see("Digite o nome do cliente.");
        answer("ok");
        type(R.id.nome, "Livraria Central");
        type(R.id.slogan, "Livros e cafés");
        toStep5FromName();
        cepAddress();
        // The edition spinner is filled asynchronously once the address is in.
        runUntil(() -> ((android.widget.Spinner) current().findViewById(R.id.edicao)).getAdapter() != null, "the city's product and edition");
        type(R.id.cto, "6001");
        type(R.id.autorizante, "João Lima");
        type(R.id.cargo, "Dono");
        // Typed in cents: 150000 is stored as valor 1500.0, and 3 instalments of 50000 give 3 ×
        // 500 = 1500.
        type(R.id.preco, "150000");
        type(R.id.vezes, "3");
        type(R.id.valparcela, "50000");
        type(R.id.iniciopagto, "10012027");
        Intent detalhe = goStarts(R.id.buttonok, CadastroDetalhe2.class);

        Map<String, String> c = portalRow("SELECT c.*, k.nm, k.at, k.lg, k.nu, k.cd, k.f1 FROM adm_contratos c JOIN adm_clientes k "
                + "ON k.andautonum=c.andautonum WHERE c.cto='6001'");
        // The extra is the stored andautonum with two zeros in front.
        assertEquals("00" + c.get("andautonum"), detalhe.getStringExtra("cadastro_nome"));
        // Padarias comes from step 4, and the street and city come from the CEP lookup.
        assertEquals("Livraria Central|Padarias|Avenida João Pessoa|1000|Porto Alegre|5133334444|João Lima|1500.0|" + userid,
                String.join("|", c.get("nm"), c.get("at"), c.get("lg"), c.get("nu"), c.get("cd"), c.get("f1"), c.get("autorizante"),
                        c.get("valor"), c.get("vendedor")));
        // The client also gets a cadastros row under the same name.
        assertEquals("Livraria Central", portalRow("SELECT nome FROM cadastros WHERE andautonum=?", c.get("andautonum")).get("nome"));
    }

    /** R2 for a supplier publisher (editora 7): typed address, then the supplier form; without a contract number the server refuses. */
    @Test
    public void supplierWizardWithTypedAddress() throws Exception {
        admin();
        appExec("Usuario", "UPDATE config SET editora='7', guia='56'");
        open(Adm_Menu.class);
        runUntil(() -> appRow("MiveRio", "SELECT cidade FROM adm_cidades") != null, "the tables");
        click(R.id.buttonadd);
        until(Adm_Add_01.class);
        type(R.id.nome, "Ótica Central");
        go(R.id.buttonok, Adm_Add_02.class);
        go(R.id.buttonok, Adm_Add_03.class);
        go(R.id.buttonok, Adm_Add_04.class);
        type(R.id.busca, "Farma");
        tap(R.id.listfeed, "Farmácias");
        answer("SIM");
        go(R.id.buttonok, Adm_Add_05.class);
        go(R.id.button3, Adm_CadEditar.class);
        typeAndrades();
        go(R.id.buttonok, Adm_Add_06forn.class);
        runUntil(() -> ((android.widget.Spinner) current().findViewById(R.id.produto2)).getAdapter() != null, "the products");
        type(R.id.valor, "30000");
        click(R.id.buttonok);
        // confirm() runs on every pass, so each confirmation shown is answered until the refusal
        // appears.
        runUntil(() -> {
            confirm();
            return shown().contains("Informe o número do contrato.");
        }, "the server's refusal");
        answer("ok");
        type(R.id.cto, "7003");
        type(R.id.autorizante, "Rui Costa");
        Intent detalhe = goStarts(R.id.buttonok, CadastroDetalhe2.class);
        Map<String, String> c = portalRow("SELECT c.*, k.nm, k.lat FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cto='7003'");
        assertEquals("00" + c.get("andautonum"), detalhe.getStringExtra("cadastro_nome"));
        // cli is the editora 7, and the typed 30000 cents are stored as 300.0.
        assertEquals("Ótica Central|7|300.0|-30.027704", c.get("nm") + "|" + c.get("cli") + "|" + c.get("valor") + "|" + c.get("lat"));
    }

    /** R2, typed address: a point the geocoder gives with fewer digits is stored as given, without the text after it. */
    @Test
    public void typedAddressWithAShortPoint() throws Exception {
        // This geocoder point has four decimals, and it must be stored as given, not padded.
        portalExec("UPDATE lugares SET lat=-30.0277, lng=-51.2287 WHERE id=2");
        toStep5();
        go(R.id.button3, Adm_CadEditar.class);
        typeAndrades();
        go(R.id.buttonok, Adm_Add_06.class);
        Map<String, String> d = appRow("MiveRio", "SELECT lat, lng FROM adm_novocli WHERE selecionado=1");
        assertEquals("-30.0277|-51.2287", d.get("lat") + "|" + d.get("lng"));
    }

    /** R2, typed address: a found address turned down and changed to one the geocoder does not know keeps no point of the first one. */
    @Test
    public void typedAddressChangedToAnUnknownOne() throws Exception {
        toStep5();
        go(R.id.button3, Adm_CadEditar.class);
        typeAndrades();
        click(R.id.buttonok);
        // Turning down the found address must also drop its point, so lat is an empty string, not
        // null.
        answer("NÃO");
        type(R.id.logradouro, "Rua Sem Saída");
        go(R.id.buttonok, Adm_Add_06.class);
        Map<String, String> d = appRow("MiveRio", "SELECT logradouro, lat FROM adm_novocli WHERE selecionado=1");
        assertEquals("Rua Sem Saída|", d.get("logradouro") + "|" + d.get("lat"));
    }

    /** R2, address from the CEP: a point the geocoder gives with fewer digits is stored as given, without the text after it. */
    @Test
    public void cepAddressWithAShortPoint() throws Exception {
        portalExec("UPDATE lugares SET lat=-30.0346, lng=-51.2177 WHERE id=1");
        toStep5();
        cepAddress();
        Map<String, String> d = appRow("MiveRio", "SELECT lat, lng FROM adm_novocli WHERE selecionado=1");
        assertEquals("-30.0346|-51.2177", d.get("lat") + "|" + d.get("lng"));
    }

    /** The wizard from the hub up to the address step (step 5). */
    private void toStep5() throws Exception {
        admin();
        open(Adm_Menu.class);
        runUntil(() -> appRow("MiveRio", "SELECT produto FROM adm_produtos WHERE produto='Combo'") != null, "the tables");
        click(R.id.buttonadd);
        until(Adm_Add_01.class);
        type(R.id.nome, "Livraria Central");
        toStep5FromName();
    }

    /** Steps 2 to 4 (phone, e-mail, the Padarias activity), on to step 5. */
    private void toStep5FromName() throws Exception {
        go(R.id.buttonok, Adm_Add_02.class);
        type(R.id.fone1, "5133334444");
        go(R.id.buttonok, Adm_Add_03.class);
        type(R.id.email, "livraria@portal.example");
        go(R.id.buttonok, Adm_Add_04.class);
        type(R.id.busca, "Padar");
        tap(R.id.listfeed, "Padarias");
        answer("SIM");
        go(R.id.buttonok, Adm_Add_05.class);
    }

    /** Step 5's address from the CEP 90040000, number 1000, on to step 6. */
    private void cepAddress() {
        go(R.id.button2, Adm_CadEnd.class);
        type(R.id.edittextcep, "90040000");
        go(R.id.buttonok, Adm_CadEndConfFinal.class);
        type(R.id.numero, "1000");
        click(R.id.checkBox1);
        go(R.id.buttonok, Adm_Add_06.class);
    }

    /** Adm_CadEditar's form filled with Rua dos Andradas, 1200, Porto Alegre, without a complement. */
    private void typeAndrades() {
        runUntil(() -> ((android.widget.Spinner) current().findViewById(R.id.cidade)).getAdapter() != null, "the cities");
        type(R.id.logradouro, "Rua dos Andradas");
        type(R.id.numero, "1200");
        type(R.id.bairro, "Centro Histórico");
        click(R.id.checkBox1);
        android.widget.Spinner cidades = current().findViewById(R.id.cidade);
        for (int i = 0; i < cidades.getAdapter().getCount(); i++) {
            // There is no break, so the last "Porto Alegre" in the list is the one selected.
            if ("Porto Alegre".equals(cidades.getAdapter().getItem(i))) cidades.setSelection(i);
        }
        // Gives the spinner's selection listener time to run before the form is sent.
        settle(300);
    }
}
