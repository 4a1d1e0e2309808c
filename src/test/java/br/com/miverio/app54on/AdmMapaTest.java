package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** R15: a listing's map point (the map itself needs Google Play services, which Robolectric lacks). */
public class AdmMapaTest extends AdmTestBase {

    /** R15: the device's GPS is captured for the listing and handed back to its map. */
    @Test
    public void listingMapTakesTheDevicesGps() throws Exception {
        admin();
        open(Adm_Mapa.class, "origem", "Home_Anunciante", "andautonum", "00001001");
        click(R.id.buttonmeugps);
        runUntil(() -> current() instanceof Adm_Mapa && "GeoCapturaAdm".equals(current().getIntent().getStringExtra("origem")), "the map with the GPS");
        assertEquals(String.valueOf(LAT), current().getIntent().getStringExtra("latitude"));
        assertEquals("00001001", current().getIntent().getStringExtra("andautonum"));
    }
}
