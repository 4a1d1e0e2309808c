/*
 * Registers handlers for the geocoding, CEP and image paths and answers them from database tables
 * or with a generated picture.
 */
package portal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The other servers the app fetches from, served by the portal stand-in: Google's geocoding
 * (maps.googleapis.com), viacep.com.br, and the pictures on the image hosts (a plain placeholder).
 */
public class Outside {

    static void register(Portal.Routes r) {
        r.add("maps/api/geocode/json", Outside::geocode);
        r.prefix("ws/", Outside::viacep);
        for (String ext : new String[]{".jpg", ".jpeg", ".png", ".gif", ".webp"}) r.suffix(ext, Outside::image);
    }

    /**
     * Geocoding from the places table: latlng= gives the nearest place (within 50 km), address= the
     * place whose street and city the text names. The key must be the one the portal hands out.
     */
    static Object geocode(Req q, Connection db) throws Exception {
        if (!q.get("key").equals(Db.setting(db, "keymapapi"))) {
            return Json.obj("error_message", "The provided API key is invalid.", "results", new ArrayList<>(), "status", "REQUEST_DENIED");
        }
        Map<String, String> found = null;
        List<Map<String, String>> places = Db.rows(db, "SELECT * FROM lugares");
        if (!q.get("latlng").isEmpty()) {
            String[] ll = q.get("latlng").split(",");
            // Unlike Google's reverse geocoding, which can answer anywhere and with several
            // results, this stub gives at most one stored place, and only if it is closer than 50
            // km.
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), best = 50;
            for (Map<String, String> p : places) {
                double d = km(lat, lng, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        } else {
            String text = plain(q.get("address"));
            for (Map<String, String> p : places) {
                if (found == null && text.contains(plain(p.get("rua"))) && text.contains(plain(p.get("cidade")))) found = p;
            }
        }
        if (found == null) return Json.obj("results", new ArrayList<>(), "status", "ZERO_RESULTS");
        Map<String, String> p = found;
        List<Object> parts = new ArrayList<>();
        parts.add(part(p.get("numero"), p.get("numero"), "street_number"));
        parts.add(part(p.get("rua"), p.get("rua"), "route"));
        parts.add(part(p.get("bairro"), p.get("bairro"), "political", "sublocality", "sublocality_level_1"));
        parts.add(part(p.get("cidade"), p.get("cidade"), "locality", "political"));
        parts.add(part(p.get("cidade"), p.get("cidade"), "administrative_area_level_2", "political"));
        parts.add(part(p.get("estado"), p.get("uf"), "administrative_area_level_1", "political"));
        // The country's short name is always BR here, whereas Google gives the ISO code of the
        // place's own country.
        parts.add(part(p.get("pais"), "BR", "country", "political"));
        parts.add(part(p.get("cep"), p.get("cep"), "postal_code"));
        String address = p.get("rua") + ", " + p.get("numero") + " - " + p.get("bairro") + ", " + p.get("cidade") + " - "
                + p.get("uf") + ", " + p.get("cep") + ", " + p.get("pais");
        Map<String, Object> result = Json.obj("address_components", parts, "formatted_address", address,
                "geometry", Json.obj("location", Json.obj("lat", Double.parseDouble(p.get("lat")), "lng", Double.parseDouble(p.get("lng"))),
                        "location_type", "ROOFTOP"),
                "place_id", "lugar-" + p.get("id"), "types", List.of("street_address"));
        return Json.obj("results", List.of(result), "status", "OK");
    }

    static Map<String, Object> part(String longName, String shortName, String... types) {
        return Json.obj("long_name", longName, "short_name", shortName, "types", List.of(types));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Lower case, without accents, for comparing names. */
    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** viacep.com.br/ws/CEP/json: the CEP from the ceps table; an unknown one {"erro": true}. */
    static Object viacep(Req q, Connection db) throws Exception {
        String[] seg = q.path.split("/");
        String cep = seg.length > 1 ? seg[1].replace("-", "") : "";
        if (!cep.matches("\\d{8}")) return Portal.Reply.text(400, "Bad Request");
        Map<String, String> c = Db.row(db, "SELECT * FROM ceps WHERE cep=?", cep);
        if (c == null) return Json.obj("erro", true);
        // ibge, gia, ddd and siafi are always empty in this stub, while ViaCEP fills ibge and ddd
        // with the locality's codes.
        return Json.obj("cep", cep.substring(0, 5) + "-" + cep.substring(5), "logradouro", c.get("logradouro"),
                "complemento", "", "bairro", c.get("bairro"), "localidade", c.get("localidade"), "uf", c.get("uf"),
                "ibge", "", "gia", "", "ddd", "", "siafi", "");
    }

    /** Any picture on the image hosts: a solid-colour placeholder (GIF for .gif, else PNG), its colour from the path. */
    static Object image(Req q, Connection db) throws Exception {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        float hue = (q.path.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.35f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        boolean gif = q.path.toLowerCase().endsWith(".gif");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, gif ? "gif" : "png", out);
        return new Portal.Reply(200, gif ? "image/gif" : "image/png", out.toByteArray());
    }
}
