package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import java.util.Map;

import org.junit.Test;

/** V1: the advertiser's dashboard, and sharing the listing on Facebook. */
public class AdvertiserDashboardTest extends AdvertiserBase {

    @Test
    public void dashboardShowsListingAndOffersShareOnce() throws Exception {
        central("4501", "Padaria Pão Quente");
        assertTrue(shown(), shown().contains("Padaria Pão Quente"));
        assertTrue(shown(), shown().contains("Ad: 00001001"));
        // The dashboard's load stores the upload preference locally.
        assertEquals("300", appRow("MiveRio", "SELECT compressfrom FROM upload_preferences").get("compressfrom"));

        // the server asks for the share prompt (letshare 1): it comes on the next return to the dashboard
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // The Facebook app is registered as installed on the device before the share prompt is
        // answered.
        shadowOf(app().getPackageManager()).installPackage(fb);
        click(R.id.bt_redessociais);
        assertTrue(current() instanceof AdmRedesSociais);
        // Returning to the dashboard is what brings up the prompt.
        back();
        see("Divulgue");
        // YES counts the click and hands the link to Facebook's share dialog (not followed here)
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<String, String> c = stored("SELECT * FROM cliques WHERE codcli='4501'");
        assertEquals("SFB", c.get("objeto"));
        assertEquals("26-0451", c.get("cto"));
        assertEquals("Padaria Pão Quente", c.get("nome"));
        // After YES the server's letshare is reset to 0, so the prompt comes only once.
        assertEquals("0", portalRow("SELECT letshare FROM anunciantes WHERE andautonum='00001001'").get("letshare"));
    }

    /** An unpaid contract shows the payment button and leaves the sections shut. */
    @Test
    public void unpaidContractLocksSections() throws Exception {
        Home_Anunciante h = central("4502", "Cantina Bella Itália");
        assertEquals(android.view.View.VISIBLE, h.findViewById(R.id.bt_pagto).getVisibility());
        // The sections are shut, so clicking one leaves the dashboard in place.
        h.findViewById(R.id.bt_fotos).performClick();
        settle(300);
        assertTrue(current() instanceof Home_Anunciante);
    }
}
