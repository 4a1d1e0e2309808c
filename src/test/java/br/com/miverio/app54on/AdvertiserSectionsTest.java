/*
 * Tests for client 4501's dashboard sections: social networks in redes, restaurant amenities,
 * general amenities and payment methods, which share the single slash-separated extras field, the
 * SEO data in metadados, and the password. Successful saves are checked in the server rows.
 * Several tests also expect the section's flag in secoes to become 1 and the dashboard button to
 * switch to its _ok drawable, which drawn reads back. The failure tests drop a server table so
 * that the request answers 500, and check that the waiting dialog closes and an error is shown.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;

/** V4 social networks, V5 amenities, V6 payment methods, V8 SEO data, V9 password: each opened from the dashboard. */
public class AdvertiserSectionsTest extends AdvertiserBase {

    /**
     * Every test here starts on the same advertiser's dashboard.
     */
    void dashboard() {
        central("4501", "Padaria Pão Quente");
    }

    @Test
    public void socialNetworksRefuseABadPhoneThenSave() throws Exception {
        dashboard();
        click(R.id.bt_redessociais);
        // The form loads asynchronously, so the test waits until the stored Facebook value has
        // been filled in.
        runUntil(() -> ((EditText) current().findViewById(R.id.social1)).getText().toString().equals("facebook.com/paoquente"), "the stored values");
        assertEquals("Balcão", ((EditText) current().findViewById(R.id.social4n)).getText().toString());
        // "5199" is too short to be a phone number, so the save is refused with the error below
        // and nothing is stored.
        type(R.id.social4a, "5199");
        click(R.id.buttonok);
        answer(AlertDialog.BUTTON_POSITIVE);
        see("Houve um erro ao atualizar os dados.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        // The phone 51999021234 is expected to be stored as "(51) 99902-1234" with its label after
        // a slash. It is joined by a comma to the existing Balcão pair, which stays first.
        type(R.id.social4a, "51999021234");
        type(R.id.social4an, "Encomendas");
        type(R.id.social6, "@paoquente.tiktok");
        click(R.id.buttonok);
        answer(AlertDialog.BUTTON_POSITIVE);
        see("Dados atualizados com sucesso.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> current() instanceof Home_Anunciante, "back on the dashboard");
        java.util.Map<String, String> r = portalRow("SELECT * FROM redes WHERE codcli='4501'");
        assertTrue(r.get("s4"), r.get("s4").matches("\\(51\\) 99901-1001/Balcão,\\(51\\) 99902-1234/Encomendas"));
        assertEquals("@paoquente.tiktok", r.get("s6"));
    }

    /** V4: a LinkedIn profile alone is a filled section, for the server and on the dashboard. */
    @Test
    public void linkedInAloneFillsTheSection() throws Exception {
        dashboard();
        click(R.id.bt_redessociais);
        runUntil(() -> ((EditText) current().findViewById(R.id.social1)).getText().toString().equals("facebook.com/paoquente"), "the stored values");
        // Clears every other network field, leaving LinkedIn (social7) as the only value.
        for (int id : new int[]{R.id.social1, R.id.social2, R.id.social3, R.id.social4, R.id.social4n}) type(id, "");
        type(R.id.social7, "linkedin.com/company/paoquente");
        click(R.id.buttonok);
        answer(AlertDialog.BUTTON_POSITIVE);
        see("Dados atualizados com sucesso.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> current() instanceof Home_Anunciante, "back on the dashboard");
        // In SQLite, || yields NULL if any operand is NULL. So "outras" is the empty string only
        // if the cleared fields are stored as empty strings, which the expected "|linkedin…" value
        // requires.
        java.util.Map<String, String> r = portalRow("SELECT s1 || s2 || s3 || s4 || s5 || s6 AS outras, s7 FROM redes WHERE codcli='4501'");
        assertEquals("|linkedin.com/company/paoquente", r.get("outras") + "|" + r.get("s7"));
        // The urs flag set to 1 marks the social section as filled on the server, and the button's
        // _ok image confirms it on the dashboard.
        assertEquals("1", portalRow("SELECT valor FROM secoes WHERE codcli='4501' AND flag='urs'").get("valor"));
        assertEquals(R.drawable.home_anunciante_social_ok, drawn(R.id.bt_redessociais));
    }

    /** V5: restaurant amenities and meal vouchers stored beside the other screens' codes; the dashboard marks the section filled. */
    @Test
    public void restaurantAmenitiesFillTheirSection() throws Exception {
        dashboard();
        // Before any save, the restaurant button shows its plain drawable.
        assertEquals(R.drawable.home_anunciante_restaurante, drawn(R.id.bt_restaurante));
        click(R.id.bt_restaurante);
        // Waits until the screen is open and its "Aguarde..." text is gone, meaning the stored
        // amenities have loaded.
        runUntil(() -> current() instanceof AdmComodidadesRestaurante && !shown().contains("Aguarde..."), "the stored amenities");
        ((CheckBox) current().findViewById(R.id.c201)).setChecked(true);
        ((CheckBox) current().findViewById(R.id.c602)).setChecked(true);
        click(R.id.buttonok);
        see("Dados atualizados com Sucesso.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> current() instanceof Home_Anunciante, "back on the dashboard");
        // Compared as sorted sets of the slash-separated codes, so order and duplicates don't
        // matter. The two ticked codes 201 and 602 must join the six codes already present.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("010", "250", "101", "102", "131", "302", "201", "602")),
                new java.util.TreeSet<>(java.util.Arrays.asList(portalRow("SELECT extras FROM extras WHERE codcli='4501'").get("extras").split("/"))));
        // The ucr flag marks the restaurant section as filled.
        assertEquals("1", portalRow("SELECT valor FROM secoes WHERE codcli='4501' AND flag='ucr'").get("valor"));
        assertEquals(R.drawable.home_anunciante_restaurante_ok, drawn(R.id.bt_restaurante));
    }

    /** V5: the server fails to save the amenities: the waiting dialog closes and the user is told. */
    @Test
    public void amenitiesSaveFailureIsReported() throws Exception {
        dashboard();
        click(R.id.bt_restaurante);
        runUntil(() -> current() instanceof AdmComodidadesRestaurante && !shown().contains("Aguarde..."), "the stored amenities");
        ((CheckBox) current().findViewById(R.id.c201)).setChecked(true);
        // The table is dropped after the form has loaded, so only the save fails.
        portalExec("DROP TABLE extras");   // the server answers 500
        click(R.id.buttonok);
        see("Houve um erro ao atualizar os dados.");
        assertFalse("the loading dialog closed", waiting("Aguarde..."));
    }

    /** V4: the stored networks can't be read (the server answers 500): the wait ends and the user is told. */
    @Test
    public void socialNetworksReadFailureIsShown() throws Exception {
        dashboard();
        portalExec("DROP TABLE redes");
        click(R.id.bt_redessociais);
        see("Houve um erro ao atualizar os dados.");
        assertFalse("the loading dialog closed", waiting("Aguarde..."));
    }

    /** V8: the save fails on the server (500): the wait ends and the user learns it was not saved. */
    @Test
    public void seoDataSaveFailureIsShown() throws Exception {
        dashboard();
        click(R.id.bt_metadados);
        // The stored keywords must load before the table is dropped, so that only the save hits
        // the 500.
        runUntil(() -> ((EditText) current().findViewById(R.id.keywords)).getText().toString().contains("pão de queijo"), "the stored keywords");
        portalExec("DROP TABLE metadados");
        type(R.id.keywords, "padaria, pão de milho");
        click(R.id.button);
        see("Houve um erro ao gravar");
        assertFalse("the loading dialog closed", waiting("Aguarde..."));
    }

    /** The picture a dashboard button shows (its "_ok" one once the section is filled). */
    int drawn(int button) {
        // Returns the resource id the button's current drawable was created from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((android.widget.ImageButton) current().findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void amenitiesSavedAndPaymentsShown() throws Exception {
        dashboard();
        click(R.id.bt_comodidades);
        // c010 being ticked shows the stored amenities have loaded.
        runUntil(() -> ((CheckBox) current().findViewById(R.id.c010)).isChecked(), "the stored amenities");
        ((CheckBox) current().findViewById(R.id.c011)).setChecked(true);
        ((CheckBox) current().findViewById(R.id.c607)).setChecked(true);
        click(R.id.buttonok);
        see("Dados atualizados com Sucesso.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        String extras = portalRow("SELECT extras FROM extras WHERE codcli='4501'").get("extras");
        // the ticked amenities added, the payment codes (edited on another screen) kept
        assertTrue(extras, extras.contains("011") && extras.contains("607") && extras.contains("010") && extras.contains("101/102"));

        runUntil(() -> current() instanceof Home_Anunciante, "back on the dashboard");
        click(R.id.bt_cartoes);
        // c101 ticked and c103 unticked reflect the stored payment codes before any change.
        runUntil(() -> ((CheckBox) current().findViewById(R.id.c101)).isChecked(), "the stored payment methods");
        assertFalse(((CheckBox) current().findViewById(R.id.c103)).isChecked());
        // The upg flag is reset to 0 here, so the later check proves it is this save that sets it
        // to 1.
        portalExec("UPDATE secoes SET valor='0' WHERE codcli='4501' AND flag='upg'");
        ((CheckBox) current().findViewById(R.id.c103)).setChecked(true);
        ((CheckBox) current().findViewById(R.id.c101)).setChecked(false);
        click(R.id.buttonok);   // sends "&d=CARTÕES" unencoded, as the app does
        see("Dados atualizados com Sucesso.");
        // c103 replaces c101 among the payment codes, while amenity codes such as 010, 011 and 607
        // from the previous save stay.
        extras = portalRow("SELECT extras FROM extras WHERE codcli='4501'").get("extras");
        // the payment codes replaced by the ticked ones, the amenities kept; the payments section marked filled
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("010", "011", "607", "250", "103", "102", "131", "302")),
                new java.util.TreeSet<>(java.util.Arrays.asList(extras.split("/"))));
        assertEquals("1", portalRow("SELECT valor FROM secoes WHERE codcli='4501' AND flag='upg'").get("valor"));
    }

    @Test
    public void seoDataAndPassword() throws Exception {
        dashboard();
        click(R.id.bt_metadados);
        runUntil(() -> ((EditText) current().findViewById(R.id.keywords)).getText().toString().contains("pão de queijo"), "the stored keywords");
        type(R.id.keywords, "padaria, pão de milho");
        // Only the first line of the two-line description is checked, as a prefix of the stored
        // value.
        type(R.id.metadescricaogeral, "Padaria no Centro.\nAberta aos sábados.");
        click(R.id.button);
        see("Dados atualizados com Sucesso.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        runUntil(() -> current() instanceof Home_Anunciante, "back on the dashboard");
        java.util.Map<String, String> m = portalRow("SELECT * FROM metadados WHERE codcli='4501'");
        assertEquals("padaria, pão de milho", m.get("keywords"));
        assertTrue(m.get("descricao"), m.get("descricao").startsWith("Padaria no Centro."));

        click(R.id.bt_senha);
        // The password screen opens showing its rule: 4 to 8 digits.
        see("A nova senha deve ter de 4 a 8 números.");
        // Two different entries are refused with a mismatch message before any request is made.
        type(R.id.senha1, "2468");
        type(R.id.senha2, "2469");
        click(R.id.buttonok);
        see("As senhas não conferem.");
        answer(AlertDialog.BUTTON_NEUTRAL);
        type(R.id.senha2, "2468");
        click(R.id.buttonok);
        // The stored password is polled until it reads 2468; query exceptions are rethrown as
        // AssertionError so they fail the test from inside the condition.
        runUntil(() -> {
            try {
                return "2468".equals(portalRow("SELECT senha FROM logins WHERE codigo='4501'").get("senha"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the new password stored");
    }
}
