/*
 * Serves the guide screens' endpoints: register maps each request path to a handler, and each
 * handler reads the shared database connection and wraps its rows in Portal.retorno; home and feed
 * page their posts three at a time from the numeric "of" offset.
 */
package portal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The portal stand-in's guide area: the home feed, the "recently updated" strip, the user's address,
 * search by name and by activity, a business's page and posts, favourites, the activity feed,
 * entities, guides and tourist routes. Its own tables are in seed_guide.sql.
 */
public class Guide {

    static final int PAGE = 3;

    static void register(Portal.Routes r) {
        r.add("services/home.php", Guide::home);
        r.add("services/ret_busca_home_2020.php", Guide::homeCabecalho);
        r.add("services/ret_CadRegEnd.php", Guide::cadRegEnd);
        r.add("services/ret_busca_direta9a.php", Guide::buscaDireta);
        r.add("services/ret_busca_poratividade10.php", Guide::buscaAtividade);
        r.add("services/ret_cadastro_detalhe.php", Guide::cadastroDetalhe);
        r.add("services/ret_cadastro_favorito.php", Guide::favorito);
        r.add("services/ret_busca_favoritos.php", Guide::favoritos);
        r.add("services/ret_busca_atividades.php", Guide::atividades);
        r.add("services/feed.php", Guide::feed);
        r.add("services/ret_cadastro_materia.php", Guide::materia);
        r.add("services/ret_gsosuser_atualiza_endereco.php", Guide::atualizaEndereco);
        r.add("services/meu_local.php", Guide::meuLocal);
        r.add("services/ret_busca_entidades.php", Guide::entidades);
        r.add("services/adm/editoras_mudarguia.php", Guide::mudarGuia);
        r.add("services/ret_turismo.php", Guide::turismo);
        r.add("services/ecom/ret_ecom_end_troca.php", Guide::endTroca);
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

    /** A guide's active businesses with their activity's name and category, and whether they have photo posts. */
    static List<Map<String, String>> cadastros(Connection db, String codguia, String entidade) throws Exception {
        return Db.rows(db, "SELECT c.*, a.nome AS atividade_nome, a.cat, "
                + "(SELECT count(*) FROM materias m WHERE m.andautonum=c.andautonum AND m.tipo<>'0') AS fotos "
                + "FROM cadastros c LEFT JOIN atividades a ON a.id=c.atividade "
                + "WHERE c.codguia=? AND c.ativo='1' AND (?='' OR c.entidade=?)", codguia, entidade, entidade);
    }

    /** Distance in km from the device's stored address, "99999" when either point is unknown. */
    static String dst(Map<String, String> u, Map<String, String> c) {
        if (u == null || u.get("lat").isEmpty() || c.get("lat").isEmpty()) return "99999";
        double km = Outside.km(Double.parseDouble(u.get("lat")), Double.parseDouble(u.get("lng")),
                Double.parseDouble(c.get("lat")), Double.parseDouble(c.get("lng")));
        return String.format(java.util.Locale.ROOT, "%.1f", km).replace('.', ',');
    }

    /** Free-text search (menu_cadastro): businesses whose name or activity holds the words. */
    static Object buscaDireta(Req q, Connection db) throws Exception {
        String busca = Outside.plain(q.get("busca")).trim();
        return listagem(q, db, c -> !busca.isEmpty() && (Outside.plain(c.get("nome")).contains(busca)
                || Outside.plain(c.get("atividade_nome")).contains(busca)), "");
    }

    /** Search by activity (menu_cadastro "atividade"): its businesses, and the category's other activities as "see also". */
    static Object buscaAtividade(Req q, Connection db) throws Exception {
        String busca = Outside.plain(q.get("busca")).trim();
        Map<String, String> a = null;
        for (Map<String, String> x : Db.rows(db, "SELECT * FROM atividades")) {
            if (Outside.plain(x.get("nome")).equals(busca)) a = x;
        }
        if (a == null) return listagem(q, db, c -> false, "");
        List<String> outras = new ArrayList<>();
        for (Map<String, String> x : Db.rows(db, "SELECT nome FROM atividades WHERE cat=? AND id<>? ORDER BY nome", a.get("cat"), a.get("id"))) {
            outras.add(x.get("nome"));
        }
        String id = a.get("id");
        return listagem(q, db, c -> id.equals(c.get("atividade")), String.join(", ", outras));
    }

    /** The rows menu_cadastro stores: each carries maxreg/ri/ro too (it reads every element as a record). */
    static Object listagem(Req q, Connection db, java.util.function.Predicate<Map<String, String>> filtro, String ro) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("userid"));
        List<Map<String, String>> achados = new ArrayList<>();
        for (Map<String, String> c : cadastros(db, q.get("codguia"), q.get("filtro"))) if (filtro.test(c)) achados.add(c);
        if (achados.isEmpty()) return Portal.retorno(List.of(Json.obj("ri", "FAILURE", "maxreg", "0", "ro", "")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : achados) {
            out.add(Json.obj("maxreg", String.valueOf(achados.size()), "ri", "SUCCESS", "ro", ro,
                    "fotos", "0".equals(c.get("fotos")) ? "False" : "True", "tele", c.get("fone").isEmpty() ? "NAO" : "SIM",
                    "dst", dst(u, c), "open", "ND", "cd", c.get("cidade"), "br", c.get("bairro"), "bc", "00",
                    "andautonum", c.get("andautonum"), "nome", c.get("nome"), "tipoad", "1".equals(c.get("novo")) ? "2" : "1"));
        }
        return Portal.retorno(out);
    }

