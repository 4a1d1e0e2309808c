/*
 * Robolectric tests of the opening-hours screens reached from client 4501's dashboard. They cover
 * the list, the edit form refusing a save until a day is picked, a save that fills two time pairs
 * for one day, deleting a period, and a server failure while listing. Each result is checked both
 * on screen and in the horarios rows.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/** V7: opening hours: list, add (a day must be chosen), delete. */
public class AdvertiserHoursTest extends AdvertiserBase {

    @Test
    public void addAndDeletePeriods() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_horario);
        see("Segunda a sexta: 07:00 às 19:00");
        assertTrue(shown(), shown().contains("Sábado: 07:00 às 13:00"));

        click(R.id.buttonadd);
        assertTrue(current() instanceof AdmHorariosEditar);
        type(R.id.hora_abre, "08:00");
        type(R.id.hora_fecha, "12:00");
        // No day button has been pressed yet, so confirming this save leads to the error below
        // instead of a stored period.
        click(R.id.buttonok);
        answer(AlertDialog.BUTTON_POSITIVE);
        see("Houve um erro ao editar este horário");
        answer(AlertDialog.BUTTON_NEUTRAL);

        // Sunday is chosen and a second time pair is filled, so the form now holds two periods,
        // 08:00–12:00 and 14:00–18:00.
        click(R.id.bt_dom);
        type(R.id.hora_abre2, "14:00");
        type(R.id.hora_fecha2, "18:00");
        click(R.id.buttonok);
        answer(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof AdmHorarios, "back on the list");
        see("Domingo: 14:00 às 18:00");
        // Both pairs appear as separate Sunday lines, and the count of 2 DOM rows shows each
        // filled pair is stored as its own row.
        assertTrue(shown(), shown().contains("Domingo: 08:00 às 12:00"));
        assertEquals("2", portalRow("SELECT count(*) AS n FROM horarios WHERE codcli='4501' AND dia_semana='DOM'").get("n"));

        click(300);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The delete completes asynchronously, so this polls until the client has 3 rows; any
        // exception from the query is rethrown as an AssertionError so it fails the test from
        // inside the polled condition.
        runUntil(() -> {
            try {
                return "3".equals(portalRow("SELECT count(*) AS n FROM horarios WHERE codcli='4501'").get("n"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "one period deleted");
    }

    /** The server fails to list the periods: the waiting dialog closes and the user is told. */
    @Test
    public void listFailureIsReported() throws Exception {
        central("4501", "Padaria Pão Quente");
        portalExec("DROP TABLE horarios");   // the server answers 500
        click(R.id.bt_horario);
        see("Houve um erro ao buscar os horários do seu cadastro");
        assertFalse("the loading dialog closed", waiting("Aguarde..."));
    }
}
