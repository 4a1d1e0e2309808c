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
        click(R.id.buttonok);
        see("Digite o nome do cliente.");
        answer("ok");
        type(R.id.nome, "Livraria Central");
        type(R.id.slogan, "Livros e cafés");
        go(R.id.buttonok, Adm_Add_02.class);
        type(R.id.fone1, "5133334444");
        go(R.id.buttonok, Adm_Add_03.class);
        type(R.id.email, "livraria@portal.example");
        go(R.id.buttonok, Adm_Add_04.class);
        type(R.id.busca, "Padar");
        tap(R.id.listfeed, "Padarias");
        answer("SIM");
        go(R.id.buttonok, Adm_Add_05.class);
        go(R.id.button2, Adm_CadEnd.class);
        type(R.id.edittextcep, "90040000");
        go(R.id.buttonok, Adm_CadEndConfFinal.class);
        type(R.id.numero, "1000");
        click(R.id.checkBox1);
        go(R.id.buttonok, Adm_Add_06.class);
        runUntil(() -> ((android.widget.Spinner) current().findViewById(R.id.edicao)).getAdapter() != null, "the city's product and edition");
        type(R.id.cto, "6001");
        type(R.id.autorizante, "João Lima");
        type(R.id.cargo, "Dono");
        type(R.id.preco, "150000");
        type(R.id.vezes, "3");
        type(R.id.valparcela, "50000");
        type(R.id.iniciopagto, "10012027");
        Intent detalhe = goStarts(R.id.buttonok, CadastroDetalhe2.class);

        Map<String, String> c = portalRow("SELECT c.*, k.nm, k.at, k.lg, k.nu, k.cd, k.f1 FROM adm_contratos c JOIN adm_clientes k "
                + "ON k.andautonum=c.andautonum WHERE c.cto='6001'");
        assertEquals("00" + c.get("andautonum"), detalhe.getStringExtra("cadastro_nome"));
        assertEquals("Livraria Central|Padarias|Avenida João Pessoa|1000|Porto Alegre|5133334444|João Lima|1500.0|" + userid,
                String.join("|", c.get("nm"), c.get("at"), c.get("lg"), c.get("nu"), c.get("cd"), c.get("f1"), c.get("autorizante"),
                        c.get("valor"), c.get("vendedor")));
        assertEquals("Livraria Central", portalRow("SELECT nome FROM cadastros WHERE andautonum=?", c.get("andautonum")).get("nome"));
    }
}
