/*
 * Tests for the advertiser's posts: the list screen, the AdmCadastroImagens editor for a post's
 * picture, and the AdmMateriasTexto form for caption and text with its writing assistant. A
 * gallery pick is simulated by registering a byte stream under a content Uri and handing the
 * editor a RESULT_OK intent carrying that Uri. After a picture change, the app row adm_home.fotos
 * must become 1, and it must return to 0 once the dashboard has reloaded. Failure cases drop a
 * server table so that the request answers 500.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** V2: the advertiser's posts: list, a new one with its photo, caption and text (with the assistant). */
public class AdvertiserPostsTest extends AdvertiserBase {

    @Test
    public void newPostWithPhotoAndTextJoinsTheList() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_fotos);
        assertTrue(current() instanceof Home_Anunciante_Materias);
        see("Bolo de aipim");
        assertTrue(shown(), shown().contains("Plantão 24 horas"));

        click(R.id.bt_novo);
        AdmCadastroImagens img = (AdmCadastroImagens) current();
        see("Nova matéria");
        img.findViewById(R.id.bt_foto).performClick();
        // Captures the picker intent the editor launched, so that the result can be delivered back
        // to that same request.
        ShadowActivity.IntentForResult pick = shadowOf(img).getNextStartedActivityForResult();
        assertNotNull(pick);
        Uri foto = Uri.parse("content://media/external/images/media/77");
        // 4096 zero bytes are registered under the Uri so the editor has content to read when it
        // opens the chosen picture.
        shadowOf(app().getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(new byte[4096]));
        shadowOf(img).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(foto));
        // The new post is expected as order 3 with a non-empty photo; its id is kept to re-read
        // the same row after the text is saved.
        Map<String, String> m = stored("SELECT * FROM materias WHERE andautonum='00001001' AND ordem=3 AND foto<>''");
        runUntil(() -> "1".equals(appRow("MiveRio", "SELECT fotos FROM adm_home").get("fotos")), "the dashboard asked to reload");

        click(R.id.bt_texto);
        AdmMateriasTexto txt = (AdmMateriasTexto) current();
        // The assistant button becoming visible is taken as the sign that the text form has
        // finished loading.
        runUntil(() -> txt.findViewById(R.id.bt_chatai).getVisibility() == android.view.View.VISIBLE, "the text form");
        // Saving with both caption and text empty is refused with the message below.
        click(R.id.button);
        see("Escreva a legenda ou o texto.");
        answer(AlertDialog.BUTTON_NEUTRAL);

        // the assistant writes a text from a hint
        click(R.id.bt_chatai);
        // The hint dialog takes free text; from "pão de milho quentinho" the expected result
        // capitalises it, adds a full stop and appends "Venha conferir em Padaria Pão Quente!".
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) hint.findViewById(R.id.edit_text)).setText("pão de milho quentinho");
        answer(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> ((EditText) txt.findViewById(R.id.texto)).getText().toString().contains("Venha conferir"), "the assistant's text");
        assertEquals("Pão de milho quentinho. Venha conferir em Padaria Pão Quente!", ((EditText) txt.findViewById(R.id.texto)).getText().toString());

        type(R.id.legenda, "Pão de milho");
        click(R.id.button);
        see("Matéria gravada.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        // Re-reads the row by the id captured when the photo was stored, so the caption and text
        // are checked on the same post.
        m = portalRow("SELECT * FROM materias WHERE id=?", m.get("id"));
        assertEquals("Pão de milho", m.get("legenda"));
        assertTrue(m.get("texto"), m.get("texto").startsWith("Pão de milho quentinho"));

        // Going back shows the new caption first in the editor and then in the list, which is
        // expected to hold five entries.
        back();
        assertTrue(current() instanceof AdmCadastroImagens);
        see("Pão de milho");
        back();
        assertTrue(current() instanceof Home_Anunciante_Materias);
        see("Pão de milho");
        assertEquals(5, ((ListView) current().findViewById(R.id.listfeed)).getAdapter().getCount());
    }

    /** The logo (materiaid "0"): a new picture, the slogan in the text screen, and the dashboard reloads on return. */
    @Test
    public void logoAndSlogan() throws Exception {
        central("4501", "Padaria Pão Quente");
        // The logo button opens the same editor, already showing the slogan.
        click(R.id.bt_logotipo);
        AdmCadastroImagens img = (AdmCadastroImagens) current();
        see("O pão mais quente do Centro");
        img.findViewById(R.id.bt_foto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(img).getNextStartedActivityForResult();
        Uri foto = Uri.parse("content://media/external/images/media/78");
        shadowOf(app().getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(new byte[2048]));
        shadowOf(img).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(foto));
        runUntil(() -> "1".equals(appRow("MiveRio", "SELECT fotos FROM adm_home").get("fotos")), "the dashboard asked to reload");
        // The stored logo file name starts with "l" followed by the listing number 00001001 and an
        // underscore.
        assertTrue(portalRow("SELECT logo FROM cadastros WHERE andautonum='00001001'").get("logo").startsWith("l00001001_"));

        click(R.id.bt_texto);
        // For the logo, the text screen is expected to show the introduction text, and the test
        // waits for it to load.
        runUntil(() -> ((EditText) current().findViewById(R.id.texto)).getText().toString().equals("Fornadas o dia todo desde 1998."), "the introduction");
        // Two backs return to the dashboard, whose reload must reset the fotos flag to 0.
        back();
        back();
        assertTrue(current() instanceof Home_Anunciante);
        runUntil(() -> "0".equals(appRow("MiveRio", "SELECT fotos FROM adm_home").get("fotos")), "the dashboard reloaded");
    }

    /** The assistant's server fails: the waiting dialog closes, the button stops spinning and the user is told. */
    @Test
    public void assistantFailureIsReported() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_logotipo);
        see("O pão mais quente do Centro");
        click(R.id.bt_texto);
        runUntil(() -> ((EditText) current().findViewById(R.id.texto)).getText().toString().equals("Fornadas o dia todo desde 1998."), "the introduction");
        portalExec("DROP TABLE assistente");   // the server answers 500
        click(R.id.bt_chatai);
        // Item 0 of the assistant's option list is chosen; it is performed with a null view, so
        // only the position matters.
        ListView opcoes = ShadowDialog.getLatestDialog().findViewById(R.id.optionsListView);
        opcoes.performItemClick(null, 0, 0);   // "Resumir o texto"
        see("Houve um erro ao buscar os dados.");
        assertFalse("the loading dialog closed", waiting("Aguarde..."));
        // A rotation of 0 shows the assistant button's spinning has stopped after the failure.
        assertEquals(0f, current().findViewById(R.id.bt_chatai).getRotation(), 0f);
    }

    /** A post edited on an earlier visit, the list opened again and the app sent to the background and back: the header row keeps its text. */
    @Test
    public void resumeWithoutEditKeepsHeaderRow() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_fotos);
        see("Bolo de aipim");
        ListView list = current().findViewById(R.id.listfeed);
        // Position 1 is clicked to open an existing post in the editor, so an edit has happened on
        // this earlier visit.
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle(300);
        assertTrue(current() instanceof AdmCadastroImagens);
        back();
        back();
        click(R.id.bt_fotos);
        see("Bolo de aipim");
        // After the list is reopened and the app is sent to the background and back, the header
        // row must still show its prompt text.
        awayAndBack();
        assertTrue(shown(), shown().contains("Toque aqui para voltar"));
    }
}
