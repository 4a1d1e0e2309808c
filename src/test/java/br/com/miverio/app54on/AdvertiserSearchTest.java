/*
 * Admin search tests. pick logs in as ADMIN, opens the given search screen and types a query. It
 * then waits until the first suggestion's text contains the expected string, taps it, and returns
 * the intent that the tap started. Each test then checks the target screen and the extras it was
 * given.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** V12: the admin finds an advertiser to open its contract menu; V13: a client contract to renew. */
public class AdvertiserSearchTest extends AdvertiserBase {

    /**
     * Returns the consumed next-started intent, so each test sees only the screen its tap opened.
     */
    Intent pick(Class<?> searchScreen, String typed, String expected) {
        loggedIn("ADMIN", "Carlos Admin");
        open(searchScreen.asSubclass(android.app.Activity.class));
        type(R.id.busca, typed);
        ListView list = current().findViewById(R.id.listfeed);
        // String.valueOf keeps a null first item from throwing while the suggestions are still
        // loading.
        waitFor(() -> list.getAdapter() != null && String.valueOf(list.getAdapter().getItem(0)).contains(expected), "the suggestions");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Peeking waits without consuming; getNextStartedActivity then removes and returns the
        // intent.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the next screen");
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void findAdvertiserOpensContractMenuAndHistory() {
        // The lowercase partial query is expected to find "Cantina Bella", with its contract
        // 26-0452 and login 4502 passed on.
        Intent next = pick(AdmBusca.class, "cantina bel", "Cantina Bella");
        assertEquals(Adm_Contrato_Menu.class.getName(), next.getComponent().getClassName());
        assertEquals("26-0452", next.getStringExtra("cto"));
        assertEquals("4502", next.getStringExtra("login_codigo"));
        // The app-side admbusca row for the contract is expected to hold the advertiser's name.
        assertTrue(appRow("MiveRio", "SELECT texto FROM admbusca WHERE cto='26-0452'").get("texto").contains("Cantina Bella"));
    }

    @Test
    public void findClientContractToRenew() {
        // The unaccented "padaria pao" must still find contract 26-0451, which opens the renewal
        // screen.
        Intent next = pick(AdmBusca_Clientes.class, "padaria pao", "CTO: 26-0451");
        assertEquals(Adm_Renovar.class.getName(), next.getComponent().getClassName());
        assertEquals("26-0451", next.getStringExtra("cto"));
    }
}
