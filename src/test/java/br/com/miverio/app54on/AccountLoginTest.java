/*
 * Drives the login screens under Robolectric by typing into views, clicking buttons and waiting
 * for dialog text, then checks both the app's local login rows and the portal's rows. Each test
 * first reads the device's user id from the local login table's free1 column, so portal rows in
 * login_devices and usuarios can be matched to this device. Failure paths are forced by changing a
 * portal table with portalExec after the screen is up and before the click that sends the request,
 * so only that request fails.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

/** A1-A5: log in, recover the code, switch saved logins, the associate's login card, log off. */
public class AccountLoginTest extends AccountTestBase {

    /** A1: empty fields, a wrong password, then the advertiser's and the admin's logins, checked by the stand-in. */
    @Test
    public void logsInAdvertiserAndAdmin() throws Exception {
        start();
        // free1 is read before any login, so it identifies the device rather than a login, and
        // later portal queries filter by it.
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        Login login = loaded(open(Login.class));
        click(login, R.id.button2);
        // With both fields empty the prompt is checked at once, with no waitFor, so it must appear
        // before any request is made.
        assertTrue(dialogText(), dialogText().contains("Digite Código e Senha"));
        press(DialogInterface.BUTTON_NEUTRAL);

        type(login, R.id.codigo, "4501");
        type(login, R.id.senha, "errada");
        click(login, R.id.button2);
        // The wrong password is judged by the portal, so the test polls for the refusal;
        // afterwards the local table must still have no row for 4501.
        waitFor(() -> dialogText().contains("incorretos"), "the refusal");
        assertNull(appRow("Usuario", "SELECT codigo FROM login WHERE codigo='4501'"));
        press(DialogInterface.BUTTON_NEUTRAL);

        // Only the password is retyped; the code field still holds 4501 from the refused attempt.
        type(login, R.id.senha, "pao123");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("Padaria Pão Quente, você fez seu login com sucesso"), "the welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity takes the started intent off the queue, so the admin check below
        // sees only what the admin login starts.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Home_Anunciante.class.getName(), next.getComponent().getClassName());
        Map<String, String> l = appRow("Usuario", "SELECT nome, codigo, entidade_id, free2, free3, free4 FROM login");
        // The columns are joined in a fixed order (name, code, entity id, free2, free3, free4), so
        // one message shows every mismatch.
        assertEquals("Padaria Pão Quente|4501|3|ASSERV|1001|54",
                String.join("|", l.get("nome"), l.get("codigo"), l.get("entidade_id"), l.get("free2"), l.get("free3"), l.get("free4")));
        // login_multi keeps this login as a saved entry that can be switched to later.
        assertNotNull(appRow("Usuario", "SELECT * FROM login_multi WHERE codigo='4501' AND entidade='ASSERV'"));
        assertNotNull(portalRow("SELECT * FROM login_devices WHERE codigo='4501' AND userid=? AND logado='1'", userid));

        // A fresh Login screen is opened without logging off, so the admin login is made on top of
        // the advertiser's.
        login = loaded(open(Login.class));
        type(login, R.id.codigo, "00000");
        type(login, R.id.senha, "adm54");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("Você fez o login de Administrador"), "the admin welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Adm_Menu.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Admin level 8 must be stored both locally and in the portal's usuarios row for this
        // device.
        assertEquals("8", appRow("Usuario", "SELECT admin FROM login").get("admin"));
        assertEquals("8", portalRow("SELECT admin FROM usuarios WHERE id=?", userid).get("admin"));
    }

