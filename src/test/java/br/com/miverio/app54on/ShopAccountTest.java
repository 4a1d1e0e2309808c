package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C7, C8, C9, C11: the buyer's login and address, account, log-off, and messages with the sellers. */
public class ShopAccountTest extends ShopBase {

    /** C7 and C8: closing the basket asks for the buyer's login (empty fields, wrong password, then right), then the address is confirmed. */
    @Test
    public void loginFromTheBasketThenTheAddressIsConfirmed() throws Exception {
        produto();
        click(R.id.buttonAdicionar);
        runUntil(() -> current() instanceof EcomBuyBox && shown().contains("Correios PAC"), "the basket");
        click(R.id.buttonFPagto);
        runUntil(() -> current() instanceof EcomCad, "the login");
        click(R.id.button);
        until("Informe email e senha");
        type(R.id.email, "ana@exemplo.com.br");
        type(R.id.senha, "errada");
        click(R.id.button);
        until("não conferem");
        assertEquals("0", appRow("MiveRio", "SELECT ecomuserid FROM ecomuser").get("ecomuserid"));

        type(R.id.senha, "ana123");
        click(R.id.button);
        runUntil(() -> current() instanceof EcomCadEndConf && shown().contains("João Pessoa 1000"), "the address to confirm");
        assertEquals("501", appRow("MiveRio", "SELECT ecomuserid FROM ecomuser").get("ecomuserid"));
        assertEquals("501", portalRow("SELECT ecomuserid FROM usuarios WHERE id=?", userid()).get("ecomuserid"));
        click(R.id.buttonConfirmar);
        fechou();
        assertEquals("601", appRow("MiveRio", "SELECT ecomuserendid FROM pedido_usuario").get("ecomuserendid"));

        // back on the basket (reloaded): the address, and the buyer's addresses behind its edit button
        runUntil(() -> current() instanceof EcomBuyBox && shown().contains("Avenida João Pessoa, 1000 ap 301"), "the basket with the address");
        click(R.id.buttoneditarendereco);
        runUntil(() -> current() instanceof EcomMeusEnds && shown().contains("dos Andradas"), "the buyer's addresses");
        assertTrue(shown(), shown().contains("João Pessoa"));
    }

