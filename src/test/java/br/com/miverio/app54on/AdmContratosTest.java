package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** R3 contracts by period, R4 by edition with PDF, R6 the contract menu: text, cancel, attachments. */
public class AdmContratosTest extends AdmTestBase {

    /** R3 and R6: this month's contracts, the month before, then one contract's menu cancelling it (two confirmations). */
    @Test
    public void contractsByPeriodOpenTheMenuThatCancels() throws Exception {
        admin();
        open(Adm_Menu.class);
        click(R.id.buttoncontratos);
        until(Adm_ConsultaContratos.class);
        listed(R.id.listfeed, "Cto. no.: 26-0452");
        // A contract with attachments shows "(ANEXO)" on the third line of its row.
        listed(R.id.listfeed, "Padaria Pão Quente\nMaria Souza\n(ANEXO)");
        // The month before is not listed until bt_faturaanterior is clicked.
        assertTrue(row(current().findViewById(R.id.listfeed), "Cto. no.: 4901") < 0);
        click(R.id.bt_faturaanterior);
        listed(R.id.listfeed, "Cto. no.: 4901");

        tap(R.id.listfeed, "Cto. no.: 4902");
        until(Adm_Contrato_Menu.class);
        see("Renovado pelo contrato 26-0452");
        click(R.id.buttonCancel);
        answer("SIM");
        answer("SIM");
        see("Contrato Cancelado");
        // "C" is the status a cancelled contract is left with.
        assertEquals("C", portalRow("SELECT status FROM adm_contratos WHERE cto='4902'").get("status"));
    }

    /** R6: the contract's paper photos: the ones sent are listed, a picked photo is sent and listed. */
    @Test
    public void attachmentsListAndSendAPhoto() throws Exception {
        admin();
        open(Adm_Contrato_Menu.class, "cto", "26-0453");
        see("Farmácia Saúde Já");
        click(R.id.buttonEF);
        AdmAnexoFotos anexos = until(AdmAnexoFotos.class);
        see("Nenhuma foto anexada.");
        click(R.id.buttongaleria);
        // The gallery pick is taken off the queue and answered with a file URI, as a picker would
        // answer.
        ShadowActivity.IntentForResult pick = shadowOf(anexos).getNextStartedActivityForResult();
        File foto = new File(app().getCacheDir(), "contrato.jpg");
        // Four bytes, which is the tamanho checked below.
        Files.write(foto.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(anexos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        // Only the prefix built from the contract number is checked; the rest of the name is not
        // fixed.
        see("1. cto_26-0453_");
        assertEquals("1", portalRow("SELECT anx FROM adm_contratos WHERE cto='26-0453'").get("anx"));
        assertEquals("4", portalRow("SELECT tamanho FROM adm_anexos WHERE cto='26-0453'").get("tamanho"));
    }

    /** R4: contracts of the newest edition, another edition picked in the filter, and the list as a PDF. */
    @Test
    public void contractsByEditionFilterAndPdf() throws Exception {
        admin();
        open(Adm_ConsultaContratosEdicoes.class);
        listed(R.id.listfeed, "Campanha 2027");
        listed(R.id.listfeed, "(3 Ctos)");
        listed(R.id.listfeed, "Cantina Bella Itália");
        // 4901 belongs to the 2026 edition, so it stays hidden until that edition is picked.
        assertTrue(row(current().findViewById(R.id.listfeed), "Cto: 4901") < 0);
        click(R.id.bt_faturaproxima);
        choose("2026");
        listed(R.id.listfeed, "Cto: 4901");
        listed(R.id.listfeed, "(2 Ctos)");
        click(R.id.bt_imprimir);
        // The PDF is launched after a background step, so the launch is awaited.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the PDF");
        Intent pdf = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString(), pdf.getDataString().startsWith("https://www.portal.example/services/adm/pdf/contratos_2_2026"));
    }

    /** R4: the list as a PDF on a device with no app for PDFs: a notice, the screen stays. */
    @Test
    public void contractsPdfWithoutAViewer() throws Exception {
        admin();
        open(Adm_ConsultaContratosEdicoes.class);
        listed(R.id.listfeed, "Campanha 2027");
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, as on a device without a PDF viewer.
        shadowOf(app()).checkActivities(true);
        click(R.id.bt_imprimir);
        see("Não há aplicativo para abrir o PDF.");
        assertTrue(current() instanceof Adm_ConsultaContratosEdicoes);
    }
}