    /** A1: a login whose request fails (the stand-in answers 500) closes the loading dialog and shows the login error. */
    @Test
    public void failedLoginRequestShowsError() throws Exception {
        start();
        Login login = loaded(open(Login.class));
        // The table is dropped only after the screen has loaded, so only the login request fails.
        portalExec("DROP TABLE logins");
        type(login, R.id.codigo, "4501");
        type(login, R.id.senha, "pao123");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("Houve um problema ao tentar realizar o seu login"), "the login error");
        assertFalse("the loading dialog closed", AdvertiserBase.waiting("Aguarde..."));
    }

    /** A2: the help button offers e-mail or SMS; an unknown e-mail is offered again, a known one gets the code sent. */
    @Test
    public void recoversCodeByEmail() throws Exception {
        start();
        Login login = loaded(open(Login.class));
        login.findViewById(R.id.buttonhelp).performClick();
        // Choosing the e-mail row opens a dialog with a single text field, which editIn finds by
        // walking the dialog's views.
        tapRow((ListView) dialog().findViewById(R.id.optionsListView), "e-mail");
        editIn().setText("ninguem@x.example");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("não encontrado"), "the miss");
        press(DialogInterface.BUTTON_NEUTRAL);   // offers the e-mail again
        editIn().setText("padaria@pao.example");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Enviamos seu código e senha"), "the answer");
        // envios records what the portal sent: the channel and a text that must hold both the code
        // and the password.
        Map<String, String> sent = portalRow("SELECT * FROM envios WHERE destino='padaria@pao.example'");
        assertEquals("email", sent.get("canal"));
        assertTrue(sent.get("texto"), sent.get("texto").contains("4501") && sent.get("texto").contains("pao123"));
    }

    /** A3: from the associate's login card a new login is made, then the first one switched back to (the stand-in knows it on this device); one logged off elsewhere is refused. */
    @Test
    public void switchesSavedLogins() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_login);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        // The first startNext opens the card's multi-login screen; its dialog's positive button
        // leads to a new login.
        click((LoginA) startNext(), R.id.button_loginmulti);
        startNext();
        press(DialogInterface.BUTTON_POSITIVE);   // NOVO LOGIN
        // The second card, 100200300402, becomes the active login, so the card reopened from the
        // drawer shows its holder.
        drawer(entra((Login) startNext(), "100200300402", "1111"), R.id.nav_login);
        LoginA card = (LoginA) startNext();
        assertEquals("JOÃO PEREIRA", text(card, R.id.name));
        click(card, R.id.button_loginmulti);
        startNext();
        ListView choices = ((android.app.AlertDialog) dialog()).getListView();
        // Two choices, one for each login saved in login_multi.
        assertEquals(2, choices.getAdapter().getCount());
        tapRow(choices, "ASSERV-100200300401");
        // The switch completes asynchronously; the wait ends once any activity has been queued.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the switch");
        assertEquals("Abertura", started());
        assertEquals("MARIA SOUZA", appRow("Usuario", "SELECT nome FROM login").get("nome"));
        assertEquals("1", portalRow("SELECT logado FROM login_devices WHERE codigo='100200300401' AND userid=?", userid).get("logado"));
        // Switching keeps both device rows: the first becomes logado 1, the second logado 0, and
        // neither is deleted.
        assertEquals("0", portalRow("SELECT logado FROM login_devices WHERE codigo='100200300402' AND userid=?", userid).get("logado"));

        // With the second login's device row gone, the portal no longer knows that login on this
        // device, so switching to it must be refused.
        portalExec("DELETE FROM login_devices WHERE codigo='100200300402'");
        // card is the LoginA instance opened before the switch, reused here.
        click(card, R.id.button_loginmulti);   // back on the card
        startNext();
        tapRow(((android.app.AlertDialog) dialog()).getListView(), "ASSERV-100200300402");
        waitFor(() -> dialogText().contains("Houve um problema ao tentar realizar o seu login"), "the refusal");
    }

    /** A4 and A5 (associate): Home's Login shows the card: name, card in groups of three and entity; its logoff ends the login here and on the stand-in. */
    @Test
    public void associateCardThenLogoff() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_login);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        LoginA card = (LoginA) startNext();
        // The card number 100200300401 is shown as four groups of three digits separated by
        // spaces.
        assertEquals("MARIA SOUZA|100 200 300 401|ASSERV", text(card, R.id.name) + "|" + text(card, R.id.card) + "|" + text(card, R.id.entidade));
        click(card, R.id.button_logoff);
        LogoffPF off = (LogoffPF) startNext();
        click(off, R.id.buttonlogoff);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the notice");
        Intent aviso = shadowOf(app()).getNextStartedActivity();
        assertEquals("Você foi desconectado desta conta.", aviso.getStringExtra("msg"));
        // After the notice no other activity may follow.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The local login row stays, but its code is null; appRow returns the row, otherwise .get
        // would throw.
        assertNull(appRow("Usuario", "SELECT codigo FROM login").get("codigo"));
        assertNull(appRow("Usuario", "SELECT * FROM login_multi WHERE codigo='100200300401'"));
        // Unlike a switch, logoff deletes both the saved login and the portal's device row.
        assertNull(portalRow("SELECT * FROM login_devices WHERE codigo='100200300401' AND userid=?", userid));
    }

    /** A5 (associate): a logoff the stand-in can't answer (500) keeps the login and says the server wasn't reached. */
    @Test
    public void associateLogoffUnanswered() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_login);
        click((LoginA) startNext(), R.id.button_logoff);
        LogoffPF off = (LogoffPF) startNext();
        // Dropping login_devices after LogoffPF has opened makes only the logoff request fail.
        portalExec("DROP TABLE login_devices");
        click(off, R.id.buttonlogoff);
        waitFor(() -> dialogText().contains("Não foi possível contatar o servidor"), "the failure");
        // The local code is unchanged, so a failed logoff leaves the login in place.
        assertEquals("100200300401", appRow("Usuario", "SELECT codigo FROM login").get("codigo"));
    }

    /** A5 (advertiser, admin): Logoff clears the advertiser's login; LogoffAdmin ends the device's admin level. */
    @Test
    public void advertiserAndAdminLogoff() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        logIn("4501", "pao123");
        // The origem extra names the screen that Logoff was opened from.
        Logoff off = open(Logoff.class, "origem", "Home_Anunciante");
        click(off, R.id.buttonlogoff);
        waitFor(() -> dialogText().contains("Você foi desconectado da sua conta"), "the goodbye");
        assertNull(appRow("Usuario", "SELECT codigo FROM login").get("codigo"));
        assertNull(portalRow("SELECT * FROM login_devices WHERE codigo='4501' AND userid=?", userid));

        logIn("00000", "adm54");
        LogoffAdmin adm = open(LogoffAdmin.class);
        click(adm, R.id.buttonlogoff);
        waitFor(() -> dialogText().contains("Você fez o Logoff"), "the admin logoff");
        assertEquals("0", appRow("Usuario", "SELECT admin FROM login").get("admin"));
        // Admin logoff resets the level to 0 both locally and in the portal's usuarios row.
        assertEquals("0", portalRow("SELECT admin FROM usuarios WHERE id=?", userid).get("admin"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Home", started());
    }

    /**
     * Returns the first EditText in the current dialog's view tree, or null if it has none.
     */
    private static EditText editIn() {
        return find(dialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order: the view itself if it is an EditText, else the first
     * match among its descendants, else null.
     */
    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