    /** A business's page (CadastroDetalhe2): its data, whether it is the device's favourite, then its posts. The visit is logged. */
    static Object cadastroDetalhe(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT c.*, a.nome AS atividade_nome FROM cadastros c LEFT JOIN atividades a ON a.id=c.atividade "
                + "WHERE c.andautonum=? AND c.ativo='1'", q.get("andautonum"));
        if (c == null) return Portal.retorno(List.of(Json.obj("ri", "FAILURE")));
        Db.exec(db, "INSERT INTO visitas (andautonum, userid, origem, clickorigem, shareid) VALUES (?,?,?,?,?)",
                c.get("andautonum"), q.get("userid"), q.get("origem"), q.get("clickorigem"), q.get("shareid"));
        boolean fav = Db.row(db, "SELECT 1 FROM favoritos WHERE userid=? AND andautonum=?", q.get("userid"), c.get("andautonum")) != null;
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(Json.obj("ri", "SUCCESS", "nome", c.get("nome"), "atividade", c.get("atividade_nome"), "endereco", c.get("endereco"),
                "bairro", c.get("bairro"), "cidade", c.get("cidade"), "uf", c.get("uf"), "cep", c.get("cep"), "fone", c.get("fone"),
                "fone2", "", "lat", c.get("lat"), "lng", c.get("lng"), "fav", fav ? "1" : "0",
                "urlimglogo", Db.setting(db, "urlimagens") + "logos/" + c.get("logo"),
                "linkshare", "https://www.portal.example/intro?ins=" + c.get("andautonum")));
        for (Map<String, String> m : Db.rows(db, "SELECT ordem, legenda FROM materias WHERE andautonum=? ORDER BY ordem", c.get("andautonum"))) {
            out.add(Json.obj("ordem", m.get("ordem"), "leg", m.get("legenda")));
        }
        return Portal.retorno(out);
    }

    /** Adds (fav=1) or removes (fav=0) a business from a device's favourites. */
    static Object favorito(Req q, Connection db) throws Exception {
        boolean ok = Db.row(db, "SELECT 1 FROM usuarios WHERE id=?", q.get("userid")) != null
                && Db.row(db, "SELECT 1 FROM cadastros WHERE andautonum=?", q.get("andautonum")) != null;
        if (ok && q.get("fav").equals("1")) {
            Db.exec(db, "INSERT OR IGNORE INTO favoritos (userid, andautonum) VALUES (?,?)", q.get("userid"), q.get("andautonum"));
        } else if (ok) {
            Db.exec(db, "DELETE FROM favoritos WHERE userid=? AND andautonum=?", q.get("userid"), q.get("andautonum"));
        }
        return Portal.retorno(List.of(Json.obj("ri", ok ? "SUCCESS" : "FAILURE", "fav", q.get("fav"))));
    }

    /** The device's favourites (menu_favoritos); none: one row with fav "0". */
    static Object favoritos(Req q, Connection db) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : Db.rows(db, "SELECT c.andautonum, c.nome FROM favoritos f JOIN cadastros c ON c.andautonum=f.andautonum "
                + "WHERE f.userid=? AND c.ativo='1' ORDER BY c.nome", q.get("userid"))) {
            out.add(Json.obj("ri", "SUCCESS", "fav", "1", "andautonum", c.get("andautonum"), "nome", c.get("nome")));
        }
        if (out.isEmpty()) out.add(Json.obj("ri", "SUCCESS", "fav", "0", "andautonum", "", "nome", ""));
        return Portal.retorno(out);
    }

    /** BuscaAssunto: every activity of the guide with businesses, by category; cats = the open category ("busca"). */
    static Object atividades(Req q, Connection db) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> a : Db.rows(db, "SELECT a.* FROM atividades a WHERE EXISTS (SELECT 1 FROM cadastros c WHERE c.atividade=a.id "
                + "AND c.codguia=? AND c.ativo='1') ORDER BY CAST(a.cat AS INTEGER), a.nome", q.get("codguia"))) {
            out.add(Json.obj("ri", "SUCCESS", "cat", a.get("cat"), "cats", q.get("busca"), "atividade", a.get("nome"),
                    "novo", a.get("novo"), "closed", "0"));
        }
        if (out.isEmpty()) out.add(Json.obj("ri", "FAILURE", "cat", "", "cats", "", "atividade", "", "novo", "", "closed", "0"));
        return Portal.retorno(out);
    }

    /** An activity's feed: its businesses' posts, by name or by distance from lat/lng, filtered by "search"; "of" pages. */
    static Object feed(Req q, Connection db) throws Exception {
        String ativ = Outside.plain(q.get("ativ")), search = Outside.plain(q.get("search")).trim();
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", q.get("codguia"));
        boolean temLocal = q.get("lat").matches("-?[\\d.]+") && q.get("lng").matches("-?[\\d.]+") && !q.get("lat").equals("0.0");
        List<Map<String, String>> posts = new ArrayList<>();
        for (Map<String, String> m : Db.rows(db, "SELECT m.*, c.nome, c.logo, c.endereco, c.bairro, c.lat, c.lng, a.nome AS atividade_nome "
                + "FROM materias m JOIN cadastros c ON c.andautonum=m.andautonum JOIN atividades a ON a.id=c.atividade "
                + "WHERE c.codguia=? AND c.ativo='1' ORDER BY c.nome, m.ordem", q.get("codguia"))) {
            if (!Outside.plain(m.get("atividade_nome")).equals(ativ)) continue;
            if (!search.isEmpty() && !(Outside.plain(m.get("nome") + " " + m.get("legenda") + " " + m.get("texto")).contains(search))) continue;
            double km = temLocal ? Outside.km(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")),
                    Double.parseDouble(m.get("lat")), Double.parseDouble(m.get("lng"))) : 0;
            m.put("km", String.format(java.util.Locale.ROOT, "%.1f", km));
            posts.add(m);
        }
        if (q.get("order").equals("dst") && temLocal) posts.sort((a, b) -> Double.compare(Double.parseDouble(a.get("km")), Double.parseDouble(b.get("km"))));
        if (posts.isEmpty() || g == null) {
            return Portal.retorno(List.of(Json.obj("ri", "FAILURE", "ret_msg", search.isEmpty() ? "Nenhuma publicação nesta atividade."
                    : "Não encontrei \"" + q.get("search") + "\" nesta atividade.", "ret_msg_local", "")));
        }
        int of = q.get("of").matches("\\d+") ? Integer.parseInt(q.get("of")) : 0;
        List<Map<String, String>> page = posts.subList(Math.min(of, posts.size()), Math.min(of + PAGE, posts.size()));
        if (page.isEmpty()) return Portal.retorno(List.of(Json.obj("ri", "FAILURE", "ret_msg", "", "ret_msg_local", "Não há mais publicações.")));
        String base = Db.setting(db, "urlimagens");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> m : page) {
            String tipo = m.get("tipo");
            out.add(Json.obj("nomelogo", m.get("nome"), "andautonum", m.get("andautonum"), "atividade", m.get("atividade_nome"),
                    "height", m.get("height"), "emateria", m.get("emateria"), "leg", m.get("legenda"), "txt", m.get("texto"),
                    "ordem", m.get("ordem"), "end", temLocal ? m.get("km").replace('.', ',') + " km" : m.get("endereco") + " - " + m.get("bairro"),
                    "urlimglogo", base + "logos/" + m.get("logo"), "urlimgpcp", tipo.equals("0") ? "" : base + "fotos/" + m.get("foto"),
                    "urlimgvideo", tipo.equals("2") ? base + "videos/" + m.get("video") : "", "tipo", tipo, "promolines", String.valueOf(page.size())));
        }
        int novo = of + page.size();
        out.get(0).putAll(Json.obj("ri", "SUCCESS", "ret_msg", "", "ret_msg_local", "", "offset", String.valueOf(novo),
                "chegouaofim", novo >= posts.size() ? "1" : "0", "playback", g.get("playback")));
        return Portal.retorno(out);
    }

    /** One post of a business (MaisMaterias) by its ordem, with the ordens of the next and previous ones (0 = none). */
    static Object materia(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM cadastros WHERE andautonum=?", q.get("andautonum"));
        List<Map<String, String>> ms = Db.rows(db, "SELECT * FROM materias WHERE andautonum=? ORDER BY ordem", q.get("andautonum"));
        int i = 0;
        while (i < ms.size() && !ms.get(i).get("ordem").equals(q.get("ordem"))) i++;
        if (c == null || i == ms.size()) return Portal.retorno(List.of(Json.obj("ret_info", "FAILURE")));
        Map<String, String> m = ms.get(i);
        String tipo = m.get("tipo");
        return Portal.retorno(List.of(Json.obj("ret_info", "SUCCESS",
                "urlimg1", tipo.equals("2") ? "videos/" + m.get("video") : tipo.equals("1") ? "fotos/" + m.get("foto") : "",
                "heightimg1", m.get("height").isEmpty() ? "0" : m.get("height"), "orientacao", "H", "f1leg", m.get("legenda"),
                "f1txt", m.get("texto"), "linkshare", "https://www.portal.example/intro?ins=" + c.get("andautonum"), "newfotos", "0",
                "ordem", m.get("ordem"), "f1", tipo, "matid", m.get("id"), "exectime", "0", "sharephoto", "1", "local",
                c.get("endereco") + " - " + c.get("cidade"), "imglogo", "logos/" + c.get("logo"), "fone", c.get("fone"), "social4", "",
                "nome", c.get("nome"), "proximo", i + 1 < ms.size() ? ms.get(i + 1).get("ordem") : "0",
                "anterior", i > 0 ? ms.get(i - 1).get("ordem") : "0", "pa", "Publicado em " + m.get("publicado").substring(0, 10))));
    }

    /** The address the user typed (CadEnd1) or confirmed (CadRegEnd) for the device. */
    static Object atualizaEndereco(Req q, Connection db) throws Exception {
        boolean ok = q.get("lat").matches("-?[\\d.]+") && q.get("lng").matches("-?[\\d.]+") && Db.exec(db,
                "UPDATE usuarios SET metodo=?, pais=?, uf=?, cidade=?, bairro=?, cep=?, logradouro=?, numero=?, lat=?, lng=? WHERE id=?",
                q.get("metodo").isEmpty() ? "GPS" : q.get("metodo"), q.get("pais"), q.get("uf"), q.get("cidade"), q.get("bairro"), q.get("cep"),
                q.get("logradouro"), q.get("numero"), Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")), q.get("userid")) > 0;
        return Portal.retorno(List.of(Json.obj("ret_info", ok ? "Success" : "FAILURE")));
    }

    /** The device's stored address (CadEndOpcoes). */
    static Object meuLocal(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("userid"));
        if (u == null || u.get("cidade").isEmpty()) return Portal.retorno(List.of(Json.obj("r", "FAILURE", "meu_local", "", "atualizado", "")));
        return Portal.retorno(List.of(Json.obj("r", "SUCCESS", "meu_local", u.get("logradouro") + ", " + u.get("numero") + " - "
                + u.get("bairro") + " - " + u.get("cidade") + "/" + u.get("uf"), "atualizado", u.get("metodo"))));
    }

    /** The entities (associations) the guide can be filtered by (Entidades): ri "1" when there are some. */
    static Object entidades(Req q, Connection db) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> e : Db.rows(db, "SELECT id, nome, sigla, condicoes AS descricao FROM entidades ORDER BY nome")) {
            out.add(Json.obj("ri", "1", "tit", "Escolha sua entidade", "nome", e.get("nome"), "id", e.get("id"), "sigla", e.get("sigla"),
                    "descricao", e.get("descricao")));
        }
        if (out.isEmpty()) out.add(Json.obj("ri", "0", "tit", ""));
        return Portal.retorno(out);
    }

    /** Moves a device to another guide (Editoras). */
    static Object mudarGuia(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", q.get("codguia"));
        boolean ok = g != null && Db.exec(db, "UPDATE usuarios SET codguia=?, cli=? WHERE id=?", g.get("codguia"), g.get("cli"), q.get("gsosuserid")) > 0;
        return Portal.retorno(List.of(Json.obj("ri", ok ? "SUCCESS" : "FAILURE")));
    }

    /** A guide's five tourist routes (Turismo). */
    static Object turismo(Req q, Connection db) throws Exception {
        List<Map<String, String>> rs = Db.rows(db, "SELECT * FROM turismo WHERE codguia=? ORDER BY n LIMIT 5", q.get("codguia"));
        if (rs.isEmpty()) return Portal.retorno(List.of(Json.obj("ret_info", "FAILURE")));
        Map<String, Object> o = Json.obj("ret_info", "Success");
        for (int i = 1; i <= 5; i++) {
            Map<String, String> t = i <= rs.size() ? rs.get(i - 1) : Map.of("tit", "", "txt", "", "link", "", "link_txt", "");
            o.putAll(Json.obj("tit" + i, t.get("tit"), "txt" + i, t.get("txt"), "link" + i, t.get("link"), "link" + i + "_txt", t.get("link_txt")));
        }
        return Portal.retorno(List.of(o));
    }

    /**
     * CadEndTroca: makes a saved address (shop_enderecos) the buyer's delivery address, and tells whether the
     * shop "lojaid" (0 = none chosen) delivers there (shopadm_entregas, TELENTREGA by city and bairro).
     */
    static Object endTroca(Req q, Connection db) throws Exception {
        Map<String, String> e = Db.row(db, "SELECT * FROM shop_enderecos WHERE id=? AND ativo='1'", q.get("ecomuserendid"));
        if (e == null) return Portal.retorno(List.of(Json.obj("maxregativ", "0", "ret_info", "FAILURE", "ret_sit", "")));
        Db.exec(db, "UPDATE shop_ecomusers SET endid=? WHERE id=?", e.get("id"), e.get("ecomuserid"));
        boolean entrega = q.get("lojaid").matches("0?") || Db.row(db, "SELECT 1 FROM shopadm_entregas WHERE lojaid=? AND tipo='TELENTREGA' "
                + "AND cidade=? AND bairro=?", q.get("lojaid"), e.get("cidade"), e.get("bairro")) != null;
        return Portal.retorno(List.of(Json.obj("maxregativ", "1", "ret_info", "Success", "ret_sit", "", "cad_cidade", e.get("cidade"),
                "cad_bairro", e.get("bairro"), "cad_uf", e.get("uf"), "cad_pais", e.get("pais"),
                "cad_logradouro", e.get("logra") + " " + e.get("logradouro") + ", " + e.get("numero"), "tx_res", entrega ? "OK" : "NOK")));
    }
}
