package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C7, C8, C9, C11: the buyer's login and address, profile, and messages with the sellers. */
public class ShopAccountTest extends AppTestBase {

    String shown() {
        return String.join("\n", texts(current()));
    }

    void until(String text) {
        runUntil(() -> shown().contains(text), "\"" + text + "\" on " + current().getClass().getSimpleName());
    }

    void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    String userid() {
        return appRow("Usuario", "SELECT free1 FROM login").get("free1");
    }

    /** C7 and C8: login from the basket (empty fields, wrong password, then right), then the delivery address confirmed. */
    @Test
    public void loginChecksThePasswordThenConfirmsTheAddress() throws Exception {
        startApp(Home.class);
        String userid = userid();
        show(new Intent(app(), EcomCad.class).setAction(Intent.ACTION_MAIN).putExtra("lojaid", 301).putExtra("origem", "pedidofechto")
                .putExtra("sosuserid", userid).putExtra("email", ""));
        current().findViewById(R.id.button).performClick();
        until("Informe email e senha");
        type(R.id.email, "ana@exemplo.com.br");
        type(R.id.senha, "errada");
        current().findViewById(R.id.button).performClick();
        until("não conferem");
        assertEquals("0", appRow("MiveRio", "SELECT ecomuserid FROM ecomuser").get("ecomuserid"));

        type(R.id.senha, "ana123");
        current().findViewById(R.id.button).performClick();
        runUntil(() -> current() instanceof EcomCadEndConf && shown().contains("João Pessoa 1000"), "the address to confirm");
        assertEquals("501", appRow("MiveRio", "SELECT ecomuserid FROM ecomuser").get("ecomuserid"));
        assertEquals("501", portalRow("SELECT ecomuserid FROM usuarios WHERE id=?", userid).get("ecomuserid"));
        current().findViewById(R.id.buttonConfirmar).performClick();
        runUntil(() -> "601".equals(appRow("MiveRio", "SELECT ecomuserendid FROM pedido_usuario").get("ecomuserendid")), "the address kept");

        // My addresses lists both of the buyer's addresses
        show(new Intent(app(), EcomMeusEnds.class).setAction(Intent.ACTION_MAIN).putExtra("userid", userid).putExtra("origem", "EcomMarketFeed"));
        until("dos Andradas");
        assertTrue(shown(), shown().contains("João Pessoa"));
    }

    /** C9: the profile is saved; an e-mail another buyer has is refused and leads to login with it. */
    @Test
    public void profileIsSavedAndATakenEmailLeadsToLogin() throws Exception {
        startApp(Home.class);
        String userid = userid();
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid);
        show(new Intent(app(), EcomMeuCadastro.class).setAction(Intent.ACTION_MAIN).putExtra("userid", userid).putExtra("origem", "EcomMarketFeed"));
        runUntil(() -> "Ana Compradora".equals(((EditText) current().findViewById(R.id.nome)).getText().toString()), "the profile");
        type(R.id.fone, "988887777");
        current().findViewById(R.id.button).performClick();
        until("Dados atualizados.");
        assertEquals("988887777", portalRow("SELECT fone FROM shop_ecomusers WHERE id=501").get("fone"));

        type(R.id.email, "bruno@exemplo.com.br");
        current().findViewById(R.id.button).performClick();
        until("já está cadastrado");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> current() instanceof EcomCad, "the login");
        assertEquals("bruno@exemplo.com.br", ((TextView) current().findViewById(R.id.email)).getText().toString());
        assertEquals("ana@exemplo.com.br", portalRow("SELECT email FROM shop_ecomusers WHERE id=501").get("email"));
    }

    /** C11: the threads with the sellers, one opened, a reply sent and stored. */
    @Test
    public void threadsOpenAndAReplyIsStored() throws Exception {
        startApp(Home.class);
        portalExec("UPDATE usuarios SET ecomuserid='501' WHERE id=?", userid());
        show(new Intent(app(), EcomMinhasMensagens.class).setAction(Intent.ACTION_MAIN).putExtra("classe", "Standard").putExtra("start", "PROD_DSTKS"));
        until("Empório Central - Queijo colonial");
        assertTrue(shown(), shown().contains("Empório Central - Salame italiano"));
        shadowOf((ListView) current().findViewById(R.id.listfeed)).performItemClick(0);
        runUntil(() -> current() instanceof EcomMinhasMensagensEditar && shown().contains("pasteurizado"), "the thread");

        current().findViewById(R.id.btnEnviar).performClick();   // nothing typed: nothing sent
        type(R.id.comentario, "Vocês entregam no sábado?");
        current().findViewById(R.id.btnEnviar).performClick();
        until("MENSAGEM ENVIADA");
        assertEquals("1", portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801 AND texto='Vocês entregam no sábado?'").get("n"));
        assertEquals("3", portalRow("SELECT COUNT(*) AS n FROM shop_mensagens WHERE conversaid=801").get("n"));
    }
}
