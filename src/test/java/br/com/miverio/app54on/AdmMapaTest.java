package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** R15, R16: the sales staff's maps, drawn on the map renderer's stand-in (ShadowMapa). */
@Config(shadows = ShadowMapa.class)
public class AdmMapaTest extends AdmTestBase {

    /** R15, from the contract's central: the device's GPS is captured for the listing, shown as its map point and saved. */
    @Test
    public void listingMapSavesTheDevicesGps() throws Exception {
        central("26-0451");
        click(R.id.bt_mapa);
        until(Adm_Mapa.class);
        // Markers are matched on String.valueOf(latitude), so the expected text must be the
        // double's exact printed form.
        runUntil(() -> marker("-30.0305172") != null, "the listing's stored point on the map");
        click(R.id.buttonmeugps);
        // The GPS capture reopens Adm_Mapa with origem GeoCapturaAdm, and the wait is for that
        // instance.
        runUntil(() -> current() instanceof Adm_Mapa && "GeoCapturaAdm".equals(current().getIntent().getStringExtra("origem")), "the map with the GPS");
        runUntil(() -> marker(String.valueOf(LAT)) != null, "the GPS point on the map");
        click(R.id.buttonconfirmar);
        runUntil(() -> String.valueOf(LAT).equals(portalValue("SELECT lat FROM adm_clientes WHERE andautonum='00001001'")), "the point saved");
        assertEquals(String.valueOf(LNG), portalValue("SELECT lng FROM adm_clientes WHERE andautonum='00001001'"));
    }

    /** R16: the clients near a contract's client are the map's markers, the contract's own among them. */
    @Test
    public void nearbyClientsAreMarkers() throws Exception {
        admin();
        open(Adm_Contrato_Proximos.class, "cto", "26-0451", "cli", "0", "userid", userid);
        runUntil(() -> marker("-30.0341873") != null, "a nearby client on the map");
        assertTrue(marker("-30.0305172") != null);
        // The count in the text must equal every marker drawn, the contract's own included.
        see(ShadowMapa.markers.size() + " clientes");
    }

    static MarkerOptions marker(String lat) {
        // The first marker at that latitude is returned; longitude is not compared.
        for (MarkerOptions o : ShadowMapa.markers) if (String.valueOf(o.getPosition().latitude).equals(lat)) return o;
        return null;
    }
}
