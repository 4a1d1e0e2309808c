package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** R1: the admin hub: access registered, lookup tables loaded, notice, server switch, web report. */
public class AdmMenuTest extends AdmTestBase {

    @Test
    public void hubRegistersAccessLoadsTablesSwitchesServerAndOpensReport() throws Exception {
        admin();
        portalExec("UPDATE usuarios SET msg_admin=? WHERE id=?", "Reunião da equipe na sexta.", userid);
        open(Adm_Menu.class);
        // the first access loads the lookup tables the wizard uses
        runUntil(() -> appRow("MiveRio", "SELECT figuracao FROM adm_figuracoes WHERE figuracao='Super Destaque'") != null, "the tables");
        assertNotNull(appRow("MiveRio", "SELECT cidade FROM adm_cidades WHERE cidade='Canoas'"));
        // Each access is registered as a history row whose text is "Usuário " followed by the user
        // id.
        assertNotNull(portalRow("SELECT id FROM adm_historico WHERE txt=?", "Usuário " + userid));
        assertEquals("ADM: Equipe Teste", current().getTitle().toString());

        click(R.id.buttonmensagens);
        see("Reunião da equipe na sexta.");

        click(R.id.buttonservidor2);
        // The switch copies the alternate connection into conexdb.
        assertEquals(appRow("MiveRio", "SELECT conexdbalt FROM config").get("conexdbalt"), appRow("MiveRio", "SELECT conexdb FROM config").get("conexdb"));

        click(R.id.buttonRelAdm);
        Intent web = started(Webview.class);
        // The report URL must end with the device's editora 2 and guide 54 in the query.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("json/adm/report/indexv2.php?editora=2&codguia=54"));
    }

    /** A device the publisher has not made an admin is refused with the server's reason. */
    @Test
    public void deviceThatIsNoAdminIsRefused() throws Exception {
        admin();
        // Set before the hub opens, since the access check runs when the hub opens.
        portalExec("UPDATE usuarios SET admin=0 WHERE id=?", userid);
        open(Adm_Menu.class);
        see("não tem acesso administrativo");
    }
}
