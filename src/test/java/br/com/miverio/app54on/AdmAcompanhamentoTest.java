package br.com.miverio.app54on;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** R13 audience totals, R14 activity history, R17 free listings. */
public class AdmAcompanhamentoTest extends AdmTestBase {

    /** R13: users of the last 7 days, then clicks of the last 30. */
    @Test
    public void audienceTotals() throws Exception {
        admin();
        open(Adm_Menu_Totais.class);
        click(R.id.bt1);
        until(Adm_Vtotais_Usuarios.class);
        see("Últimos 7 dias");
        // Worked figures from the seeded data: 3 users against 2 before is (3-2)/2 = +50 %, and 2
        // of 3 from WEB is 67 %.
        assertTrue(shown(), shown().contains("3 | 2 (+50 %)") && shown().contains("WEB: 2 (67 %)"));
        // Finished so see() and shown() read the clicks screen opened next.
        current().finish();
        open(Adm_Votais_Clicks.class);
        see("Whatsapp: 2");
        click(R.id.bt_30);
        see("Últimos 30 dias");
        assertTrue(shown(), shown().contains("Site: 1"));
    }

    /** R14: the guide's events, robots filtered out, one event's detail. */
    @Test
    public void historyFiltersRobotsAndShowsDetail() throws Exception {
        admin();
        open(Adm_Historico_Atividades.class);
        // Tapping the robot's event first shows it is listed before the filter.
        tap(R.id.listfeed, "Farmácia Saúde Já");
        click(R.id.bt_robot);
        // Both conditions must hold in the same pass: the person's event stays and the robot's is
        // gone.
        runUntil(() -> row(current().findViewById(R.id.listfeed), "Cantina Bella Itália") >= 0
                && row(current().findViewById(R.id.listfeed), "Farmácia Saúde Já") < 0, "robots left out");
        tap(R.id.listfeed, "Cantina Bella Itália");
        see("Clique no WhatsApp pelo site");
    }

    /** R17: a free listing shown and deleted after two confirmations. */
    @Test
    public void freeListingDeleted() throws Exception {
        admin();
        open(Adm_Gratuito_Menu.class, "codigo", "00003001");
        see("Chaveiro do Bairro");
        click(R.id.buttonDeletar);
        answer("SIM");
        answer("SIM");
        see("Gratuito deletado");
        assertFalse(portalRow("SELECT codigo FROM adm_gratuitos WHERE codigo='00003001'") != null);
    }
}
