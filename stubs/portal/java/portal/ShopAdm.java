/*
 * Answers the shop-admin service paths by routing each one, in register and in the nested Catalogo
 * and Config registers, to a handler that reads the request's parameters, queries or updates the
 * database through Db, and wraps its answer with Portal.retorno, mostly via ret, which makes a
 * one-object list. Per-shop settings (password, acceptance mode, stock, payment flags and the
 * rest) are name/value rows in shopadm_config, read by cfg with a default and written by setCfg,
 * so the sign-in, the dashboard poll and the settings screens share them. Messages to buyers and
 * owners are stored as rows in shopadm_emails rather than sent. Option-set edits reach the buyer
 * side through ligar and sincronizarSet, which rewrite the product's slot columns and its
 * shop_opcoes rows.
 */
package portal;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal stand-in's shop, owner side (stubs/, not the real portal): the shop admin's sign-in,
 * dashboard, orders and their status, reviews, buyer messages, invoices, catalogue (categories,
 * manufacturers, products, option sets, model tables), carriers, delivery fees, settings and
 * payment methods, photos and seller help. It works on the shop tables of seed_shop.sql (lojas,
 * shop_produtos, shop_pedidos, shop_conversas...), on avaliacoes (seed_account.sql) and on its own
 * shopadm_* tables (seed_shopadm.sql).
 */
public class ShopAdm {

    static void register(Portal.Routes r) {
        String a = "services/ecom/adm/";
        r.add(a + "ret_ecom_adm_login.php", ShopAdm::login);
        r.add(a + "ret_ecom_user_adm_senha.php", ShopAdm::senhaEmail);
        r.add(a + "ret_ecom_adm_loja_oferta_gratis.php", ShopAdm::oferta);
        r.add(a + "ret_ecom_adm_novo_login.php", ShopAdm::novaLoja);
        r.add("services/ecom/ret_pedido_incoming.php", ShopAdm::incoming);
        r.add("services/ecom/ret_pedido_aceitar.php", ShopAdm::aceitar);
        // services/ecom/ret_pedido_status.php (the order's steps, also read by the status screen) is Shop's
        r.add(a + "ret_ecom_adm_meus_pedidos_flow.php", ShopAdm::pedidos);
        r.add(a + "ret_pedido_status_alterar.php", ShopAdm::statusAlterar);
        r.add(a + "ret_pedido_status_rastreio.php", ShopAdm::rastreio);
        r.add(a + "ret_ecom_adm_avaliacoes_flow.php", ShopAdm::avaliacoes);
        r.add(a + "ret_ecom_adm_avaliacoes_busca.php", ShopAdm::avaliacao);
        r.add(a + "ret_ecom_adm_pedido_avaliacao_resposta.php", ShopAdm::avaliacaoResposta);
        r.add(a + "ret_ecom_adm_mensagens_flow.php", ShopAdm::mensagens);
        r.add(a + "ret_ecom_adm_mensagens_busca.php", ShopAdm::mensagem);
        r.add(a + "ret_ecom_adm_mensagens_resposta.php", ShopAdm::mensagemResposta);
        r.add(a + "ret_fin_pagar.php", ShopAdm::fatura);
        r.add(a + "ret_fin_pagar_detalhe.php", ShopAdm::faturaDetalhe);
        Catalogo.register(r, a);
        Config.register(r, a);
        r.add(a + "ret_ecom_adm_foto_enviar.php", ShopAdm::foto);
        r.add("services/ret_ajuda_sugestao.php", ShopAdm::ajudaSugestao);
    }

    // ---------------- helpers ----------------

    /** {"retorno":[{kv...}]} */
    static Object ret(Object... kv) {
        List<Object> l = new ArrayList<>();
        l.add(Json.obj(kv));
        return Portal.retorno(l);
    }

    static String loja(Req q) {
        for (String k : new String[]{"lojaid", "ecomlojaid", "ljid"}) if (!q.get(k).isEmpty()) return q.get(k);
        return "";
    }

