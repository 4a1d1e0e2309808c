package portal;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The portal stand-in's start area: what Abertura calls while the app starts. */
public class Start {

    static void register(Portal.Routes r) {
        r.add("services/ret_user_registra_v6.php", Start::registra);
        r.add("services/ret_abertura.php", Start::abertura);
        r.add("services/adm/adm_db_int_atualizar2.php", Start::admTabelas);
        r.add("services/token.php", Start::token);
    }

    /** Registers a new install of the app for its guide and hands back its id and the guide's view flags. */
    static Object registra(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=? AND cli=?", q.get("codguia"), q.get("cli"));
        if (g == null) {
            return Portal.retorno(List.of(Json.obj("ri", "FAILURE", "id", "", "viewbs", "", "viewbt", "", "viewupdates", "",
                    "viewlojas", "", "viewnovos", "")));
        }
        long id = Db.exec(db, "INSERT INTO usuarios (cli, codguia, os, sdkversion, sdkrelease, versaoapp, darkmode, shareid) "
                        + "VALUES (?,?,?,?,?,?,?,?)", q.get("cli"), q.get("codguia"), q.get("os"), q.get("sdkversion"),
                q.get("sdkrelease"), q.get("versaoapp"), q.get("darkmode"), q.get("shareid"));
        return Portal.retorno(List.of(Json.obj("ri", "SUCCESS", "id", String.valueOf(id), "viewbs", g.get("viewbs"),
                "viewbt", g.get("viewbt"), "viewupdates", g.get("viewupdates"), "viewlojas", g.get("viewlojas"),
                "viewnovos", g.get("viewnovos"))));
    }

    /**
     * A start of a registered install: records it and answers the user's state (blocked, admin, shop)
     * with its guide's settings. An unknown install or guide gets ri=FAILURE and the reason in msg_erro.
     */
    static Object abertura(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("userid"));
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", q.get("codguia"));
        String erro = u == null ? "Aparelho não registrado (" + q.get("userid") + "). Reinstale o aplicativo."
                : g == null ? "Guia " + q.get("codguia") + " indisponível." : "";
        if (!erro.isEmpty()) {
            Map<String, Object> f = Json.obj("ri", "FAILURE", "geocaptura", "0", "admin", "0", "admin_status", "", "ec", "0",
                    "ln", "", "el", "0", "cr", "False", "et", "False", "st", "0", "msg_erro", erro, "keymapapi", "",
                    "firebasetoken", "", "bs", "0", "loginobrigatorio", "0", "entidades", "0", "email", "", "site", "");
            for (String k : new String[]{"as1", "as2", "as3", "as4", "as5", "as6", "viewbs", "viewbt", "viewupdates", "viewlojas", "viewnovos"}) {
                f.put(k, "0");
            }
            return Portal.retorno(List.of(f));
        }
        Db.exec(db, "UPDATE usuarios SET aberturas=aberturas+1, sw=?, sh=?, darkmode=?, sdkversion=?, sdkrelease=?, versaoapp=?, "
                        + "errreinit=CASE WHEN ?='' THEN errreinit ELSE ? END WHERE id=?", q.get("sw"), q.get("sh"), q.get("darkmode"),
                q.get("sdkversion"), q.get("sdkrelease"), q.get("versaoapp"), q.get("errreinit"), q.get("errreinit"), u.get("id"));
        Map<String, String> loja = Db.row(db, "SELECT * FROM lojas WHERE dono=?", u.get("id"));
        Map<String, Object> a = Json.obj("ri", "SUCCESS", "geocaptura", g.get("geocaptura"), "admin", u.get("admin"),
                "admin_status", u.get("admin_status"), "ec", u.get("ecomuserid"),
                "ln", loja == null ? "" : loja.get("nome"), "el", loja == null ? "0" : loja.get("id"),
                "cr", loja == null ? "False" : loja.get("correios"), "et", loja == null ? "False" : loja.get("estoque"),
                "st", u.get("status"), "msg_erro", "", "keymapapi", Db.setting(db, "keymapapi"),
                "firebasetoken", Db.setting(db, "firebasetoken"), "bs", g.get("buscasugestao"),
                "loginobrigatorio", g.get("loginobrigatorio"), "entidades", g.get("entidades"), "email", g.get("email"),
                "site", g.get("site"));
        for (String k : new String[]{"as1", "as2", "as3", "as4", "as5", "as6", "viewbs", "viewbt", "viewupdates", "viewlojas", "viewnovos"}) {
            a.put(k, g.get(k));
        }
        return Portal.retorno(List.of(a));
    }

    /**
     * The sales staff's lists (figurações, produtos, edições and cidades of the guide, atividades) for an
     * admin device (admin > 7), one value of each list per row, "" where a list has run out.
     */
    static Object admTabelas(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT admin FROM usuarios WHERE id=?", q.get("userid"));
        if (u == null || Integer.parseInt(u.get("admin")) <= 7) return Portal.retorno(List.of(Json.obj("ri", "FAILURE")));
        List<Map<String, String>> fig = Db.rows(db, "SELECT figuracao FROM adm_figuracoes");
        List<Map<String, String>> pro = Db.rows(db, "SELECT produto FROM adm_produtos");
        List<Map<String, String>> edi = Db.rows(db, "SELECT edicao FROM adm_edicoes WHERE codguia=?", q.get("codguia"));
        List<Map<String, String>> cid = Db.rows(db, "SELECT cidade FROM adm_cidades WHERE codguia=?", q.get("codguia"));
        List<Map<String, String>> ati = Db.rows(db, "SELECT nome AS atividade, id FROM atividades ORDER BY nome");
        int n = Math.max(Math.max(fig.size(), pro.size()), Math.max(Math.max(edi.size(), cid.size()), ati.size()));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(Json.obj("ri", "SUCCESS", "figuracao", at(fig, i, "figuracao"), "produto", at(pro, i, "produto"),
                    "edicao", at(edi, i, "edicao"), "cidade", at(cid, i, "cidade"), "atividade", at(ati, i, "atividade"),
                    "id", at(ati, i, "id")));
        }
        return Portal.retorno(out);
    }

    static String at(List<Map<String, String>> l, int i, String col) {
        return i < l.size() ? l.get(i).get(col) : "";
    }

    /** Stores the push token of an install. */
    static Object token(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE usuarios SET firebasetoken=? WHERE id=?", q.get("token"), q.get("userid"));
        return Portal.retorno(List.of(Json.obj("ri", n > 0 ? "SUCCESS" : "FAILURE")));
    }
}
