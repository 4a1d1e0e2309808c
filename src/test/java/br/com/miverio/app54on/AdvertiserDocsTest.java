package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** V10: "Portal DOC" documents: list, protocol settings, a new document (name required), and deleting one. */
public class AdvertiserDocsTest extends AdvertiserBase {

    @Test
    public void documentsAddEditDelete() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_portaldoc);
        see("Encomenda bolo Souza");
        assertTrue(shown(), shown().contains("Orçamento festa Silva"));

        // the protocol text a new document starts with, and no suggested password
        click(R.id.bt_config);
        runUntil(() -> ((CheckBox) current().findViewById(R.id.checkbox_sugestaosenha)).isChecked(), "the protocol settings");
        type(R.id.texto, "Acesse seu orçamento no portal.");
        ((CheckBox) current().findViewById(R.id.checkbox_sugestaosenha)).setChecked(false);
        click(R.id.button);
        runUntil(() -> current() instanceof Home_Anunciante_PortalDoc, "back on the list");
        assertEquals("N", stored("SELECT * FROM portaldoc_config WHERE codcli='4501'").get("sugestaosenha"));

        click(R.id.bt_novo);
        assertTrue(current() instanceof Home_Anunciante_PortalDoc_Editar);
        runUntil(() -> ((EditText) current().findViewById(R.id.texto)).getText().toString().equals("Acesse seu orçamento no portal."), "the protocol text");
        assertEquals("4501-3", ((EditText) current().findViewById(R.id.codigo)).getText().toString());
        assertEquals("", ((EditText) current().findViewById(R.id.senha)).getText().toString());
        type(R.id.senha, "7788");
        click(R.id.button);
        see("Preencha o nome, o código e a senha do documento.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        type(R.id.nome, "Orçamento casamento Lima");
        click(R.id.button);
        runUntil(() -> current() instanceof Home_Anunciante_PortalDoc, "back on the list");
        see("Orçamento casamento Lima");
        Map<String, String> d = portalRow("SELECT * FROM portaldocs WHERE codigo='4501-3'");
        assertEquals("7788", d.get("senha"));

        // open the first document (the newest) and delete it
        ListView list = current().findViewById(R.id.listfeed);
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle(300);
        assertTrue(current() instanceof Home_Anunciante_PortalDoc_Editar);
        see("Orçamento casamento Lima");
        click(R.id.bt_apagar);
        answer(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof Home_Anunciante_PortalDoc, "back on the list");
        see("Encomenda bolo Souza");
        assertEquals(null, portalRow("SELECT * FROM portaldocs WHERE codigo='4501-3'"));
    }

    /** The advertiser has no documents yet (the server answers VAZIO); once one is stored, the refresh button lists it. */
    @Test
    public void refreshAfterEmptyListShowsNewDocument() throws Exception {
        central("4501", "Padaria Pão Quente");
        portalExec("DELETE FROM portaldocs WHERE codcli='4501'");
        click(R.id.bt_portaldoc);
        see("Aproveite 1 ano grátis");
        dialogButton("ok").performClick();
        portalExec("INSERT INTO portaldocs (codcli, nome, codigo, senha, texto, lido, data) VALUES ('4501', 'Orçamento casamento Lima', '4501-3', '7788', '', 'N', datetime('now'))");
        click(R.id.bt_refresh);
        see("Orçamento casamento Lima");
    }

    /** The protocol settings left with back while they load, and the load then fails (500): no notice shows on the closed screen. */
    @Test
    public void backDuringFailedLoadShowsNoNotice() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_portaldoc);
        see("Encomenda bolo Souza");
        portalExec("DROP TABLE portaldoc_config");
        CountDownLatch ocupado = ocupado();   // a busy device: the load waits its turn
        current().findViewById(R.id.bt_config).performClick();
        startNext().onBackPressed();
        ocupado.countDown();
        carrega(() -> { });
        settle(500);
        assertFalse(waiting("Houve um erro ao buscar os dados."));
    }
}