    static String cfg(Connection db, String loja, String nome, String def) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT valor FROM shopadm_config WHERE lojaid=? AND nome=?", loja, nome);
        return r == null ? def : r.get("valor");
    }

    static void setCfg(Connection db, String loja, String nome, String valor) throws Exception {
        Db.exec(db, "INSERT OR REPLACE INTO shopadm_config (lojaid, nome, valor) VALUES (?,?,?)", loja, nome, valor);
    }

    static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** "2026-12-01 19:03" -> {"01/12/2026", "19:03"}; "" -> {"", ""} */
    static String[] dh(String s) {
        if (s == null || s.length() < 16) return new String[]{"", ""};
        return new String[]{s.substring(8, 10) + "/" + s.substring(5, 7) + "/" + s.substring(0, 4), s.substring(11, 16)};
    }

    /** "1.234,56" or "1234.56" -> 1234.56 */
    static double num(String s) {
        s = s.replaceAll("[^0-9,.-]", "");
        if (s.isEmpty()) return 0;
        if (s.contains(",")) s = s.replace(".", "").replace(",", ".");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1234.5 -> "1.234,50" */
    static String br(double v) {
        String s = String.format(java.util.Locale.ROOT, "%.2f", v);
        String i = s.substring(0, s.length() - 3), d = s.substring(s.length() - 2);
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < i.length(); k++) {
            if (k > 0 && (i.length() - k) % 3 == 0 && i.charAt(k - 1) != '-') b.append('.');
            b.append(i.charAt(k));
        }
        return b + "," + d;
    }

    static void email(Connection db, String para, String assunto, String texto) throws Exception {
        Db.exec(db, "INSERT INTO shopadm_emails (para, assunto, texto) VALUES (?,?,?)", para, assunto, texto);
    }

    static String classe(Connection db, String loja) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT classe FROM shop_lojas WHERE lojaid=?", loja);
        return r == null ? "Standard" : r.get("classe");
    }

    static int page(Req q, String k) {
        return q.get(k).matches("\\d+") ? Integer.parseInt(q.get(k)) : 0;
    }

    // ---------------- L1, L2: sign-in, password e-mail, free shop ----------------

    /**
     * The shop admin's sign-in, its values Codia-encoded: the shop's password, or MASTERPASS from the
     * shop owner's own device (the automatic login of Home_Anunciante).
     */
    static Object login(Req q, Connection db) throws Exception {
        String loja = q.codia("lojaid", db), senha = q.codia("senha", db), user = q.codia("gsosuserid", db);
        Map<String, String> l = Db.row(db, "SELECT * FROM lojas WHERE id=?", loja);
        if (l == null) return ret("ri", "FAILURE", "li", "", "ei", "0", "ln", "", "rc", "NE");
        boolean ok = !senha.isEmpty() && (senha.equals(cfg(db, loja, "senha", "")) || (senha.equals("MASTERPASS") && l.get("dono").equals(user)));
        if (!ok) return ret("ri", "FAILURE", "li", "", "ei", "0", "ln", "", "rc", "SE");
        Map<String, String> u = Db.row(db, "SELECT ecomuserid FROM usuarios WHERE id=?", user);
        return ret("ri", "SUCCESS", "li", loja, "ei", u == null ? "0" : u.get("ecomuserid"), "ln", l.get("nome"), "rc", "");
    }

    /** Sends the shop's password to the shop's e-mail. */
    static Object senhaEmail(Req q, Connection db) throws Exception {
        String loja = loja(q), para = cfg(db, loja, "email", "");
        if (para.isEmpty()) return ret("r", "FAILURE", "ec", "1");
        email(db, para, "Senha da loja", "A senha do administrador da loja é: " + cfg(db, loja, "senha", ""));
        return ret("r", "SUCCESS", "ec", "0");
    }

    /** The shop of an advertiser (client code), as its listings carry it (anunciantes.ecom_loja_id). */
    static Map<String, String> lojaDoCliente(Connection db, String codigo) throws Exception {
        return Db.row(db, "SELECT ecom_loja_id AS lojaid FROM anunciantes WHERE codigo=? AND ecom_loja_id<>'0'", codigo);
    }

    /** The advertiser's first listing (codigo = the client code). */
    static Map<String, String> anunciante(Connection db, String codigo) throws Exception {
        return Db.row(db, "SELECT c.* FROM anunciantes a JOIN cadastros c ON c.andautonum=a.andautonum WHERE a.codigo=? ORDER BY a.andautonum", codigo);
    }

    /** The free-shop offer for an advertiser with no shop. */
    static Object oferta(Req q, Connection db) throws Exception {
        if (anunciante(db, q.get("codigo")) == null)
            return ret("ri", "FAILURE", "txt1", "Oops!", "txt2", "Anunciante não encontrado.", "txt3", "");
        if (lojaDoCliente(db, q.get("codigo")) != null)
            return ret("ri", "FAILURE", "txt1", "LOJA VIRTUAL", "txt2", "Você já tem uma loja virtual.", "txt3", "");
        Map<String, String> o = Db.row(db, "SELECT * FROM shopadm_oferta WHERE id=1");
        return ret("ri", "SUCCESS", "txt1", o.get("txt1"), "txt2", o.get("txt2"), "txt3", o.get("txt3"));
    }

    /** Creates the advertiser's free shop (password senha) and signs in to it. */
    static Object novaLoja(Req q, Connection db) throws Exception {
        Map<String, String> c = anunciante(db, q.get("codigo"));
        if (c == null || q.get("senha").isEmpty()) return ret("ri", "FAILURE", "li", "", "ecomuserid", "0", "ln", "", "rc", "NE");
        Map<String, String> l = lojaDoCliente(db, q.get("codigo"));
        String loja;
        if (l == null) {
            loja = String.valueOf(Db.exec(db, "INSERT INTO lojas (nome, codguia, dono, correios, estoque) VALUES (?,?,?,?,?)",
                    c.get("nome"), c.get("codguia"), q.get("gsosuserid").isEmpty() ? 0 : Integer.parseInt(q.get("gsosuserid")), "False", "False"));
            Db.exec(db, "UPDATE anunciantes SET ecom_loja_id=?, cto_assinado='S' WHERE codigo=?", loja, q.get("codigo"));
            setCfg(db, loja, "senha", q.get("senha"));
            setCfg(db, loja, "nome", c.get("nome"));
            setCfg(db, loja, "aceite", "MANUAL");
        } else {
            loja = l.get("lojaid");
            if (!q.get("senha").equals(cfg(db, loja, "senha", ""))) return ret("ri", "FAILURE", "li", "", "ecomuserid", "0", "ln", "", "rc", "SE");
        }
        Map<String, String> u = Db.row(db, "SELECT ecomuserid FROM usuarios WHERE id=?", q.get("gsosuserid"));
        return ret("ri", "SUCCESS", "li", loja, "ecomuserid", u == null ? "0" : u.get("ecomuserid"), "ln", c.get("nome"), "rc", "");
    }

    // ---------------- L3: dashboard ----------------

    /**
     * The dashboard's poll: new orders (regs), unread buyer messages and reviews; the oldest order
     * waiting for acceptance. A shop in automatic acceptance has its new orders accepted here.
     */
    static Object incoming(Req q, Connection db) throws Exception {
        String loja = q.get("ecomlojaid");
        Map<String, String> l = Db.row(db, "SELECT * FROM lojas WHERE id=?", loja);
        if (l == null) return ret("status", "False", "ret_info", "FAILURE");
        boolean manual = cfg(db, loja, "aceite", "MANUAL").equals("MANUAL");
        if (!manual) Db.exec(db, "UPDATE shop_pedidos SET sit_obs='aceito', aceito_em=? WHERE lojaid=? AND sit_obs='pedido'", agora(), loja);
        List<Map<String, String>> novos = Db.rows(db, "SELECT * FROM shop_pedidos WHERE lojaid=? AND sit_obs='pedido' ORDER BY id", loja);
        String msgs = Db.row(db, "SELECT count(*) AS n FROM shop_conversas WHERE lojaid=? AND lida='0'", loja).get("n");
        String avals = Db.row(db, "SELECT count(*) AS n FROM avaliacoes a WHERE a.mk='1' AND a.loja=? AND NOT EXISTS "
                + "(SELECT 1 FROM shopadm_avaliacoes_lidas x WHERE x.avaliacaoid=a.id)", loja).get("n");
        Map<String, String> p = novos.isEmpty() ? null : novos.get(0);
        String[] d = dh(p == null ? "" : p.get("pedido_em"));
        return ret("status", "True", "ret_info", "SUCCESS", "pedidoid", p == null ? "" : p.get("id"), "pedido_data", d[0], "pedido_horario", d[1],
                "pedido", p == null ? "" : p.get("resumo"), "pedidocurto", p == null ? "" : p.get("resumo").replace("<br>", "\n") + "\nTotal: R$ " + br(num(p.get("valor"))),
                "dicaentrega", p == null ? "" : p.get("entregametodo") + ": " + p.get("endentrega"), "classe", classe(db, loja),
                "ac", manual ? "M" : "A", "regs", String.valueOf(novos.size()), "msgs", msgs, "avals", avals,
                "demo", cfg(db, loja, "demo", "False"), "vitrine", cfg(db, loja, "vitrine", "False"), "assinado", "True",
                "tx_entrega", "true", "pagtoonline", cfg(db, loja, "pagamento_online_ativo", "False"));
    }

    static Object aceitar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE shop_pedidos SET sit_obs='aceito', aceito_em=? WHERE id=? AND sit_obs='pedido'", agora(), q.get("pedidoid"));
        return ret("r", n == 1 ? "SUCCESS" : "FAILURE", "ec", n == 1 ? "0" : "1");
    }

    // ---------------- L4: orders ----------------

    /** The step an order reached, 1 placed .. 5 delivered (a cancellation keeps it). */
    static String passo(Map<String, String> p) {
        if (!p.get("entregue_em").isEmpty()) return "5";
        if (!p.get("despacho_em").isEmpty()) return "4";
        if (!p.get("preparo_em").isEmpty()) return "3";
        if (!p.get("aceito_em").isEmpty()) return "2";
        return "1";
    }

    static Object pedidos(Req q, Connection db) throws Exception {
        String loja = q.get("ecomlojaid");
        int of = page(q, "offset"), n = Math.max(1, page(q, "promolines"));
        List<Map<String, String>> rows = Db.rows(db, "SELECT * FROM shop_pedidos WHERE lojaid=? ORDER BY id DESC LIMIT ? OFFSET ?", loja, n, of);
        if (rows.isEmpty()) return ret("ri", of == 0 ? "Vazio" : "Failure");
        List<Object> out = new ArrayList<>();
        String cl = classe(db, loja);
        for (Map<String, String> p : rows) {
            String[] d = dh(p.get("pedido_em"));
            out.add(Json.obj("ri", "Success", "classe", cl, "offset", String.valueOf(of + rows.size()), "id", p.get("id"), "st", passo(p),
                    "da", d[0], "h", d[1], "c", p.get("cancelado_em").isEmpty() ? "0" : "1",
                    "ps", p.get("formapagto").equals("PAGAMENTO ONLINE") ? "SETTLED" : ""));
        }
        return Portal.retorno(out);
    }

    /** Turns a step of the order on or off (fase preparo/despacho/entregue/cancelado) and tells the buyer by e-mail. */
    static Object statusAlterar(Req q, Connection db) throws Exception {
        String f = q.get("fase");
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=?", q.get("pedidoid"));
        if (p == null || !f.matches("preparo|despacho|entregue|cancelado")) return ret("ret_info", "Failure", "ret_status", "", "d", "", "h", "");
        boolean liga = p.get(f + "_em").isEmpty();
        String em = liga ? agora() : "";
        Db.exec(db, "UPDATE shop_pedidos SET " + f + "_em=? WHERE id=?", em, p.get("id"));
        p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=?", p.get("id"));
        String sit = !p.get("cancelado_em").isEmpty() ? "cancelado"
                : new String[]{"pedido", "aceito", "preparo", "despacho", "entregue"}[Integer.parseInt(passo(p)) - 1];
        Db.exec(db, "UPDATE shop_pedidos SET sit_obs=? WHERE id=?", sit, p.get("id"));
        Map<String, String> u = Db.row(db, "SELECT email FROM shop_ecomusers WHERE id=?", p.get("ecomuserid"));
        if (u != null) email(db, u.get("email"), "Pedido " + p.get("id"), "Seu pedido está agora em: " + sit);
        String[] d = dh(em);
        return ret("ret_info", "Success", "ret_status", liga ? "True" : "False", "d", d[0], "h", d[1]);
    }

    static Object rastreio(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=?", q.get("pedidoid"));
        if (p == null || q.get("cod").trim().isEmpty()) return ret("ret_info", "Failure");
        Db.exec(db, "UPDATE shop_pedidos SET rastreio=? WHERE id=?", q.get("cod").trim(), p.get("id"));
        Map<String, String> u = Db.row(db, "SELECT email FROM shop_ecomusers WHERE id=?", p.get("ecomuserid"));
        if (u != null) email(db, u.get("email"), "Pedido " + p.get("id"), "Código de rastreio: " + q.get("cod").trim());
        return ret("ret_info", "Success");
    }

    // ---------------- L5: reviews ----------------

    static Object avaliacoes(Req q, Connection db) throws Exception {
        String loja = q.get("ecomlojaid");
        int of = page(q, "offset"), n = Math.max(1, page(q, "promolines"));
        List<Map<String, String>> rows = Db.rows(db, "SELECT a.*, (SELECT count(*) FROM shopadm_avaliacoes_lidas x WHERE x.avaliacaoid=a.id) AS lida, "
                + "(SELECT count(*) FROM shopadm_avaliacoes_msgs m WHERE m.avaliacaoid=a.id AND m.en='0') AS resp "
                + "FROM avaliacoes a WHERE a.mk='1' AND a.loja=? ORDER BY a.id DESC LIMIT ? OFFSET ?", loja, n, of);
        if (rows.isEmpty()) return ret("ri", of == 0 ? "Vazio" : "Failure");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> a : rows) {
            String[] d = dh(a.get("data"));
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()), "id", a.get("id"),
                    "pd", a.get("pedido"), "es", a.get("estrelas"), "r1", a.get("resp").equals("0") ? "0" : "1", "txt", a.get("comentario"),
                    "li", a.get("lida").equals("0") ? "2" : "1", "da", d[0], "h", d[1], "ce", "0"));
        }
        return Portal.retorno(out);
    }

    /** A review with the conversation about it (the review first); opening it marks it read. */
    static Object avaliacao(Req q, Connection db) throws Exception {
        Map<String, String> a = Db.row(db, "SELECT * FROM avaliacoes WHERE id=? AND mk='1'", q.get("cad"));
        if (a == null) return ret("ri", "Failure");
        Db.exec(db, "INSERT OR IGNORE INTO shopadm_avaliacoes_lidas (avaliacaoid) VALUES (?)", a.get("id"));
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", a.get("comprador"));
        List<Object> out = new ArrayList<>();
        String[] d = dh(a.get("data"));
        Map<String, Object> first = Json.obj("ri", "Success", "ecomuserid", a.get("comprador"), "ecomusernome", u == null ? "" : u.get("nome"),
                "ecomuserfone", u == null ? "" : "(" + u.get("ddd") + ") " + u.get("fone"), "ecomuseremail", u == null ? "" : u.get("email"), "rsp", "TRUE",
                "id", a.get("id"), "li", "1", "en", "1", "da", d[0], "h", d[1], "txt", a.get("estrelas") + " estrela(s): " + a.get("comentario"));
        out.add(first);
        for (Map<String, String> m : Db.rows(db, "SELECT * FROM shopadm_avaliacoes_msgs WHERE avaliacaoid=? ORDER BY id", a.get("id"))) {
            String[] e = dh(m.get("em"));
            out.add(Json.obj("id", m.get("id"), "li", "1", "en", m.get("en"), "da", e[0], "h", e[1], "txt", m.get("texto")));
        }
        return Portal.retorno(out);
    }

    static Object avaliacaoResposta(Req q, Connection db) throws Exception {
        Map<String, String> a = Db.row(db, "SELECT * FROM avaliacoes WHERE id=? AND loja=?", q.get("ref"), q.get("ljid"));
        if (a == null || q.get("co").trim().isEmpty()) return ret("ri", "Failure");
        Db.exec(db, "INSERT INTO shopadm_avaliacoes_msgs (avaliacaoid, en, texto, em) VALUES (?,?,?,?)", a.get("id"), "0", q.get("co").trim(), agora());
        Map<String, String> u = Db.row(db, "SELECT email FROM shop_ecomusers WHERE id=?", a.get("comprador"));
        if (u != null) email(db, u.get("email"), "Resposta à sua avaliação", q.get("co").trim());
        return ret("ri", "Success");
    }

    // ---------------- L6: buyer messages ----------------

    static Object mensagens(Req q, Connection db) throws Exception {
        String loja = q.get("ecomlojaid");
        int of = page(q, "offset"), n = Math.max(1, page(q, "promolines"));
        List<Map<String, String>> rows = Db.rows(db, "SELECT c.*, u.nome, (SELECT m.en FROM shop_mensagens m WHERE m.conversaid=c.id ORDER BY m.id DESC LIMIT 1) AS ult, "
                + "(SELECT m.em FROM shop_mensagens m WHERE m.conversaid=c.id ORDER BY m.id DESC LIMIT 1) AS em, "
                + "(SELECT m.texto FROM shop_mensagens m WHERE m.conversaid=c.id ORDER BY m.id LIMIT 1) AS txt "
                + "FROM shop_conversas c LEFT JOIN shop_ecomusers u ON u.id=c.ecomuserid WHERE c.lojaid=? ORDER BY em DESC, c.id DESC LIMIT ? OFFSET ?", loja, n, of);
        if (rows.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "FAILURE");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows) {
            String[] d = dh(c.get("em"));
            out.add(Json.obj("ri", "SUCCESS", "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()), "id", c.get("id"),
                    "ecnome", c.get("nome"), "txt", c.get("txt"), "li", c.get("lida").equals("1") ? "1" : "0", "re", "0".equals(c.get("ult")) ? "1" : "0",
                    "da", d[0], "h", d[1]));
        }
        return Portal.retorno(out);
    }

    /** A buyer's thread about a product; opening it marks it read. */
    static Object mensagem(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM shop_conversas WHERE id=?", q.get("cad"));
        if (c == null) return ret("ri", "Failure");
        Db.exec(db, "UPDATE shop_conversas SET lida='1' WHERE id=?", c.get("id"));
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", c.get("ecomuserid"));
        Map<String, String> e = u == null ? null : Db.row(db, "SELECT cidade FROM shop_enderecos WHERE id=?", u.get("endid"));
        Map<String, String> p = Db.row(db, "SELECT nome FROM shop_produtos WHERE id=?", c.get("produtoid"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : Db.rows(db, "SELECT * FROM shop_mensagens WHERE conversaid=? ORDER BY id", c.get("id"))) {
            String[] d = dh(m.get("em"));
            out.add(Json.obj("ri", "Success", "ecomuserid", c.get("ecomuserid"), "ecomusernome", u == null ? "" : u.get("nome"),
                    "ecomuserfone", u == null ? "" : "(" + u.get("ddd") + ") " + u.get("fone"), "ecomuseremail", u == null ? "" : u.get("email"),
                    "ecomusercidade", e == null ? "" : e.get("cidade"), "produtonome", p == null ? "" : p.get("nome"), "produtoid", c.get("produtoid"),
                    "id", m.get("id"), "li", "1", "en", m.get("en"), "da", d[0], "h", d[1], "txt", m.get("texto")));
        }
        return Portal.retorno(out);
    }

    /** The shop's answer in a thread; er WIN = the buyer was told by e-mail. */
    static Object mensagemResposta(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM shop_conversas WHERE id=? AND lojaid=?", q.get("cad"), q.get("lojaid"));
        if (c == null || q.get("co").trim().isEmpty()) return ret("ri", "FAILURE", "er", "");
        Db.exec(db, "INSERT INTO shop_mensagens (conversaid, en, texto, em) VALUES (?,?,?,?)", c.get("id"), "0", q.get("co").trim(), agora());
        Map<String, String> u = Db.row(db, "SELECT email FROM shop_ecomusers WHERE id=?", c.get("ecomuserid"));
        if (u != null) email(db, u.get("email"), "Resposta do vendedor", q.get("co").trim());
        return ret("ri", "SUCCESS", "er", u == null ? "" : "WIN");
    }

    // ---------------- L7: invoices ----------------

    /**
     * The shop's invoice of a month (inicio/fim = its first and last day; none = the current month,
     * move 1 the next, 0 the previous): its orders (not cancelled), total, fee (10% + R$ 0,69 on
     * online payments) and the amount the shop receives; promolines orders a page from offset.
     */
    static Object fatura(Req q, Connection db) throws Exception {
        String loja = q.get("lojaid");
        java.time.LocalDate hoje = java.time.LocalDate.now().withDayOfMonth(1), ini = hoje;
        if (q.get("inicio").matches("\\d{4}-\\d{2}-\\d{2}")) {
            ini = java.time.LocalDate.parse(q.get("inicio")).withDayOfMonth(1).plusMonths(q.get("move").equals("0") ? -1 : 1);
        }
        if (ini.isAfter(hoje)) return ret("ri", "FIM", "pr", "0", "vt", "", "ta", "", "vtp", "", "di", "", "df", "", "dibr", "", "dfbr", "", "tp", "");
        java.time.LocalDate fim = ini.plusMonths(1).minusDays(1);
        List<Map<String, String>> all = Db.rows(db, "SELECT p.*, u.nome AS comprador FROM shop_pedidos p LEFT JOIN shop_ecomusers u ON u.id=p.ecomuserid "
                + "WHERE p.lojaid=? AND p.cancelado_em='' AND substr(p.pedido_em,1,10) BETWEEN ? AND ? ORDER BY p.id", loja, ini.toString(), fim.toString());
        double vt = 0, ta = 0;
        for (Map<String, String> p : all) {
            vt += num(p.get("valor"));
            if (p.get("formapagto").equals("PAGAMENTO ONLINE")) ta += num(p.get("valor")) * 0.10 + 0.69;
        }
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        Map<String, Object> head = Json.obj("pr", "", "vt", "R$ " + br(vt), "ta", "R$ " + br(ta), "vtp", "R$ " + br(vt - ta), "di", ini.toString(),
                "df", fim.toString(), "dibr", ini.format(f), "dfbr", fim.format(f), "tp", String.valueOf(all.size()));
        int of = page(q, "offset"), n = Math.max(1, page(q, "promolines"));
        List<Map<String, String>> pg = all.subList(Math.min(of, all.size()), Math.min(of + n, all.size()));
        if (pg.isEmpty()) {
            head.put("ri", "VAZIO");
            return Portal.retorno(java.util.Collections.singletonList(head));
        }
        head.put("pr", String.valueOf(pg.size()));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : pg) {
            Map<String, Object> o = new LinkedHashMap<>(head);
            o.putAll(Json.obj("ri", "SUCCESS", "id", p.get("id"), "dt", dh(p.get("pedido_em"))[0], "vr", br(num(p.get("valor"))), "eu", p.get("comprador"),
                    "of", String.valueOf(of + pg.size()), "ref", p.get("formapagto"), "saque", "N"));
            out.add(o);
        }
        return Portal.retorno(out);
    }

    static Object faturaDetalhe(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=? AND lojaid=?", q.get("pedidoid"), q.get("lojaid"));
        if (p == null) return ret("ri", "Failure", "detalhe", "");
        return ret("ri", "SUCCESS", "detalhe", "Pedido " + p.get("id") + "\n" + p.get("resumo").replace("<br>", "\n") + "\nFrete: R$ " + br(num(p.get("frete")))
                + "\nTotal: R$ " + br(num(p.get("valor"))) + "\nPagamento: " + p.get("formapagto"));
    }

    // ---------------- photos ----------------

    /** Stores the picture sent for a product (p), option item (ps), category (cat) or manufacturer (fab). */
    static Object foto(Req q, Connection db) throws Exception {
        byte[] f = q.files.get("myFile");
        if (f == null || f.length == 0 || !q.get("prefix").matches("p|ps|cat|fab") || !q.get("id").matches("\\d+"))
            return ret("r", "FAILURE", "msg", "Foto não recebida.");
        String arq = q.get("prefix") + q.get("id") + "_" + (q.get("foto").isEmpty() ? "1" : q.get("foto")) + ".jpg";
        Db.exec(db, "INSERT OR REPLACE INTO shopadm_fotos (arquivo, lojaid, dados) VALUES (?,?,?)", arq, loja(q), f);
        if (q.get("prefix").equals("p")) Db.exec(db, "UPDATE shop_produtos SET img=? WHERE id=?", arq, q.get("id"));
        return ret("r", "SUCCESS", "msg", arq);
    }

    // ---------------- L18: seller help ----------------

    /** Help topics for sellers (ajuda.publico VENDEDOR) whose title or words hold the typed text. */
    static Object ajudaSugestao(Req q, Connection db) throws Exception {
        String b = java.text.Normalizer.normalize(q.get("busca"), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase().trim();
        List<Object> out = new ArrayList<>();
        for (Map<String, String> t : Db.rows(db, "SELECT * FROM ajuda WHERE publico=? ORDER BY titulo", q.get("tipo"))) {
            String s = java.text.Normalizer.normalize(t.get("titulo") + " " + t.get("palavras"), java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
            boolean all = true;
            for (String w : b.split("\\s+")) if (!w.isEmpty() && !s.contains(w)) all = false;
            if (all) out.add(Json.obj("ri", "Success", "id", t.get("id"), "texto", t.get("titulo")));
        }
        if (out.isEmpty()) out.add(Json.obj("ri", "Failure", "id", "", "texto", ""));
        return Portal.retorno(out);
    }

    // ---------------- L8, L9, L15-L17: the catalogue ----------------

    static class Catalogo {

        static void register(Portal.Routes r, String a) {
            r.add(a + "ret_ecom_adm_categorias.php", Catalogo::categorias);
            r.add(a + "ret_ecom_adm_categoria_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(Db.exec(db,
                    "INSERT INTO shopadm_categorias (lojaid, nome, ordem) VALUES (?, '', (SELECT count(*)+1 FROM shopadm_categorias WHERE lojaid=?))", loja(q), loja(q)))));
            r.add(a + "ret_ecom_adm_categoria_busca.php", Catalogo::categoria);
            r.add(a + "ret_ecom_adm_categoria_gravar.php", Catalogo::categoriaGravar);
            r.add(a + "ret_ecom_adm_categoria_apagar.php", (q, db) -> ret("r", Db.exec(db, "DELETE FROM shopadm_categorias WHERE id=? AND lojaid=?", q.get("pid"), loja(q)) == 1 ? "SUCCESS" : "FAILURE"));
            r.add(a + "ret_ecom_adm_fabricantes.php", Catalogo::fabricantes);
            r.add(a + "ret_ecom_adm_fabricante_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(Db.exec(db,
                    "INSERT INTO shopadm_fabricantes (lojaid, nome, ordem) VALUES (?, '', (SELECT count(*)+1 FROM shopadm_fabricantes WHERE lojaid=?))", loja(q), loja(q)))));
            r.add(a + "ret_ecom_adm_fabricante_busca.php", Catalogo::fabricante);
            r.add(a + "ret_ecom_adm_fabricante_gravar.php", Catalogo::fabricanteGravar);
            r.add(a + "ret_ecom_adm_fabricante_apagar.php", (q, db) -> ret("r", Db.exec(db, "DELETE FROM shopadm_fabricantes WHERE id=? AND lojaid=?", q.get("pid"), loja(q)) == 1 ? "SUCCESS" : "FAILURE"));
            r.add(a + "ret_ecom_adm_produtos.php", Catalogo::produtos);
            r.add(a + "ret_ecom_adm_produto_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(novoProduto(db, loja(q), "", "0.00", "", 0))));
            r.add(a + "ret_ecom_adm_produto_busca.php", Catalogo::produto);
            r.add(a + "ret_ecom_adm_produto_busca_soopcoes.php", Catalogo::produto);
            r.add(a + "ret_ecom_adm_produto_gravar.php", Catalogo::produtoGravar);
            r.add(a + "ret_ecom_adm_produto_adicionar_filho.php", Catalogo::filho);
            r.add(a + "ret_ecom_adm_produto_deletar.php", Catalogo::deletar);
            r.add(a + "ret_ecom_adm_produto_busca_caracter.php", (q, db) -> texto(db, q.get("pid"), "caracteristicas", null));
            r.add(a + "ret_ecom_adm_produto_caracter_gravar.php", (q, db) -> texto(db, q.get("pid"), "caracteristicas", q.get("caracter")));
            r.add(a + "ret_ecom_adm_produto_busca_garantia.php", (q, db) -> texto(db, q.get("pid"), "garantia", null));
            r.add(a + "ret_ecom_adm_produto_garantia_gravar.php", (q, db) -> texto(db, q.get("pid"), "garantia", q.get("caracter")));
            r.add(a + "ret_ecom_adm_produto_busca_embalagem.php", Catalogo::embalagem);
            r.add(a + "ret_ecom_adm_produto_embalagem_gravar.php", Catalogo::embalagemGravar);
            r.add(a + "ret_ecom_adm_produto_config_opcao_sets.php", Catalogo::sets);
            r.add(a + "ret_ecom_adm_produto_config_opcao_busca.php", Catalogo::slot);
            r.add(a + "ret_ecom_adm_produto_config_opcao_gravar.php", Catalogo::slotGravar);
            r.add(a + "ret_ecom_adm_produto_config_opcao_resetar.php", (q, db) -> {
                Db.exec(db, "DELETE FROM shopadm_slots WHERE produtoid=? AND opcao=?", q.get("pid"), q.get("popcao"));
                ligar(db, q.get("pid"), q.get("popcao"), 0);
                return ret("r", "SUCCESS");
            });
            r.add(a + "ret_ecom_adm_produto_newset_add.php", Catalogo::novoSet);
            r.add(a + "ret_ecom_adm_produtos_opcoes.php", Catalogo::itens);
            r.add(a + "ret_ecom_adm_produto_customopcoes_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(Db.exec(db,
                    "INSERT INTO shopadm_setitens (setid, nome) VALUES (?, '')", q.get("cid")))));
            r.add(a + "ret_ecom_adm_produto_customopcoes_busca.php", Catalogo::item);
            r.add(a + "ret_ecom_adm_produto_customopcao_busca.php", Catalogo::item);   // the same item, as EcomAdmSetOpcoesEditar asks for it
            r.add(a + "ret_ecom_adm_produto_customopcoes_gravar.php", Catalogo::itemGravar);
            r.add(a + "ret_ecom_adm_produto_customopcoes_apagar.php", (q, db) -> {
                Map<String, String> i = Db.row(db, "SELECT setid FROM shopadm_setitens WHERE id=?", q.get("copcaoid"));
                if (i == null) return ret("r", "FAILURE");
                Db.exec(db, "DELETE FROM shopadm_setitens WHERE id=?", q.get("copcaoid"));
                sincronizarSet(db, i.get("setid"));
                return ret("r", "SUCCESS");
            });
            String e = a + "estilos/";
            r.add(e + "ecom_deletar_modelo_consultar.php", Catalogo::importacoes);
            r.add(e + "ecom_deletar_importacao_tabela_modelo.php", Catalogo::apagarImportacao);
            r.add(e + "ecom_deletar_importacao_sets_modelo.php", Catalogo::apagarImportacao);
            r.add(e + "ecom_importar_tabela_modelo_consultar_flow.php", (q, db) -> modelos(q, db, "tab"));
            r.add(e + "ecom_importar_sets_modelo_consultar_flow.php", (q, db) -> modelos(q, db, "set"));
            r.add(e + "ecom_importar_tabela_modelo.php", (q, db) -> importar(db, loja(q), q.get("lojamodelo"), q.get("filtro")));
            r.add(e + "ecom_importar_extras_modelo.php", (q, db) -> importar(db, loja(q), q.get("tabela"), q.get("filtro")));
            r.add(e + "ecom_importar_sets_modelo.php", (q, db) -> importar(db, loja(q), q.get("tabela"), q.get("filtro")));
        }

        /** The list answer: [0] r, demo, dica, m (= rows the list shows), then the rows. */
        static Object lista(List<Map<String, Object>> rows, int m, String dica) {
            List<Object> out = new ArrayList<>();
            if (rows.isEmpty()) rows.add(new LinkedHashMap<>());
            for (Map<String, Object> o : rows) out.add(o);
            rows.get(0).putAll(Json.obj("r", m == 0 ? "FAILURE" : "SUCCESS", "ri", m == 0 ? "FAILURE" : "SUCCESS", "demo", "False", "dica", dica, "m", String.valueOf(m)));
            return Portal.retorno(out);
        }

        static Object categorias(Req q, Connection db) throws Exception {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, String> c : Db.rows(db, "SELECT * FROM shopadm_categorias WHERE lojaid=? ORDER BY ordem, nome", loja(q)))
                rows.add(Json.obj("nm", c.get("nome"), "id", c.get("id"), "ct", c.get("pai"), "dn", c.get("disponivel")));
            return lista(rows, rows.size(), "Crie categorias para organizar seus produtos.");
        }

        /** The other categories' names: the parent choices. */
        static String nomes(Connection db, String sql, Object... args) throws Exception {
            StringBuilder b = new StringBuilder();
            for (Map<String, String> c : Db.rows(db, sql, args)) b.append(b.length() == 0 ? "" : ",").append(c.get("nome"));
            return b.toString();
        }

        static Object categoria(Req q, Connection db) throws Exception {
            Map<String, String> c = Db.row(db, "SELECT * FROM shopadm_categorias WHERE id=? AND lojaid=?", q.get("pid"), loja(q));
            if (c == null) return ret("r", "FAILURE");
            return ret("r", "SUCCESS", "txt", "<b>Categoria</b>: nome, categoria pai, ordem e disponibilidade.", "id", c.get("id"), "nm", c.get("nome"),
                    "od", c.get("ordem"), "ct", c.get("pai"), "dn", c.get("disponivel"),
                    "catcli", nomes(db, "SELECT nome FROM shopadm_categorias WHERE lojaid=? AND id<>? AND pai='' AND nome<>'' ORDER BY ordem", loja(q), c.get("id")));
        }

        static Object categoriaGravar(Req q, Connection db) throws Exception {
            Map<String, String> c = Db.row(db, "SELECT * FROM shopadm_categorias WHERE id=? AND lojaid=?", q.get("pid"), loja(q));
            String nome = q.get("nome").trim();
            if (c == null) return ret("r", "FAILURE", "msg", "Categoria não encontrada.");
            if (nome.isEmpty()) return ret("r", "FAILURE", "msg", "Informe o nome da categoria.");
            String pai = q.get("catpai").trim().equals(nome) ? "" : q.get("catpai").trim();
            String ordem = q.get("ordem").matches("\\d+") ? q.get("ordem") : c.get("ordem");
            Db.exec(db, "UPDATE shopadm_categorias SET nome=?, pai=?, ordem=?, disponivel=? WHERE id=?", nome, pai, ordem,
                    q.get("disp").equals("False") ? "False" : "True", c.get("id"));
            Db.exec(db, "UPDATE shopadm_produtos SET categoria=? WHERE categoria=? AND id IN (SELECT id FROM shop_produtos WHERE lojaid=?)", nome, c.get("nome"), loja(q));
            return ret("r", "SUCCESS", "msg", "Categoria gravada.");
        }

        static Object fabricantes(Req q, Connection db) throws Exception {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, String> f : Db.rows(db, "SELECT * FROM shopadm_fabricantes WHERE lojaid=? ORDER BY ordem, nome", loja(q)))
                rows.add(Json.obj("nm", f.get("nome"), "id", f.get("id")));
            return lista(rows, rows.size(), "Cadastre os fabricantes dos seus produtos.");
        }

        static Object fabricante(Req q, Connection db) throws Exception {
            Map<String, String> f = Db.row(db, "SELECT * FROM shopadm_fabricantes WHERE id=? AND lojaid=?", q.get("pid"), loja(q));
            if (f == null) return ret("r", "FAILURE");
            int n = Integer.parseInt(Db.row(db, "SELECT count(*) AS n FROM shopadm_fabricantes WHERE lojaid=?", loja(q)).get("n"));
            StringBuilder ordens = new StringBuilder();
            for (int i = 1; i <= n; i++) ordens.append(i > 1 ? "," : "").append(i);
            return ret("r", "SUCCESS", "txt", "<b>Fabricante</b>: nome, e-mail, descrição e ordem.", "id", f.get("id"), "nm", f.get("nome"),
                    "od", f.get("ordem"), "em", f.get("email"), "de", f.get("descricao"), "catcli", ordens.toString());
        }

        static Object fabricanteGravar(Req q, Connection db) throws Exception {
            Map<String, String> f = Db.row(db, "SELECT * FROM shopadm_fabricantes WHERE id=? AND lojaid=?", q.get("pid"), loja(q));
            if (f == null) return ret("r", "FAILURE", "msg", "Fabricante não encontrado.");
            if (q.get("nome").trim().isEmpty()) return ret("r", "FAILURE", "msg", "Informe o nome do fabricante.");
            if (!q.get("email").isEmpty() && !q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ret("r", "FAILURE", "msg", "E-mail inválido.");
            Db.exec(db, "UPDATE shopadm_fabricantes SET nome=?, email=?, descricao=?, ordem=? WHERE id=?", q.get("nome").trim(), q.get("email"),
                    q.get("desc"), q.get("ordem").matches("\\d+") ? q.get("ordem") : f.get("ordem"), f.get("id"));
            return ret("r", "SUCCESS", "msg", "Fabricante gravado.");
        }

        static long novoProduto(Connection db, String loja, String nome, String preco, String categoria, long importacao) throws Exception {
            long id = Db.exec(db, "INSERT INTO shop_produtos (lojaid, nome, codigo, descricao, caracteristicas, preco, precopromo, img, estoque, destaque, ativo) "
                    + "VALUES (?,?,'','','',?,'','',0,'0','1')", loja, nome, preco);
            Db.exec(db, "UPDATE shop_produtos SET codigo=? WHERE id=?", "P" + id, id);
            Db.exec(db, "INSERT INTO shopadm_produtos (id, categoria, importacao) VALUES (?,?,?)", id, categoria, importacao);
            return id;
        }

        static Map<String, String> prod(Connection db, String pid) throws Exception {
            return Db.row(db, "SELECT p.*, a.categoria, a.seucodigo, a.precopromodata, a.vezes, a.tamanho, a.pc, a.disponivel, a.pidpai, a.garantia, "
                    + "a.em, a.at, a.lg, a.cp, a.dm, a.ps, a.set1, a.set2, a.set3 FROM shop_produtos p JOIN shopadm_produtos a ON a.id=p.id WHERE p.id=?", pid);
        }

        static Object produtos(Req q, Connection db) throws Exception {
            List<Map<String, Object>> rows = new ArrayList<>();
            String ct = null;
            int m = 0;
            for (Map<String, String> p : Db.rows(db, "SELECT p.id, p.nome, a.categoria, a.disponivel FROM shop_produtos p JOIN shopadm_produtos a ON a.id=p.id "
                    + "WHERE p.lojaid=? ORDER BY a.categoria, p.nome", loja(q))) {
                String c = p.get("categoria").isEmpty() ? "Sem categoria" : p.get("categoria");
                if (!c.equals(ct)) m++;
                ct = c;
                m++;
                rows.add(Json.obj("ct", c, "nm", p.get("nome").isEmpty() ? "(sem nome)" : p.get("nome"), "id", p.get("id"), "dn", p.get("disponivel"), "del", "0"));
            }
            return lista(rows, m, "Toque em Adicionar Produto para começar seu catálogo.");
        }

        static String setNome(Connection db, String id) throws Exception {
            Map<String, String> s = Db.row(db, "SELECT nome FROM shopadm_sets WHERE id=?", id);
            return s == null ? "0" : s.get("nome");
        }

        static Object produto(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pid"));
            if (p == null) return ret("r", "FAILURE");
            String loja = p.get("lojaid");
            Map<String, String> pai = p.get("pidpai").equals("0") ? null : Db.row(db, "SELECT nome FROM shop_produtos WHERE id=?", p.get("pidpai"));
            return ret("catcli", nomes(db, "SELECT nome FROM shopadm_categorias WHERE lojaid=? AND nome<>'' ORDER BY ordem", loja), "r", "SUCCESS",
                    "txt", "Campos <b>nome, preço e descrição</b> são obrigatórios.", "pidpai", p.get("pidpai"),
                    "pidpaimsg", pai == null ? "" : "Variação de " + pai.get("nome"), "est", cfg(db, loja, "estoque", "False"),
                    "crs", cfg(db, loja, "correios_ativo", "False"), "cla", classe(db, loja), "demo", cfg(db, loja, "demo", "False"), "vt", cfg(db, loja, "vitrine", "False"),
                    "id", p.get("id"), "nm", p.get("nome"), "cd", p.get("codigo"), "scd", p.get("seucodigo"), "qt", p.get("estoque"),
                    "pr", br(num(p.get("preco"))), "pp", p.get("precopromo").isEmpty() ? "0,00" : br(num(p.get("precopromo"))), "ppd", p.get("precopromodata"),
                    "vz", p.get("vezes"), "to", p.get("tamanho"), "pc", p.get("pc"), "ct", p.get("categoria"), "ao", p.get("obs").equals("1") ? "True" : "False",
                    "dt", p.get("destaque").equals("1") ? "True" : "False", "dp", p.get("disponivel"), "ds", p.get("descricao"),
                    "i1", p.get("set1"), "i2", p.get("set2"), "i3", p.get("set3"),
                    "i1n", setNome(db, p.get("set1")), "i2n", setNome(db, p.get("set2")), "i3n", setNome(db, p.get("set3")));
        }

        static Object produtoGravar(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pid"));
            if (p == null) return ret("r", "FAILURE", "msg", "Produto não encontrado.", "alerta", "0");
            if (q.get("nome").trim().isEmpty() || q.get("desc").trim().isEmpty())
                return ret("r", "FAILURE", "msg", "Nome e descrição são obrigatórios.", "alerta", "0");
            double preco = num(q.get("preco")), promo = num(q.get("precop"));
            Db.exec(db, "UPDATE shop_produtos SET nome=?, descricao=?, preco=?, precopromo=?, estoque=?, destaque=?, obs=?, ativo=? WHERE id=?",
                    q.get("nome").trim(), q.get("desc").trim(), String.format(java.util.Locale.ROOT, "%.2f", preco),
                    promo > 0 ? String.format(java.util.Locale.ROOT, "%.2f", promo) : "", q.get("quant").matches("\\d+") ? q.get("quant") : "0",
                    q.get("dst").equals("True") ? "1" : "0", q.get("allowobs").equals("True") ? "1" : "0", q.get("disp").equals("False") ? "0" : "1", p.get("id"));
            Db.exec(db, "UPDATE shopadm_produtos SET categoria=?, seucodigo=?, precopromodata=?, vezes=?, tamanho=?, pc=?, disponivel=? WHERE id=?",
                    q.get("cat"), q.get("seucodigo"), q.get("precopd"), q.get("vezes").isEmpty() ? "1" : q.get("vezes"), q.get("tam"),
                    q.get("pc").isEmpty() ? "unico" : q.get("pc"), q.get("disp").equals("False") ? "False" : "True", p.get("id"));
            if (promo > 0 && promo >= preco)
                return ret("r", "SUCCESS", "msg", "Produto gravado, mas o preço promocional não é menor que o preço.", "alerta", "1");
            return ret("r", "SUCCESS", "msg", "Produto <b>" + q.get("nome").trim() + "</b> gravado.", "alerta", "0");
        }

        static Object filho(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pidpai"));
            if (p == null || !p.get("pidpai").equals("0")) return ret("r", "FAILURE", "msg", "Produto não pode ter variação.", "id", "0");
            long id = novoProduto(db, p.get("lojaid"), p.get("nome") + " (variação)", p.get("preco"), p.get("categoria"), 0);
            Db.exec(db, "UPDATE shop_produtos SET descricao=? WHERE id=?", p.get("descricao"), id);
            Db.exec(db, "UPDATE shopadm_produtos SET pidpai=? WHERE id=?", p.get("id"), id);
            return ret("r", "SUCCESS", "msg", "Variação criada.", "id", String.valueOf(id));
        }

        static Object deletar(Req q, Connection db) throws Exception {
            long n = Db.exec(db, "DELETE FROM shop_produtos WHERE id=?", q.get("pid"));
            Db.exec(db, "DELETE FROM shopadm_produtos WHERE id=?", q.get("pid"));
            Db.exec(db, "DELETE FROM shopadm_slots WHERE produtoid=?", q.get("pid"));
            Db.exec(db, "DELETE FROM shop_opcoes WHERE produtoid=?", q.get("pid"));
            return ret("r", n == 1 ? "SUCCESS" : "FAILURE");
        }

        /** Reads (valor null) or stores a product's characteristics or warranty; line breaks travel as iBRi. */
        static Object texto(Connection db, String pid, String col, String valor) throws Exception {
            Map<String, String> p = prod(db, pid);
            if (p == null) return ret("r", "FAILURE", "id", "", "nm", "", "cs", "");
            String tab = col.equals("garantia") ? "shopadm_produtos" : "shop_produtos";
            if (valor != null) {
                Db.exec(db, "UPDATE " + tab + " SET " + col + "=? WHERE id=?", valor.replace("iBRi", "<br>").trim(), pid);
                return ret("r", "SUCCESS");
            }
            return ret("r", "SUCCESS", "id", p.get("id"), "nm", p.get("nome"), "cs", p.get(col).replace("<br>", "iBRi"));
        }

        static final String[][] LIMITES = {{"caixa_alt_min", "2"}, {"caixa_alt_max", "100"}, {"caixa_larg_min", "11"}, {"caixa_larg_max", "100"},
                {"caixa_comp_min", "16"}, {"caixa_comp_max", "100"}, {"caixa_max", "200"}, {"rolo_comp_min", "18"}, {"rolo_comp_max", "100"},
                {"rolo_diam_min", "5"}, {"rolo_diam_max", "91"}, {"rolo_max", "200"}, {"env_comp_min", "16"}, {"env_comp_max", "60"},
                {"env_larg_min", "11"}, {"env_larg_max", "60"}};

        static double lim(String k) {
            for (String[] l : LIMITES) if (l[0].equals(k)) return Double.parseDouble(l[1]);
            return 0;
        }

        static Object embalagem(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pid"));
            if (p == null) return ret("r", "FAILURE");
            Map<String, Object> o = Json.obj("r", "SUCCESS", "id", p.get("id"), "nm", p.get("nome"), "em", p.get("em"), "at", p.get("at"), "lg", p.get("lg"),
                    "cp", p.get("cp"), "dm", p.get("dm"), "ps", p.get("ps"));
            for (String[] l : LIMITES) o.put(l[0], l[1]);
            return Portal.retorno(java.util.Collections.singletonList(o));
        }

        /** Stores the package; s tells when the Correios limits are not met (the package is kept). */
        static Object embalagemGravar(Req q, Connection db) throws Exception {
            if (prod(db, q.get("pid")) == null) return ret("r", "FAILURE", "s", "");
            String em = q.get("embalagem");
            double at = num(q.get("alt")), lg = num(q.get("larg")), cp = num(q.get("comp")), dm = num(q.get("diam"));
            Db.exec(db, "UPDATE shopadm_produtos SET em=?, at=?, lg=?, cp=?, dm=?, ps=? WHERE id=?", em, q.get("alt"), q.get("larg"), q.get("comp"),
                    q.get("diam"), q.get("peso"), q.get("pid"));
            boolean ok;
            if (em.equals("2")) ok = cp >= lim("rolo_comp_min") && cp <= lim("rolo_comp_max") && dm >= lim("rolo_diam_min") && dm <= lim("rolo_diam_max") && cp + 2 * dm <= lim("rolo_max");
            else if (em.equals("3")) ok = cp >= lim("env_comp_min") && cp <= lim("env_comp_max") && lg >= lim("env_larg_min") && lg <= lim("env_larg_max");
            else ok = at >= lim("caixa_alt_min") && at <= lim("caixa_alt_max") && lg >= lim("caixa_larg_min") && lg <= lim("caixa_larg_max")
                    && cp >= lim("caixa_comp_min") && cp <= lim("caixa_comp_max") && at + lg + cp <= lim("caixa_max");
            ok = ok && num(q.get("peso")) > 0 && num(q.get("peso")) <= 30;
            return ret("r", "SUCCESS", "s", ok ? "" : "Esta embalagem não pode ser enviada pelo Correios: confira as medidas e o peso (até 30 kg).");
        }

        static Object sets(Req q, Connection db) throws Exception {
            List<Map<String, String>> s = Db.rows(db, "SELECT id, nome FROM shopadm_sets WHERE lojaid=? ORDER BY nome", loja(q));
            List<Object> out = new ArrayList<>();
            for (Map<String, String> x : s) out.add(Json.obj("r", "SUCCESS", "m", String.valueOf(s.size()), "s", x.get("nome"), "id", x.get("id")));
            if (out.isEmpty()) out.add(Json.obj("r", "SUCCESS", "m", "0", "s", "", "id", ""));
            return Portal.retorno(out);
        }

        static Object slot(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pid"));
            if (p == null || !q.get("popcao").matches("[123]")) return ret("r", "FAILURE");
            Map<String, String> s = Db.row(db, "SELECT * FROM shopadm_slots WHERE produtoid=? AND opcao=?", p.get("id"), q.get("popcao"));
            String set = p.get("set" + q.get("popcao"));
            return ret("r", "SUCCESS", "nm", p.get("nome"), "p", s == null ? "False" : s.get("p"), "x", s == null ? "1" : s.get("x"),
                    "e", s == null ? "0" : s.get("e"), "i", set, "in", setNome(db, set));
        }

        /** Links set id to slot n of a product, and gives the buyer screens its options (shop_produtos/shop_opcoes). */
        static void ligar(Connection db, String pid, String n, long set) throws Exception {
            Db.exec(db, "UPDATE shopadm_produtos SET set" + n + "=? WHERE id=?", set, pid);
            Map<String, String> s = Db.row(db, "SELECT * FROM shopadm_slots WHERE produtoid=? AND opcao=?", pid, n);
            Db.exec(db, "UPDATE shop_produtos SET titulo" + n + "=?, tipo" + n + "=?, max" + n + "=? WHERE id=?", set == 0 ? "" : setNome(db, String.valueOf(set)),
                    set == 0 || s == null ? "" : s.get("e"), set == 0 || s == null ? "0" : s.get("x"), pid);
            if (n.equals("3")) Db.exec(db, "UPDATE shop_produtos SET preco3max=? WHERE id=?", s == null ? "False" : s.get("p"), pid);
            Db.exec(db, "DELETE FROM shop_opcoes WHERE produtoid=? AND custom=?", pid, n);
            for (Map<String, String> i : Db.rows(db, "SELECT * FROM shopadm_setitens WHERE setid=? AND dp='True' ORDER BY id", set))
                Db.exec(db, "INSERT INTO shop_opcoes (produtoid, custom, opcao, valor, codigo, descricao) VALUES (?,?,?,?,?,?)", pid, n, i.get("nome"),
                        String.format(java.util.Locale.ROOT, "%.2f", num(i.get("v1"))), i.get("codigo"), i.get("ds"));
        }

        static void sincronizarSet(Connection db, String setid) throws Exception {
            for (String n : new String[]{"1", "2", "3"})
                for (Map<String, String> p : Db.rows(db, "SELECT id FROM shopadm_produtos WHERE set" + n + "=?", setid)) ligar(db, p.get("id"), n, Long.parseLong(setid));
        }

        static Object slotGravar(Req q, Connection db) throws Exception {
            String n = q.get("popcao");
            if (prod(db, q.get("pid")) == null || !n.matches("[123]") || !q.get("cad_esc").matches("[123]") || !q.get("cad_cid").matches("\\d+")
                    || Db.row(db, "SELECT 1 FROM shopadm_sets WHERE id=?", q.get("cad_cid")) == null) return ret("r", "FAILURE");
            Db.exec(db, "INSERT OR REPLACE INTO shopadm_slots (produtoid, opcao, e, x, p) VALUES (?,?,?,?,?)", q.get("pid"), n, q.get("cad_esc"),
                    q.get("cad_nx").matches("\\d+") ? q.get("cad_nx") : "1", q.get("cad_pm").equals("True") ? "True" : "False");
            ligar(db, q.get("pid"), n, Long.parseLong(q.get("cad_cid")));
            return ret("r", "SUCCESS");
        }

        static Object novoSet(Req q, Connection db) throws Exception {
            String nome = q.get("nameset").trim();
            if (nome.isEmpty()) return ret("r", "FAILURE", "re", "Informe o nome do set.");
            if (Db.row(db, "SELECT 1 FROM shopadm_sets WHERE lojaid=? AND nome=?", loja(q), nome) != null) return ret("r", "FAILURE", "re", "Já existe um set com este nome.");
            long id = Db.exec(db, "INSERT INTO shopadm_sets (lojaid, nome) VALUES (?,?)", loja(q), nome);
            if (q.get("opcao").matches("[123]") && prod(db, q.get("pid")) != null) Db.exec(db, "UPDATE shopadm_produtos SET set" + q.get("opcao") + "=? WHERE id=?", id, q.get("pid"));
            return ret("r", "SUCCESS", "re", "Set criado.");
        }

        static Object itens(Req q, Connection db) throws Exception {
            Map<String, String> p = prod(db, q.get("pid"));
            String set = q.get("cid");
            List<Map<String, String>> it = Db.rows(db, "SELECT * FROM shopadm_setitens WHERE setid=? ORDER BY id", set);
            List<Object> out = new ArrayList<>();
            for (Map<String, String> i : it) out.add(Json.obj("nm", i.get("nome").isEmpty() ? "(sem nome)" : i.get("nome"), "id", i.get("id"), "dn", i.get("dp"),
                    "pr", "R$ " + i.get("v1"), "qt", i.get("qt")));
            if (out.isEmpty()) out.add(new LinkedHashMap<String, Object>());
            ((Map<String, Object>) out.get(0)).putAll(Json.obj("pc", p == null ? "unico" : p.get("pc"), "m", String.valueOf(it.size()), "r", "SUCCESS", "nm", setNome(db, set)));
            return Portal.retorno(out);
        }

        static Object item(Req q, Connection db) throws Exception {
            Map<String, String> i = Db.row(db, "SELECT i.*, s.lojaid FROM shopadm_setitens i JOIN shopadm_sets s ON s.id=i.setid WHERE i.id=?", q.get("cid"));
            if (i == null) return ret("r", "FAILURE");
            return ret("r", "SUCCESS", "est", cfg(db, i.get("lojaid"), "estoque", "False"), "id", i.get("id"), "nm", i.get("nome"), "cd", i.get("codigo"),
                    "scd", i.get("seucodigo"), "qt", i.get("qt"), "ds", i.get("ds"), "dp", i.get("dp"), "tm", "1",
                    "v1", i.get("v1"), "v2", i.get("v2"), "v3", i.get("v3"), "v4", i.get("v4"), "v5", i.get("v5"), "va", "True");
        }

        static Object itemGravar(Req q, Connection db) throws Exception {
            Map<String, String> i = Db.row(db, "SELECT * FROM shopadm_setitens WHERE id=?", q.get("pid"));
            if (i == null || q.get("nome").trim().isEmpty()) return ret("r", "FAILURE");
            Db.exec(db, "UPDATE shopadm_setitens SET nome=?, codigo=?, seucodigo=?, qt=?, ds=?, dp=?, v1=?, v2=?, v3=?, v4=?, v5=? WHERE id=?",
                    q.get("nome").trim(), q.get("codigo"), q.get("seucodigo"), q.get("quant").isEmpty() ? "0" : q.get("quant"), q.get("desc"),
                    q.get("disp").equals("False") ? "False" : "True", q.get("v1").isEmpty() ? "0,00" : q.get("v1"), q.get("v2"), q.get("v3"), q.get("v4"), q.get("v5"), i.get("id"));
            sincronizarSet(db, i.get("setid"));
            return ret("r", "SUCCESS");
        }

        static Object modelos(Req q, Connection db, String tipo) throws Exception {
            int of = page(q, "offset"), n = Math.max(1, page(q, "promolines"));
            List<Map<String, String>> rows = Db.rows(db, "SELECT m.*, (SELECT count(*) FROM shopadm_modelo_itens i WHERE i.modeloid=m.id) AS ci, "
                    + "(SELECT count(*) FROM shopadm_importacoes x WHERE x.modeloid=m.id AND x.lojaid=?) AS bx FROM shopadm_modelos m WHERE m.tipo=? "
                    + "ORDER BY m.id LIMIT ? OFFSET ?", loja(q), tipo, n, of);
            if (rows.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "FAILURE");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> m : rows)
                out.add(Json.obj("ri", "SUCCESS", "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()), "nm", m.get("nome"),
                        "id", m.get("id"), "tp", m.get("tipo"), "re", m.get("resumo"), "nv", m.get("novo"), "at", "", "ci", m.get("ci"),
                        "ty", tipo.equals("tab") ? "1" : "0", "bx", m.get("bx").equals("0") ? "0" : "1"));
            return Portal.retorno(out);
        }

        /** Copies a model table (products by category) or option set into the shop; filtro 4 = available, 2 = not. */
        static Object importar(Connection db, String loja, String modelo, String filtro) throws Exception {
            Map<String, String> m = Db.row(db, "SELECT * FROM shopadm_modelos WHERE id=?", modelo);
            if (m == null || Db.row(db, "SELECT 1 FROM lojas WHERE id=?", loja) == null) return ret("ri", "FAILURE", "r", "FAILURE", "msg", "Modelo não encontrado.", "msg_imp", "");
            if (Db.row(db, "SELECT 1 FROM shopadm_importacoes WHERE lojaid=? AND modeloid=?", loja, modelo) != null)
                return ret("ri", "FAILURE", "r", "FAILURE", "msg", "Este modelo já foi importado.", "msg_imp", "");
            long imp = Db.exec(db, "INSERT INTO shopadm_importacoes (lojaid, modeloid, tipo, nome) VALUES (?,?,?,?)", loja, modelo, m.get("tipo"), m.get("nome"));
            String disp = filtro.equals("2") ? "False" : "True";
            List<Map<String, String>> itens = Db.rows(db, "SELECT * FROM shopadm_modelo_itens WHERE modeloid=?", modelo);
            if (m.get("tipo").equals("tab")) {
                for (Map<String, String> i : itens) {
                    if (Db.row(db, "SELECT 1 FROM shopadm_categorias WHERE lojaid=? AND nome=?", loja, i.get("categoria")) == null)
                        Db.exec(db, "INSERT INTO shopadm_categorias (lojaid, nome, importacao) VALUES (?,?,?)", loja, i.get("categoria"), imp);
                    long id = novoProduto(db, loja, i.get("nome"), i.get("preco"), i.get("categoria"), imp);
                    Db.exec(db, "UPDATE shopadm_produtos SET disponivel=? WHERE id=?", disp, id);
                    Db.exec(db, "UPDATE shop_produtos SET ativo=? WHERE id=?", disp.equals("True") ? "1" : "0", id);
                }
            } else {
                long set = Db.exec(db, "INSERT INTO shopadm_sets (lojaid, nome, importacao) VALUES (?,?,?)", loja, m.get("nome"), imp);
                for (Map<String, String> i : itens)
                    Db.exec(db, "INSERT INTO shopadm_setitens (setid, nome, v1, dp) VALUES (?,?,?,?)", set, i.get("nome"), i.get("preco"), disp);
            }
            return ret("ri", "SUCCESS", "r", "SUCCESS", "msg", "Operação Concluída.", "msg_imp", itens.size() + " itens importados de " + m.get("nome") + ".");
        }

        static Object importacoes(Req q, Connection db) throws Exception {
            List<Map<String, String>> rows = Db.rows(db, "SELECT * FROM shopadm_importacoes WHERE lojaid=? ORDER BY id", loja(q));
            if (rows.isEmpty()) return ret("r", "VAZIO", "m", "0");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> i : rows) out.add(Json.obj("r", "SUCCESS", "m", String.valueOf(rows.size()), "nm", i.get("nome"), "id", i.get("id"), "tp", i.get("tipo")));
            return Portal.retorno(out);
        }

        /** Removes what an import brought (its products, categories, sets) and the import itself. */
        static Object apagarImportacao(Req q, Connection db) throws Exception {
            String imp = q.get("tabdel"), loja = loja(q);
            if (Db.row(db, "SELECT 1 FROM shopadm_importacoes WHERE id=? AND lojaid=?", imp, loja) == null) return ret("r", "FAILURE", "msg", "Importação não encontrada.");
            Db.exec(db, "DELETE FROM shop_produtos WHERE id IN (SELECT id FROM shopadm_produtos WHERE importacao=?)", imp);
            Db.exec(db, "DELETE FROM shopadm_produtos WHERE importacao=?", imp);
            Db.exec(db, "DELETE FROM shopadm_categorias WHERE importacao=?", imp);
            Db.exec(db, "DELETE FROM shopadm_setitens WHERE setid IN (SELECT id FROM shopadm_sets WHERE importacao=?)", imp);
            Db.exec(db, "DELETE FROM shopadm_sets WHERE importacao=?", imp);
            Db.exec(db, "DELETE FROM shopadm_importacoes WHERE id=?", imp);
            return ret("r", "SUCCESS", "msg", "Importação apagada.");
        }
    }

    // ---------------- L10-L14: carriers, delivery fees, settings, password, payments ----------------

    static class Config {

        /** A settings screen: each entry "answer key=setting=default" read, and "parameter=setting" saved. */
        static void par(Portal.Routes r, String a, String nome, String[] ler, String[] gravar, String dica) {
            r.add(a + "ret_ecom_adm_" + nome + "_ler.php", (q, db) -> {
                String loja = loja(q);
                if (Db.row(db, "SELECT 1 FROM lojas WHERE id=?", loja) == null) return ret("r", "FAILURE", "re", "Loja não encontrada.");
                Map<String, Object> o = Json.obj("r", "SUCCESS", "re", "", "dica", dica);
                for (String l : ler) {
                    String[] k = l.split("=", -1);
                    o.put(k[0], cfg(db, loja, k[1], k[2]));
                }
                return Portal.retorno(java.util.Collections.singletonList(o));
            });
            r.add(a + "ret_ecom_adm_" + nome + "_gravar.php", (q, db) -> {
                String loja = loja(q);
                if (Db.row(db, "SELECT 1 FROM lojas WHERE id=?", loja) == null) return ret("r", "FAILURE", "re", "Loja não encontrada.");
                String erro = valida(nome, q);
                if (erro != null) return ret("r", "FAILURE", "re", erro);
                for (String g : gravar) {
                    String[] k = g.split("=");
                    // a flag sent empty ("" = not touched) keeps its value
                    if (q.params.containsKey(k[0]) && !(q.get(k[0]).isEmpty() && cfg(db, loja, k[1], "").matches("True|False"))) setCfg(db, loja, k[1], q.get(k[0]).trim());
                }
                if (nome.equals("loja_config")) Db.exec(db, "UPDATE lojas SET nome=? WHERE id=? AND ?<>''", q.get("nomeloja").trim(), loja, q.get("nomeloja").trim());
                return ret("r", "SUCCESS", "re", "Configuração gravada.");
            });
        }

        /** The checks a save makes; null = fine. */
        static String valida(String nome, Req q) {
            if (nome.equals("loja_correios") && q.get("ativo").equals("True") && !q.get("cep").replaceAll("\\D", "").matches("\\d{8}"))
                return "Informe o CEP de despacho (8 dígitos).";
            if (nome.equals("loja_telentrega") && q.get("ativo").equals("True") && (num(q.get("lat")) == 0 || num(q.get("lng")) == 0))
                return "Informe a latitude e a longitude do ponto de despacho.";
            if (nome.equals("loja_config") && q.get("nomeloja").trim().isEmpty()) return "Informe o nome da loja.";
            if (nome.equals("loja_config_contato") && !q.get("email").isEmpty() && !q.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "E-mail inválido.";
            if (nome.equals("pagto_geral") && !q.get("pm").isEmpty() && !q.get("pm").matches("([1-9]|1[0-2])")) return "Parcelas: de 1 a 12.";
            return null;
        }

        static final String[] PAGTOS = {"pagamento_online_ativo", "cartao_credito_ativo", "cartao_debito_ativo", "deposito_bancario_ativo",
                "boleto_bancario_ativo", "pix_ativo", "dinheiro_ativo"};

        static void register(Portal.Routes r, String a) {
            par(r, a, "loja_correios", new String[]{"correios_ativo=correios_ativo=False", "margem_correios=margem_correios=0", "contrato_correios=contrato_correios=",
                    "senha_correios=senha_correios=", "cep_despacho=cep_despacho=", "correios_telentrega=correios_telentrega=False", "pac=pac=False", "sedex=sedex=False"},
                    new String[]{"ativo=correios_ativo", "cep=cep_despacho", "tele=correios_telentrega", "pac=pac", "sedex=sedex", "margem=margem_correios",
                            "cto=contrato_correios", "ctopw=senha_correios"}, "");
            par(r, a, "loja_telentrega", new String[]{"telentrega_ativo=telentrega_ativo=False", "margem_telentrega=margem_telentrega=0", "lat=lat=", "lng=lng="},
                    new String[]{"ativo=telentrega_ativo", "margem=margem_telentrega", "lat=lat", "lng=lng"}, "");
            par(r, a, "loja_config", new String[]{"online=online=False", "aceite=aceite=MANUAL", "estoque=estoque=False", "aberto247=aberto247=False",
                    "valor=valor=0,00", "vitrine=vitrine=False", "nome=nome=", "msgoffline=msgoffline=", "razaosocial=razaosocial="},
                    new String[]{"online=online", "aceite=aceite", "estoque=estoque", "aberto247=aberto247", "valor=valor", "nomeloja=nome", "msgoffline=msgoffline",
                            "razaosocial=razaosocial"}, "");
            String[] contato = {"endereco", "bairro", "cidade", "cep", "estado", "telefones", "whatsapp", "email"};
            String[] cl = new String[contato.length], cg = new String[contato.length];
            for (int i = 0; i < contato.length; i++) {
                cl[i] = contato[i] + "=" + contato[i] + "=";
                cg[i] = contato[i] + "=" + contato[i];
            }
            par(r, a, "loja_config_contato", cl, cg, "");
            par(r, a, "loja_config_checkout", new String[]{"mostrarimpostocarrinho=mostrarimpostocarrinho=False"}, new String[]{"mostrarimpostocarrinho=mostrarimpostocarrinho"}, "");
            par(r, a, "loja_config_seo", new String[]{"tags=tags="}, new String[]{"tags=tags"}, "");
            String[] gl = new String[PAGTOS.length + 1];
            for (int i = 0; i < PAGTOS.length; i++) gl[i] = PAGTOS[i] + "=" + PAGTOS[i] + "=False";
            gl[PAGTOS.length] = "parcelasmax=parcelasmax=1";
            par(r, a, "pagto_geral", gl, new String[]{"po=pagamento_online_ativo", "cc=cartao_credito_ativo", "cd=cartao_debito_ativo", "bb=boleto_bancario_ativo",
                    "db=deposito_bancario_ativo", "px=pix_ativo", "dn=dinheiro_ativo", "pm=parcelasmax"}, "");
            par(r, a, "pagto_deposito_bancario", new String[]{"dba=deposito_bancario_ativo=False", "banco=banco=", "agencia=agencia=", "conta=conta=", "favorecido=favorecido="},
                    new String[]{"dba=deposito_bancario_ativo", "banco=banco", "agencia=agencia", "conta=conta", "favorecido=favorecido"},
                    "O comprador recebe os dados da conta e envia o comprovante.");
            par(r, a, "pagto_dinheiro", new String[]{"dinheiro_ativo=dinheiro_ativo=False"}, new String[]{"da=dinheiro_ativo"}, "Pagamento em dinheiro na entrega.");
            par(r, a, "pagto_pagto_online", new String[]{"poa=pagamento_online_ativo=False", "integradora=integradora=", "usuario=usuario="},
                    new String[]{"poa=pagamento_online_ativo", "integradora=integradora", "usuario=usuario"}, "Cobrança no cartão pela integradora.");
            par(r, a, "pagto_pix", new String[]{"pix_ativo=pix_ativo=False", "pix_conta=pix_conta="}, new String[]{"pa=pix_ativo", "pix_conta=pix_conta"},
                    "O comprador paga pela chave PIX da loja.");
            par(r, a, "pagto_boleto_bancario", new String[]{"boleto_bancario_ativo=boleto_bancario_ativo=False"}, new String[]{"bba=boleto_bancario_ativo"},
                    "O boleto é emitido ao confirmar o pedido.");
            r.add(a + "ret_ecom_adm_pagto_menu.php", Config::pagtoMenu);
            r.add(a + "ret_ecom_adm_senha_alterar.php", Config::senha);
            r.add(a + "ret_ecom_adm_entrega_lista_menu.php", Config::entregas);
            r.add(a + "ret_ecom_adm_entrega_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(Db.exec(db,
                    "INSERT INTO shopadm_entregas (lojaid, tipo) VALUES (?,?)", loja(q), q.get("tipo").equals("CORREIOS") ? "CORREIOS" : "TELENTREGA"))));
            r.add(a + "ret_ecom_adm_entrega_editar_ler.php", Config::entrega);
            r.add(a + "ret_ecom_adm_entrega_editar_gravar.php", Config::entregaGravar);
            r.add(a + "ret_ecom_adm_entrega_editar_apagar.php", (q, db) -> {
                boolean ok = Db.exec(db, "DELETE FROM shopadm_entregas WHERE id=? AND lojaid=?", q.get("id"), loja(q)) == 1;
                return ret("r", ok ? "SUCCESS" : "FAILURE", "re", ok ? "Ítem apagado." : "Ítem não encontrado.");
            });
            r.add(a + "ret_ecom_adm_pagto_lista_menu.php", Config::cartoes);
            r.add(a + "ret_ecom_adm_pagto_adicionar.php", (q, db) -> ret("r", "SUCCESS", "id", String.valueOf(Db.exec(db,
                    "INSERT INTO shopadm_cartoes (lojaid, tipo) VALUES (?,?)", loja(q), q.get("tipo").equals("CD") ? "CD" : "CC"))));
            r.add(a + "ret_ecom_adm_pagto_editar_ler.php", Config::cartao);
            r.add(a + "ret_ecom_adm_pagto_editar_gravar.php", (q, db) -> {
                if (Db.row(db, "SELECT 1 FROM shopadm_bandeiras WHERE nome=?", q.get("cartao")) == null) return ret("ri", "FAILURE", "re", "Escolha uma bandeira.");
                boolean ok = Db.exec(db, "UPDATE shopadm_cartoes SET nome=? WHERE id=? AND lojaid=?", q.get("cartao"), q.get("id"), loja(q)) == 1;
                return ret("ri", ok ? "SUCCESS" : "FAILURE", "re", ok ? "" : "Ítem não encontrado.");
            });
            r.add(a + "ret_ecom_adm_pagto_editar_apagar.php", (q, db) -> {
                boolean ok = Db.exec(db, "DELETE FROM shopadm_cartoes WHERE id=? AND lojaid=?", q.get("id"), loja(q)) == 1;
                return ret("ri", ok ? "SUCCESS" : "FAILURE", "re", ok ? "" : "Ítem não encontrado.");
            });
        }

        static Object pagtoMenu(Req q, Connection db) throws Exception {
            String loja = loja(q);
            if (Db.row(db, "SELECT 1 FROM lojas WHERE id=?", loja) == null) return ret("ri", "FAILURE");
            String[] k = {"poa", "cca", "cda", "dba", "bba", "pa", "da"};
            Map<String, Object> o = Json.obj("ri", "SUCCESS");
            for (int i = 0; i < k.length; i++) o.put(k[i], cfg(db, loja, PAGTOS[i], "False").equals("True") ? "ATIVO" : "PARADO");
            return Portal.retorno(java.util.Collections.singletonList(o));
        }

        static Object senha(Req q, Connection db) throws Exception {
            String loja = loja(q), s = q.get("ns1");
            if (Db.row(db, "SELECT 1 FROM lojas WHERE id=?", loja) == null) return ret("ret_info", "FAILURE", "ret_msg", "Loja não encontrada.");
            if (!s.equals(q.get("ns2"))) return ret("ret_info", "FAILURE", "ret_msg", "As senhas não conferem.");
            if (s.length() < 6 || s.length() > 8) return ret("ret_info", "FAILURE", "ret_msg", "A senha deve ter de 6 a 8 caracteres.");
            setCfg(db, loja, "senha", s);
            return ret("ret_info", "SUCCESS", "ret_msg", "Senha alterada.");
        }

        static Object entregas(Req q, Connection db) throws Exception {
            boolean correios = q.get("tipo").equals("CORREIOS");
            List<Map<String, Object>> rows = new ArrayList<>();
            String ct = null;
            int m = 0;
            for (Map<String, String> e : Db.rows(db, "SELECT * FROM shopadm_entregas WHERE lojaid=? AND tipo=? ORDER BY uf, cidade, bairro", loja(q), q.get("tipo"))) {
                String c = e.get("uf") + (correios ? "" : " - " + e.get("cidade"));
                if (!c.equals(ct)) m++;
                ct = c;
                m++;
                boolean calc = correios && num(e.get("valor")) == 0;
                rows.add(Json.obj("ct", c, "nm", correios ? e.get("cidade") + " / " + e.get("bairro") : (e.get("bairro").isEmpty() ? "(novo)" : e.get("bairro")),
                        "id", e.get("id"), "dn", calc ? "Correios" : "R$ " + e.get("valor"), "prazo", calc ? "" : e.get("prazo") + (correios ? " dias" : " min")));
            }
            return Config.lista(rows, m, correios ? "Cadastre as regiões atendidas pelos Correios." : "Cadastre os bairros atendidos pela telentrega.");
        }

        static Object lista(List<Map<String, Object>> rows, int m, String dica) {
            return Catalogo.lista(rows, m, dica);
        }

        static Object entrega(Req q, Connection db) throws Exception {
            Map<String, String> e = Db.row(db, "SELECT * FROM shopadm_entregas WHERE id=? AND lojaid=?", q.get("id"), loja(q));
            if (e == null) return ret("r", "FAILURE", "re", "Ítem não encontrado.");
            return ret("r", "SUCCESS", "re", "", "tipo", e.get("tipo").equals("CORREIOS") ? "Correios" : "Telentrega", "uf", e.get("uf"), "cidade", e.get("cidade"),
                    "bairro", e.get("bairro"), "prazo", e.get("prazo"), "valor", e.get("valor"));
        }

        static Object entregaGravar(Req q, Connection db) throws Exception {
            Map<String, String> e = Db.row(db, "SELECT * FROM shopadm_entregas WHERE id=? AND lojaid=?", q.get("id"), loja(q));
            if (e == null) return ret("r", "FAILURE", "re", "Ítem não encontrado.");
            if (e.get("tipo").equals("TELENTREGA") && !q.get("prazo").matches("\\d+")) return ret("r", "FAILURE", "re", "Informe o prazo em minutos.");
            Db.exec(db, "UPDATE shopadm_entregas SET uf=?, cidade=?, bairro=?, prazo=?, valor=? WHERE id=?", q.get("uf"), q.get("cidade").trim(),
                    q.get("bairro").trim(), q.get("prazo").isEmpty() ? "0" : q.get("prazo"), br(num(q.get("valor"))), e.get("id"));
            return ret("r", "SUCCESS", "re", "Ítem gravado.");
        }

        static Object cartoes(Req q, Connection db) throws Exception {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, String> c : Db.rows(db, "SELECT * FROM shopadm_cartoes WHERE lojaid=? AND tipo=? ORDER BY id", loja(q), q.get("tipo")))
                rows.add(Json.obj("nome", c.get("nome").isEmpty() ? "(escolha a bandeira)" : c.get("nome"), "id", c.get("id"), "codigo", c.get("tipo")));
            return lista(rows, rows.size(), q.get("tipo").equals("CD") ? "Adicione as bandeiras de débito aceitas." : "Adicione as bandeiras de crédito aceitas.");
        }

        static Object cartao(Req q, Connection db) throws Exception {
            Map<String, String> c = Db.row(db, "SELECT * FROM shopadm_cartoes WHERE id=? AND lojaid=?", q.get("id"), loja(q));
            if (c == null) return ret("ri", "FAILURE", "cartao", "", "m", "0", "nome", "");
            List<Map<String, String>> b = Db.rows(db, "SELECT nome FROM shopadm_bandeiras ORDER BY nome");
            List<Object> out = new ArrayList<>();
            for (Map<String, String> x : b) out.add(Json.obj("ri", "SUCCESS", "cartao", c.get("nome").isEmpty() ? "Escolha a bandeira" : c.get("nome"),
                    "m", String.valueOf(b.size()), "nome", x.get("nome")));
            return Portal.retorno(out);
        }
    }
}
