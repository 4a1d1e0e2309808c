/*
 * Tests for AdmMeta, the screen that chooses where posts are published. With no meta_tokens row
 * for the client, opening it starts the facebook_login screen, which shadowNext detects. With a
 * token row, it lists the Facebook pages and Instagram account, and each choice is written to
 * meta_selecao. A failed profile read must end the wait and show the 500 code.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;

/** V3: the Facebook page and Instagram account posts are published to, once the Meta account is linked. */
public class AdvertiserMetaTest extends AdvertiserBase {

    @Test
    public void pickPublishingTargets() throws Exception {
        loggedIn("4501", "Padaria Pão Quente");
        // not linked yet: the Meta login comes first
        show(new android.content.Intent(app(), AdmMeta.class).putExtra("andautonum", "00001001").putExtra("codcli", "4501"));
        waitFor(() -> shadowNext() != null, "the Meta login");

        // linked, as facebook_login's save leaves it
        portalExec("INSERT INTO meta_tokens (codcli, token, appid, userid, salvo) VALUES ('4501', 'tok', 'app', ?, '2026-12-01 10:00')", userid);
        // The app is closed and the screen opened again so that it loads with the token row now
        // present.
        closeApp();
        open(AdmMeta.class, "andautonum", "00001001", "codcli", "4501");
        see("Pão Quente Eventos");
        assertTrue(shown(), shown().contains("@paoquente.eventos"));
        RadioGroup pages = current().findViewById(R.id.facebook_pages_group);
        RadioButton second = null;
        // Picks the radio button whose label contains "Eventos"; if several match, the last one
        // wins, and if none match, second stays null and the test fails at the click.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof RadioButton && ((RadioButton) pages.getChildAt(i)).getText().toString().contains("Eventos")) {
                second = (RadioButton) pages.getChildAt(i);
            }
        }
        second.performClick();
        settle(300);
        // Choosing the Eventos page stores its page id, 7002, for the client.
        assertEquals("7002", stored("SELECT * FROM meta_selecao WHERE codcli='4501'").get("facebook_page"));
        ((RadioButton) current().findViewById(R.id.option3)).performClick();
        // option3 is expected to be stored as shareoption 3.
        settle(500);
        assertEquals("3", portalRow("SELECT shareoption FROM meta_selecao WHERE codcli='4501'").get("shareoption"));
    }

    /** V3: the profile can't be read (the server answers 500): the wait ends and the user is told. */
    @Test
    public void profileReadFailureIsShown() throws Exception {
        loggedIn("4501", "Padaria Pão Quente");
        portalExec("DROP TABLE meta_selecao");
        open(AdmMeta.class, "andautonum", "00001001", "codcli", "4501");
        see("Código: 500");
        assertFalse("the loading dialog closed", waiting("Aguarde ... Buscando seu perfil"));
    }

    /**
     * Returns "login" only when the next started activity's class name ends with facebook_login,
     * and null otherwise, including when nothing was started or the intent has no component.
     * peekNextStartedActivity does not consume the intent.
     */
    String shadowNext() {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("facebook_login") ? "login" : null;
    }
}