    /** C9: the cover's "Cadastro": an e-mail another buyer has is refused; the profile and the password saved; log-off back to Home. */
    @Test
    public void profilePasswordAndLogoff() throws Exception {
        capa();
        comprador();
        perfil();
        type(R.id.email, "bruno@exemplo.com.br");
        click(R.id.button);
        until("já está cadastrado");
        dialogo("OK");
        runUntil(() -> current() instanceof EcomCad, "the login with that e-mail");
        assertEquals("bruno@exemplo.com.br", ((TextView) current().findViewById(R.id.email)).getText().toString());
        assertEquals("ana@exemplo.com.br", portalRow("SELECT email FROM shop_ecomusers WHERE id=501").get("email"));
        voltar();

        perfil();
        type(R.id.fone, "988887777");
        click(R.id.button);
        until("Dados atualizados.");
        assertEquals("988887777", portalRow("SELECT fone FROM shop_ecomusers WHERE id=501").get("fone"));

        click(R.id.buttonsenha);
        runUntil(() -> current() instanceof EcomUserSenha, "the password");
        type(R.id.novasenha1, "nova12");
        type(R.id.novasenha2, "nova13");
        click(R.id.bt_confirmar);
        until("não coincidem");
        type(R.id.novasenha2, "nova12");
        click(R.id.bt_confirmar);
        fechou();
        assertEquals("Senha alterada com Sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("nova12", portalRow("SELECT senha FROM shop_ecomusers WHERE id=501").get("senha"));

        click(R.id.buttonlogoff);
        runUntil(() -> current() instanceof EcomLogoff, "the log-off");
        click(R.id.buttonlogoff);
        dialogo("SIM");
        until("Você fez seu Logoff com sucesso.");
        dialogo("OK");
        runUntil(() -> current() instanceof Home, "Home");
        assertEquals("0", portalRow("SELECT ecomuserid FROM usuarios WHERE id=?", userid()).get("ecomuserid"));
        assertEquals("0", appRow("MiveRio", "SELECT ecomuserid FROM ecomuser").get("ecomuserid"));
    }

    /** C9: a name holding "&" is saved whole. */
    @Test
    public void aProfileNameWithAnAmpersandIsSavedWhole() throws Exception {
        capa();
        comprador();
        perfil();
        type(R.id.nome, "Ana & Bia Doces");
        click(R.id.button);
        until("Dados atualizados.");
        assertEquals("Ana & Bia Doces", portalRow("SELECT nome FROM shop_ecomusers WHERE id=501").get("nome"));
    }

    /** C11: the cover's "Mensagens": the buyer's threads with the sellers, one opened, a reply sent and stored. */
    @Test
    public void threadsOpenAndAReplyIsStored() throws Exception {
        capa();
        comprador();
        click(R.id.buttonmmensagens);
        runUntil(() -> current() instanceof EcomMinhasMensagens && shown().contains("Empório Central - Queijo colonial"), "the threads");
        assertTrue(shown(), shown().contains("Empório Central - Salame italiano"));
        linha("Empório Central - Queijo colonial");
        runUntil(() -> current() instanceof EcomMinhasMensagensEditar && shown().contains("pasteurizado"), "the thread");

        String antes = portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801").get("n");
        click(R.id.btnEnviar);   // nothing typed: nothing sent
        type(R.id.comentario, "Vocês entregam no sábado?");
        click(R.id.btnEnviar);
        until("MENSAGEM ENVIADA");
        assertEquals("1", portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801 AND texto='Vocês entregam no sábado?'").get("n"));
        assertEquals(Integer.parseInt(antes) + 1, Integer.parseInt(portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801").get("n")));
    }

    /** C8: whether the store delivers to the buyer's address: near, on to confirming it; 100 km away, an offer to change it. */
    @Test
    public void deliveryAreaIsCheckedAgainstTheBuyersAddress() throws Exception {
        startApp(Home.class);
        String userid = userid();
        android.database.sqlite.SQLiteDatabase d = app().openOrCreateDatabase("MiveRio", android.content.Context.MODE_PRIVATE, null);
        d.execSQL("UPDATE temporaria SET loja='302'");   // the delivery restaurant being visited (Ecom)
        d.close();
        // nothing starts this screen (CadEndTroca's EcomCadEntrega() is never called): opened with the extras it would get
        Intent entrega = new Intent(app(), EcomCadEntrega.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 302)
                .putExtra("origem", "CadEndTroca").putExtra("cadastro_nome", "");

        portalExec("UPDATE usuarios SET ecomuserid='502' WHERE id=?", userid);     // lives in Caxias do Sul
        show(entrega);
        until("não entrega no seu endereço");
        assertEquals("NOK", appRow("MiveRio", "SELECT telentrega FROM temporaria").get("telentrega"));

        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);     // 1 km from the restaurant
        show(entrega);
        runUntil(() -> current() instanceof EcomCadEndConf, "the address to confirm");
        assertEquals("OK", appRow("MiveRio", "SELECT telentrega FROM temporaria").get("telentrega"));
    }

    /** The cover's "Cadastro": the buyer's profile, loaded. */
    void perfil() {
        click(R.id.buttonmc);
        runUntil(() -> current() instanceof EcomMeuCadastro && "Ana Compradora".equals(((EditText) current().findViewById(R.id.nome)).getText().toString()), "the profile");
    }

    /** C9: the cover's "Cadastro", "Quero me Cadastrar": a name and a password holding "&" are saved whole. */
    @Test
    public void aSignUpWithAnAmpersandIsSavedWhole() throws Exception {
        capa();
        click(R.id.buttonmc);
        runUntil(() -> current() instanceof EcomCadVerifica && current().findViewById(R.id.buttonNovoCadastro).isShown(), "login or sign-up");
        click(R.id.buttonNovoCadastro);
        runUntil(() -> current() instanceof EcomCadNovo, "the sign-up");
        type(R.id.nome, "Ana & Bia Doces");
        type(R.id.email, "anabia@exemplo.com.br");
        type(R.id.ddd, "51");
        type(R.id.fone, "999990000");
        type(R.id.senha, "doce&mel");
        type(R.id.senha2, "doce&mel");
        click(R.id.checkBox);
        click(R.id.button);
        runUntil(() -> current() instanceof EcomCadEndConfFinal, "the new buyer's address");
        java.util.Map<String, String> novo = portalRow("SELECT nome, senha FROM shop_ecomusers WHERE email='anabia@exemplo.com.br'");
        assertEquals("Ana & Bia Doces", novo.get("nome"));
        assertEquals("doce&mel", novo.get("senha"));
    }

    /** C7: the buyer check fails on the server (500): the user is told, not offered a login or sign-up as if new. */
    @Test
    public void aFailedBuyerCheckIsReported() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid());   // a buyer already
        portalExec("DROP TABLE shop_ecomusers");
        show(verifica());
        runUntil(() -> !current().findViewById(R.id.loadingBar).isShown(), "the check's answer");
        assertTrue(shown(), shown().contains("Não foi possível verificar seu cadastro"));
        assertFalse(current().findViewById(R.id.buttonLogin).isShown());
    }

    /** C7: back pressed while the buyer check loads: its answer opens no screen. */
    @Test
    public void backDuringTheBuyerCheckOpensNothing() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid());   // a buyer: the check opens the address
        show(verifica());
        carrega(() -> current().onBackPressed());
        fechou();
        settle(1500);
        assertFalse(screenClasses().toString(), screenClasses().contains(EcomCadEndConf.class));
    }

    /** The buyer check as the product page's "LOGIN COMPRADOR" opens it. */
    Intent verifica() {
        return new Intent(app(), EcomCadVerifica.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 0).putExtra("origem", "EcomProduto");
    }
}
