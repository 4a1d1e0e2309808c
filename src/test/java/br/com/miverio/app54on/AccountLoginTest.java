package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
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
        startApp(Home.class);
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        Login login = open(Login.class);
        click(login, R.id.button2);
        assertTrue(dialogText(), dialogText().contains("Digite Código e Senha"));
        press(DialogInterface.BUTTON_NEUTRAL);

        type(login, R.id.codigo, "4501");
        type(login, R.id.senha, "errada");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("incorretos"), "the refusal");
        assertNull(appRow("Usuario", "SELECT codigo FROM login WHERE codigo='4501'"));
        press(DialogInterface.BUTTON_NEUTRAL);

        type(login, R.id.senha, "pao123");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("Padaria Pão Quente, você fez seu login com sucesso"), "the welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Home_Anunciante.class.getName(), next.getComponent().getClassName());
        Map<String, String> l = appRow("Usuario", "SELECT nome, codigo, entidade_id, free2, free3, free4 FROM login");
        assertEquals("Padaria Pão Quente|4501|3|ASSERV|1001|54",
                String.join("|", l.get("nome"), l.get("codigo"), l.get("entidade_id"), l.get("free2"), l.get("free3"), l.get("free4")));
        assertNotNull(appRow("Usuario", "SELECT * FROM login_multi WHERE codigo='4501' AND entidade='ASSERV'"));
        assertNotNull(portalRow("SELECT * FROM login_devices WHERE codigo='4501' AND userid=? AND logado='1'", userid));

        login = open(Login.class);
        type(login, R.id.codigo, "00000");
        type(login, R.id.senha, "adm54");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("Você fez o login de Administrador"), "the admin welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Adm_Menu.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8", appRow("Usuario", "SELECT admin FROM login").get("admin"));
        assertEquals("8", portalRow("SELECT admin FROM usuarios WHERE id=?", userid).get("admin"));
    }

    /** A2: the help button offers e-mail or SMS; an unknown e-mail is offered again, a known one gets the code sent. */
    @Test
    public void recoversCodeByEmail() throws Exception {
        startApp(Home.class);
        Login login = open(Login.class);
        View help = login.findViewById(R.id.buttonhelp);
        waitFor(() -> help.getVisibility() == View.VISIBLE, "the help button");
        help.performClick();
        tapRow((ListView) dialog().findViewById(R.id.optionsListView), "e-mail");
        editIn().setText("ninguem@x.example");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("não encontrado"), "the miss");
        press(DialogInterface.BUTTON_NEUTRAL);   // offers the e-mail again
        editIn().setText("padaria@pao.example");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().contains("Enviamos seu código e senha"), "the answer");
        Map<String, String> sent = portalRow("SELECT * FROM envios WHERE destino='padaria@pao.example'");
        assertEquals("email", sent.get("canal"));
        assertTrue(sent.get("texto"), sent.get("texto").contains("4501") && sent.get("texto").contains("pao123"));
    }

    private static EditText editIn() {
        return find(dialog().getWindow().getDecorView());
    }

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
