package portal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The portal stand-in's guide area: the home feed, the "recently updated" strip, the user's address. */
public class Guide {

    static final int PAGE = 3;

    static void register(Portal.Routes r) {
        r.add("services/home.php", Guide::home);
        r.add("services/ret_busca_home_2020.php", Guide::homeCabecalho);
        r.add("services/ret_CadRegEnd.php", Guide::cadRegEnd);
    }

    /**
     * The home feed of a guide: its businesses' posts, newest first, PAGE a page from offset "of"; with
     * psq=D and a stored address, only businesses within "raio" km of it; "filtro" = an entity. The first
     * page starts with the "recently updated" strip, whose first card carries the header values.
     */
    static Object home(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", q.get("codguia"));
        if (g == null) return Portal.retorno(new ArrayList<>());
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("userid"));
        int of = q.get("of").matches("\\d+") ? Integer.parseInt(q.get("of")) : 0;
        String base = Db.setting(db, "urlimagens");

        List<Map<String, String>> posts = near(q, u, Db.rows(db, "SELECT m.*, c.nome, c.logo, c.endereco, c.bairro, c.lat, c.lng, "
                + "a.nome AS atividade_nome FROM materias m JOIN cadastros c ON c.andautonum=m.andautonum "
                + "LEFT JOIN atividades a ON a.id=c.atividade WHERE c.codguia=? AND c.ativo='1' AND (?='' OR c.entidade=?) "
                + "ORDER BY m.publicado DESC, m.id DESC", g.get("codguia"), q.get("filtro"), q.get("filtro")));
        List<Map<String, String>> page = posts.subList(Math.min(of, posts.size()), Math.min(of + PAGE, posts.size()));

        List<Map<String, Object>> out = new ArrayList<>();
        if (of == 0) {
            List<Map<String, String>> recentes = near(q, u, Db.rows(db, "SELECT *, atualizado > datetime('now','-1 day') AS recente "
                    + "FROM cadastros WHERE codguia=? AND ativo='1' AND (?='' OR entidade=?) ORDER BY atualizado DESC",
                    g.get("codguia"), q.get("filtro"), q.get("filtro")));
            for (Map<String, String> c : recentes.subList(0, Math.min(5, recentes.size()))) {
                int h = ("1".equals(c.get("recente")) ? 1 : 0) + ("1".equals(c.get("novo")) ? 2 : 0);
                out.add(Json.obj("n", c.get("nome"), "c", c.get("cidade"), "i", c.get("logo"), "m", c.get("andautonum"), "h", String.valueOf(h)));
            }
            if (!out.isEmpty()) {
                out.add(Json.obj("n", "Veja +", "c", "", "i", "", "m", "0", "h", "0"));
                out.get(0).putAll(cabecalho(db, g, u));
            }
        }
        for (Map<String, String> m : page) {
            String tipo = m.get("tipo");
            out.add(Json.obj("m", "X", "nomelogo", m.get("nome"), "andautonum", m.get("andautonum"), "atividade", m.get("atividade_nome"),
                    "height", m.get("height"), "emateria", m.get("emateria"), "leg", m.get("legenda"), "txt", m.get("texto"),
                    "ordem", m.get("ordem"), "end", m.get("endereco") + " - " + m.get("bairro"), "urlimglogo", base + "logos/" + m.get("logo"),
                    "urlimgpcp", tipo.equals("0") ? "" : base + "fotos/" + m.get("foto"),
                    "urlimgvideo", tipo.equals("2") ? base + "videos/" + m.get("video") : "", "tipo", tipo,
                    "offsetloja", q.get("ofloja").isEmpty() ? "0" : q.get("ofloja"), "promolines", String.valueOf(page.size())));
        }
        if (!out.isEmpty()) {
            out.get(0).putAll(Json.obj("ri", "SUCCESS", "offset", String.valueOf(of + page.size()), "playback", g.get("playback")));
        }
        return Portal.retorno(out);
    }

    /** Rows (with lat/lng) within "raio" km of the user's stored address, when psq=D and one is stored. */
    static List<Map<String, String>> near(Req q, Map<String, String> u, List<Map<String, String>> rows) {
        if (!q.get("psq").equals("D") || u == null || u.get("lat").isEmpty() || !q.get("raio").matches("\\d+")) return rows;
        double lat = Double.parseDouble(u.get("lat")), lng = Double.parseDouble(u.get("lng")), raio = Integer.parseInt(q.get("raio"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (Outside.km(lat, lng, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng"))) <= raio) out.add(r);
        }
        return out;
    }

    /** The header values of Home: admin level and message, title style, latest version, messages, token, prompts. */
    static Map<String, Object> cabecalho(Connection db, Map<String, String> g, Map<String, String> u) throws Exception {
        String id = u == null ? "" : u.get("id");
        Map<String, String> msgs = Db.row(db, "SELECT count(*) AS ms, count(CASE WHEN lida=0 THEN 1 END) AS mn FROM mensagens WHERE userid=?", id);
        int aberturas = u == null ? 0 : Integer.parseInt(u.get("aberturas"));
        return Json.obj("t", g.get("titulo_updates"), "a", u == null ? "0" : u.get("admin"), "ma", u == null ? "" : u.get("msg_admin"),
                "e", g.get("estilo"), "u", g.get("versao"), "ms", msgs.get("ms"), "mn", msgs.get("mn"),
                "k", u == null || u.get("firebasetoken").isEmpty() ? "0" : "1", "fw", g.get("followus"),
                "pf", aberturas == 5 ? "1" : "0");
    }

    /** Home's header alone (when the guide hides the strip). */
    static Object homeCabecalho(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", q.get("codguia"));
        if (g == null) return Portal.retorno(new ArrayList<>());
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("userid"));
        return Portal.retorno(List.of(cabecalho(db, g, u)));
    }

    /** Stores the address the app found by GPS (GeoCaptura) for its install. */
    static Object cadRegEnd(Req q, Connection db) throws Exception {
        long n = q.get("latitude").matches("-?[\\d.]+(E-?\\d+)?") && q.get("longitude").matches("-?[\\d.]+(E-?\\d+)?")
                ? Db.exec(db, "UPDATE usuarios SET metodo=?, pais=?, uf=?, cidade=?, bairro=?, cep=?, logradouro=?, numero=?, lat=?, lng=? "
                        + "WHERE id=?", q.get("metodo"), q.get("pais"), q.get("uf"), q.get("cidade"), q.get("bairro"), q.get("cep"),
                q.get("logradouro"), q.get("numero"), Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")),
                q.get("userid"))
                : 0;
        return Portal.retorno(List.of(Json.obj("ret_info", n > 0 ? "Success" : "FAILURE")));
    }
}
