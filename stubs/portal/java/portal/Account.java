package portal;

import java.sql.Connection;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The portal stand-in's account area: logins (advertisers, card-holding associates, admins) and their
 * recovery, logoff, "my listings", publishers, about, help topics, messages and push receipts, ratings,
 * the members' card (balance, purchases, invoices), the merchant's card sales, the advertiser offer,
 * the Facebook link. Its tables and rows are in stubs/portal/seed_account.sql.
 */
public class Account {

    static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(Portal.Routes r) {
        r.add("services/ret_login_allpromo10.php", Account::login);
        r.add("services/adm/ret_login_adm2.php", Account::loginAdm);
        r.add("services/ret_login_ajuda_medias.php", Account::ajudaMedias);
        r.add("services/ret_user_senha_mail.php", (q, db) -> recupera(q, db, "email"));
        r.add("services/ret_user_senha_sms_and_check.php", (q, db) -> recupera(q, db, "sms"));
        r.add("services/ret_logoff2.php", Account::logoff);
        r.add("services/adm/ret_logoffadmin2.php", Account::logoffAdmin);
        r.add("services/ret_busca_MeusAnuncios_v2.php", Account::meusAnuncios);
        r.add("services/ret_busca_promoMais2a.php", Account::promoMais);
        r.add("services/ret_busca_promoMaisForn.php", Account::promoMais);
        r.add("services/ret_busca_fontes.php", Account::fontes);
        r.add("services/ret_sobre.php", Account::sobre);
        r.add("services/ret_ajuda_sugestao2.php", Account::ajudaSugestao);
        r.add("services/ret_ajuda.php", Account::ajuda);
        r.add("services/ret_mensagens_flow.php", Account::mensagens);
        r.add("services/mensagens_status.php", Account::mensagensStatus);
        r.add("services/ret_mensagens_busca.php", Account::mensagemBusca);
        r.add("services/ret_mensagens_resposta2.php", Account::mensagemResposta);
        r.add("services/registra_notificacao_lida.php", Account::notificacaoLida);
        r.add("services/ecom/ret_ecom_avaliacao_compra.php", Account::avaliacao);
        r.add("services/convenios/comandos/app_saldo1.asp", Account::saldo);
        r.add("services/convenios/comandos/app_informar_local_cartao.asp", Account::informarLocal);
        r.add("services/convenios/comandos/consulta_compras.asp", Account::compras);
        r.add("services/convenios/comandos/consulta_compras_fatura.asp", (q, db) -> fatura(q, db, false));
        r.add("services/convenios/comandos/ret_menu_autoriza.php", Account::menuAutoriza);
        r.add("services/convenios/comandos/app_buscar_local_cartao.asp", Account::buscarLocal);
        r.add("services/convenios/comandos/app_venda1.asp", Account::venda1);
        r.add("services/convenios/comandos/app_venda3.asp", Account::venda3);
        r.add("services/convenios/comandos/consulta_vendas.asp", Account::vendas);
        r.add("services/convenios/comandos/autorizacao_cancelar.asp", Account::cancelar);
        r.add("services/convenios/comandos/consulta_vendas_fatura.asp", (q, db) -> fatura(q, db, true));
        r.add("services/includes/criptografia/chaveatual.php", Account::chaveAtual);
        r.add("services/adm/facebook_login_salvar.php", Account::facebookSalvar);
        r.add("services/adm/facebook_saibamais.php", Account::facebookSaibamais);
        r.add("services/adm/facebook_cancel_accesstoken.php", Account::facebookCancelar);
        r.add("services/ecom/ret_gra_oferta.php", Account::oferta);
        r.add("services/ecom/ret_ecomuser_newcad_oferta_gra.php", Account::ofertaAssinar);
        r.add("services/ecom/ret_pagtoonline_busca_cliente_card.php", Account::cartoesOnline);
        r.add("services/ecom/ret_pagtoonline_del_card.php", Account::cartaoOnlineExcluir);
        r.add("services/ecom/ret_pedido_check_idend.php", Account::pedidoResumo);
        r.add("services/ecom/ret_pedido_check_idend_atualiza.php", Account::pedidoResumo);
        r.add("services/adm/ret_adm_pagto_contabilizar_sistema.php", Account::contabilizar);
        r.add("services/ecom/pagamento_confirmado_enviar_emails.php", (q, db) -> email(q, db, "comprador e vendedor"));
        r.add("services/ecom/pagamento_confirmado_enviar_email_assinante.php", (q, db) -> email(q, db, "assinante"));
        r.add("services/ecom/pagamento_confirmado_enviar_email_errogeral.php", (q, db) -> email(q, db, "suporte"));
        r.add("services/adm/adm_novo_cliente_from_promogra.php", Account::novoClientePromo);
    }

    static List<Object> one(Object... kv) {
        List<Object> l = new ArrayList<>();
        l.add(Json.obj(kv));
        return l;
    }

    static Object ret(Object... kv) {
        return Portal.retorno(one(kv));
    }

    /** Upper case, accents folded: how the app sends search texts. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase().trim();
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** pt-BR money, e.g. 1234.5 -> "R$ 1.234,50". */
    static String brl(double v) {
        String s = String.format(java.util.Locale.US, "%,.2f", v);
        return "R$ " + s.replace(",", "#").replace(".", ",").replace("#", ".");
    }

    // ---------------- A1-A5: login, recovery, saved logins, logoff ----------------

    /**
     * Login by code/card (or e-mail) and password, all Codia-encoded; multi=1 (LoginMulti) switches to a
     * login already made on this device (no password: the login must be bound to the device). On success
     * the login is bound to the device (userid).
     */
    static Object login(Req q, Connection db) throws Exception {
        if (q.get("multi").equals("1")) {
            Map<String, String> l = Db.row(db, "SELECT * FROM logins WHERE codigo=? AND entidade_id=? AND ativo='1'",
                    q.get("codigo"), q.get("entid"));
            boolean ok = l != null && Db.row(db, "SELECT 1 FROM login_devices WHERE codigo=? AND userid=?", l.get("codigo"), q.get("userid")) != null;
            if (ok) bind(db, l.get("codigo"), q.get("userid"));
            return ret("ret_info", ok ? "SUCCESS" : "FAILURE");
        }
        String codigo = q.codia("codigo", db), senha = q.codia("senha", db), codguia = q.codia("codguia", db);
        String userid = q.codia("userid", db);
        Map<String, String> l = Db.row(db, "SELECT l.*, e.sigla FROM logins l LEFT JOIN entidades e ON e.id=l.entidade_id "
                + "WHERE (upper(l.codigo)=? OR lower(l.email)=?) AND l.codguia=? AND l.tipo<>'ADMIN' AND l.ativo='1'",
                codigo.toUpperCase(), codigo.toLowerCase(), codguia);
        if (l == null || senha.isEmpty() || !senha.equals(l.get("senha"))) {
            return ret("ret_info", "FAILURE", "cartao", "", "entidade_id", "", "nome", "", "sigla", "", "autonum", "");
        }
        bind(db, l.get("codigo"), userid);
        String sigla = l.get("sigla").isEmpty() ? Db.row(db, "SELECT nome FROM guias WHERE codguia=?", codguia).get("nome") : l.get("sigla");
        return ret("ret_info", "SUCCESS", "cartao", l.get("codigo"), "entidade_id", l.get("entidade_id"), "nome", l.get("nome"),
                "sigla", sigla, "autonum", l.get("autonum"));
    }

    static void bind(Connection db, String codigo, String userid) throws Exception {
        Db.exec(db, "DELETE FROM login_devices WHERE codigo=? AND userid=?", codigo, userid);
        Db.exec(db, "INSERT INTO login_devices (codigo, userid, logado) VALUES (?, ?, '1')", codigo, userid);
        Db.exec(db, "UPDATE login_devices SET logado='0' WHERE userid=? AND codigo<>?", userid, codigo);
    }

    /** Admin login ("00000" typed = ADMIN): the device becomes an admin device (admin 8). */
    static Object loginAdm(Req q, Connection db) throws Exception {
        String senha = q.codia("senha", db), userid = q.codia("userid", db), cli = q.codia("cli", db);
        Map<String, String> l = Db.row(db, "SELECT * FROM logins WHERE codigo='ADMIN' AND tipo='ADMIN' AND cli=? AND ativo='1'", cli);
        if (l == null || senha.isEmpty() || !senha.equals(l.get("senha"))) {
            return ret("ret_info", "FAILURE", "cartao", "", "entidade_id", "", "nome", "", "sigla", "", "autonum", "");
        }
        Db.exec(db, "UPDATE usuarios SET admin=8 WHERE id=?", userid);
        return ret("ret_info", "SUCCESS", "cartao", "ADMIN", "entidade_id", "", "nome", l.get("nome"), "sigla", "", "autonum", "");
    }

    /** Which ways the guide offers to recover a code and password. */
    static Object ajudaMedias(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM recuperacao WHERE codguia=?", q.get("codguia"));
        if (g == null) return ret("r", "FAILURE");
        List<String> op = new ArrayList<>(), txt = new ArrayList<>();
        if (g.get("email").equals("1")) {
            op.add("EMAIL");
            txt.add("Receber por e-mail");
        }
        if (g.get("sms").equals("1")) {
            op.add("SMS");
            txt.add("Receber por SMS");
        }
        op.add("CANCELAR");
        txt.add("Cancelar");
        return ret("r", "SUCCESS", "msgajudaemail", "Digite o e-mail do seu cadastro:", "msgajudasms", "Digite o celular do seu cadastro, com DDD:",
                "opcoescompletion", String.join(",", op), "opcoescompletiontxt", String.join(",", txt));
    }

    /** Sends the code and password of the login with this e-mail / phone (the message is kept in "envios"). */
    static Object recupera(Req q, Connection db, String canal) throws Exception {
        String contato = q.get("contato").trim();
        Map<String, String> l = canal.equals("email")
                ? Db.row(db, "SELECT * FROM logins WHERE lower(email)=? AND codguia=? AND email<>''", contato.toLowerCase(), q.get("codguia"))
                : Db.row(db, "SELECT * FROM logins WHERE replace(replace(replace(replace(fone,'(',''),')',''),' ',''),'-','')=? AND codguia=? AND fone<>''",
                digits(contato), q.get("codguia"));
        if (l == null) {
            return ret("r", "SUCCESS", "msg", (canal.equals("email") ? "E-mail" : "Celular") + " não encontrado no cadastro.", "encontrou", "0");
        }
        Db.exec(db, "INSERT INTO envios (canal, destino, codigo, texto) VALUES (?, ?, ?, ?)", canal, contato, l.get("codigo"),
                "Seu código: " + l.get("codigo") + " Sua senha: " + l.get("senha"));
        return ret("r", "SUCCESS", "msg", "Enviamos seu código e senha para " + contato + ".", "encontrou", "1");
    }

    /** Logoff of an advertiser (codcli) or an associate (codigo) on this device. */
    static Object logoff(Req q, Connection db) throws Exception {
        String codigo = q.get("codcli").isEmpty() ? q.get("codigo") : q.get("codcli");
        long n = Db.exec(db, "DELETE FROM login_devices WHERE upper(codigo)=? AND userid=?", codigo.toUpperCase(), q.get("userid"));
        return ret("ret_info", n > 0 ? "Success" : "Failure");
    }

    static Object logoffAdmin(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE usuarios SET admin=0 WHERE id=? AND admin=8", q.get("userid"));
        return ret("ret_info", n > 0 ? "SUCCESS" : "FAILURE");
    }

    // ---------------- A6, A9, A10: my listings, publishers, about ----------------

    static Map<String, Object> anuncio(Map<String, String> c, int n) {
        String logo = c.get("logo").replaceAll("\\..*$", "");
        return Json.obj("nome", c.get("nome"), "andautonum", c.get("andautonum"), "atividade", c.get("atividade_nome"),
                "fotosreg", c.get("fotos"), "logo", logo, "promolines", String.valueOf(n));
    }

    static final String ANUNCIOS = "SELECT c.*, a.nome AS atividade_nome, (SELECT count(*) FROM materias m WHERE m.andautonum=c.andautonum) AS fotos "
            + "FROM cadastros c LEFT JOIN atividades a ON a.id=c.atividade ";

    /** The listings of a login. */
    static Object meusAnuncios(Req q, Connection db) throws Exception {
        List<Map<String, String>> rows = Db.rows(db, ANUNCIOS + "JOIN login_anuncios la ON la.andautonum=c.andautonum "
                + "WHERE upper(la.codigo)=? AND c.codguia=? ORDER BY c.nome", q.get("codigo").toUpperCase(), q.get("codguia"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows) out.add(anuncio(c, rows.size()));
        return Portal.retorno(out);
    }

    /** The guide's promoted listings (promoMais2a: of an entity when filtro is given; promoMaisForn: filtro = one listing). */
    static Object promoMais(Req q, Connection db) throws Exception {
        boolean forn = q.path.endsWith("promoMaisForn.php");
        List<Map<String, String>> rows = Db.rows(db, ANUNCIOS + "JOIN promocoes p ON p.andautonum=c.andautonum WHERE c.codguia=? AND c.ativo='1' AND "
                + (forn ? "c.andautonum=?" : "(?='' OR c.entidade=?)") + " ORDER BY p.ordem",
                forn ? new Object[]{q.get("codguia"), q.get("filtro")} : new Object[]{q.get("codguia"), q.get("filtro"), q.get("filtro")});
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows) out.add(anuncio(c, rows.size()));
        return Portal.retorno(out);
    }

    /** The guides/publishers the app can show. */
    static Object fontes(Req q, Connection db) throws Exception {
        List<Map<String, String>> rows = Db.rows(db, "SELECT * FROM guias ORDER BY nome");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : rows) {
            out.add(Json.obj("maxreg", String.valueOf(rows.size()), "guia", g.get("codguia"), "codigo", g.get("codguia"),
                    "codigo_cliente", g.get("cli"), "guia_name", g.get("nome"), "descricao", g.get("site")));
        }
        return Portal.retorno(out);
    }

    /** About: "architect" when a login bound to this device may switch publisher. */
    static Object sobre(Req q, Connection db) throws Exception {
        Map<String, String> a = Db.row(db, "SELECT max(l.architect) AS a FROM logins l JOIN login_devices d ON d.codigo=l.codigo "
                + "WHERE d.userid=? AND d.logado='1'", q.get("userid"));
        return Portal.retorno(one("ret_info", "SUCCESS", "architect", a == null || a.get("a").isEmpty() ? "0" : a.get("a")));
    }

    // ---------------- A11: help centre ----------------

    /** Topics whose title or keywords hold every word typed (accents folded). */
    static Object ajudaSugestao(Req q, Connection db) throws Exception {
        String busca = fold(q.get("busca"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> t : Db.rows(db, "SELECT * FROM ajuda WHERE publico IN ('APP', ?) ORDER BY titulo",
                q.get("tipo").equals("ADM") ? "ADM" : "APP")) {
            String alvo = fold(t.get("titulo") + " " + t.get("palavras"));
            boolean all = !busca.isEmpty();
            for (String w : busca.split("\\s+")) all &= alvo.contains(w);
            if (all) out.add(Json.obj("ri", "Success", "texto", t.get("titulo"), "id", t.get("id")));
        }
        if (out.isEmpty()) return ret("ri", "Vazio", "texto", "", "id", "");
        return Portal.retorno(out);
    }

    /** One topic: title, text, and its "see also" topics (one per element); each reading is counted. */
    static Object ajuda(Req q, Connection db) throws Exception {
        Map<String, String> t = Db.row(db, "SELECT * FROM ajuda WHERE id=?", q.get("id"));
        if (t == null) return ret("maxreg", "1", "ri", "Failure", "texto", "Tópico não encontrado.", "titulo", "Ajuda", "subtitulo", "", "vjt", "", "vjtid", "");
        Db.exec(db, "UPDATE ajuda SET leituras=leituras+1 WHERE id=?", t.get("id"));
        List<Map<String, String>> vjt = new ArrayList<>();
        for (String id : t.get("vejatambem").split(",")) {
            Map<String, String> v = id.isEmpty() ? null : Db.row(db, "SELECT id, titulo FROM ajuda WHERE id=?", id.trim());
            if (v != null) vjt.add(v);
        }
        int n = Math.max(1, vjt.size());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, Object> o = Json.obj("maxreg", String.valueOf(n), "vjt", i < vjt.size() ? vjt.get(i).get("titulo") : "",
                    "vjtid", i < vjt.size() ? vjt.get(i).get("id") : "");
            if (i == 0) o.putAll(Json.obj("ri", "Success", "texto", t.get("texto"), "titulo", t.get("titulo"), "subtitulo", t.get("subtitulo")));
            out.add(o);
        }
        return Portal.retorno(out);
    }

    // ---------------- A12, A13: messages, push receipts ----------------

    static final int MSG_PAGE = 10;

    /** The inbox of a device, newest first, MSG_PAGE a page from offset; [0] carries the unread count and the pause flag. */
    static Object mensagens(Req q, Connection db) throws Exception {
        String u = q.get("gsosuserid");
        int of = q.get("offset").matches("\\d+") ? Integer.parseInt(q.get("offset")) : 0;
        String pn = pausa(db, u);
        List<Map<String, String>> rows = Db.rows(db, "SELECT m.*, strftime('%d/%m/%Y', m.data) AS da, strftime('%H:%M', m.data) AS h, "
                + "(SELECT count(*) FROM mensagens_respostas r WHERE r.mensagem_id=m.id) AS re FROM mensagens m WHERE m.userid=? "
                + "ORDER BY m.data DESC, m.id DESC LIMIT ? OFFSET ?", u, MSG_PAGE, of);
        if (rows.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "SUCCESS", "pn", pn, "mn", "0");
        String mn = Db.row(db, "SELECT count(*) AS n FROM mensagens WHERE userid=? AND lida=0", u).get("n");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : rows) {
            out.add(Json.obj("ri", "SUCCESS", "pn", pn, "mn", mn, "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()),
                    "id", m.get("id"), "ecnome", m.get("titulo"), "txt", m.get("texto"), "li", m.get("lida"),
                    "re", m.get("re").equals("0") ? "0" : "1", "da", m.get("da"), "h", m.get("h")));
        }
        return Portal.retorno(out);
    }

    static String pausa(Connection db, String u) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT pn FROM mensagens_pausa WHERE userid=?", u);
        return p == null ? "0" : p.get("pn");
    }

    /** Pauses (pn=1) or resumes (pn=0) the device's message notifications. */
    static Object mensagensStatus(Req q, Connection db) throws Exception {
        if (!q.get("pn").matches("[01]") || q.get("userid").isEmpty()) return ret("ri", "FAILURE", "pn", "");
        Db.exec(db, "INSERT OR REPLACE INTO mensagens_pausa (userid, pn) VALUES (?, ?)", q.get("userid"), q.get("pn"));
        return ret("ri", "SUCCESS", "pn", pausa(db, q.get("userid")));
    }

    /** One message with its replies; reading marks it read (and the push that opened it). */
    static Object mensagemBusca(Req q, Connection db) throws Exception {
        Map<String, String> m = Db.row(db, "SELECT *, strftime('%d/%m/%Y %H:%M', data) AS quando FROM mensagens WHERE id=? AND userid=?",
                q.get("cad"), q.get("userid"));
        if (m == null) return ret("ri", "Failure", "cabecalho", "", "rp", "0", "usernome", "", "sender", "", "txt", "", "ref", "");
        Db.exec(db, "UPDATE mensagens SET lida=1 WHERE id=?", m.get("id"));
        if (!q.get("pushid").isEmpty()) lida(db, q.get("pushid"), q.get("userid"));
        StringBuilder txt = new StringBuilder(m.get("texto"));
        for (Map<String, String> r : Db.rows(db, "SELECT texto, strftime('%d/%m/%Y %H:%M', data) AS quando FROM mensagens_respostas "
                + "WHERE mensagem_id=? ORDER BY id", m.get("id"))) {
            txt.append("<br><br><b>Você (").append(r.get("quando")).append("):</b><br>").append(r.get("texto"));
        }
        return ret("ri", "SUCCESS", "cabecalho", "<b>" + m.get("titulo") + "</b><br>" + m.get("quando"), "rp", "1",
                "usernome", "Equipe do guia", "sender", "portal", "txt", txt.toString(), "ref", m.get("id"));
    }

    static Object mensagemResposta(Req q, Connection db) throws Exception {
        String co = q.get("co").trim();
        Map<String, String> m = Db.row(db, "SELECT id FROM mensagens WHERE id=? AND userid=?", q.get("ref"), q.get("gsosuserid"));
        if (m == null || co.isEmpty()) return ret("ri", "FAILURE", "er", "");
        Db.exec(db, "INSERT INTO mensagens_respostas (mensagem_id, userid, texto) VALUES (?, ?, ?)", m.get("id"), q.get("gsosuserid"), co);
        return ret("ri", "SUCCESS", "er", "");
    }

    static long lida(Connection db, String pushid, String userid) throws Exception {
        return Db.exec(db, "UPDATE notificacoes SET lida=1, lida_em=CURRENT_TIMESTAMP WHERE id=? AND userid=?", pushid, userid);
    }

    static Object notificacaoLida(Req q, Connection db) throws Exception {
        return ret("ri", lida(db, q.get("pushid"), q.get("userid")) > 0 ? "SUCCESS" : "FAILURE");
    }

    // ---------------- A14: ratings ----------------

    /** A rating: stored; a card purchase (mk 2) is then no longer offered for rating. */
    static Object avaliacao(Req q, Connection db) throws Exception {
        if (!q.get("es").matches("[1-5]") || !q.get("no").matches("10|[1-9]")) return ret("ri", "Failure");
        Db.exec(db, "INSERT INTO avaliacoes (mk, pedido, loja, loja_tipo, userid, comprador, codguia, resposta, estrelas, nota, comentario) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?)", q.get("mk"), q.get("pi"), q.get("li"), q.get("lt"), q.get("gu"), q.get("ei"), q.get("gc"),
                q.get("re"), q.get("es"), q.get("no"), q.get("co"));
        if (q.get("mk").equals("2")) Db.exec(db, "UPDATE vendas SET avaliada='1' WHERE autorizacao=? AND cartao=?", q.get("pi"), q.get("ei"));
        return ret("ri", "Success");
    }

    // ---------------- A15: the members' card ----------------

    static Map<String, String> cartao(Connection db, String codigo) throws Exception {
        return Db.row(db, "SELECT l.*, e.sigla, e.negociacao, e.condicoes, e.maxparcelas, e.taxa, e.fechamento FROM logins l "
                + "JOIN entidades e ON e.id=l.entidade_id WHERE l.codigo=? AND l.tipo='ASSOCIADO'", codigo);
    }

    /** The installments of a card's (or merchant's) open sales: one per month, from the month after the sale. */
    static List<String[]> parcelas(Connection db, String col, String codigo) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (Map<String, String> v : Db.rows(db, "SELECT v.*, f.nome AS loja, c.nome AS associado FROM vendas v JOIN logins f ON f.codigo=v.fornecedor "
                + "JOIN logins c ON c.codigo=v.cartao WHERE v." + col + "=? AND v.status='A' ORDER BY v.data, v.autorizacao", codigo)) {
            int n = Integer.parseInt(v.get("parcelas"));
            LocalDate d = LocalDate.parse(v.get("data").substring(0, 10));
            for (int i = 1; i <= n; i++) {
                out.add(new String[]{d.plusMonths(i).withDayOfMonth(1).toString(), v.get("autorizacao"), String.valueOf(num(v.get("valor")) / n),
                        i + "/" + n, v.get("loja"), v.get("associado"), v.get("cartao"), v.get("valor"), v.get("data"), v.get("lojaid")});
            }
        }
        return out;
    }

    /** Balance of a card (codigo = card + "00009"): limit less the open installments. */
    static Object saldo(Req q, Connection db) throws Exception {
        String codigo = q.get("codigo").replaceAll("00009$", "");
        Map<String, String> c = cartao(db, codigo);
        if (c == null) {
            return ret("ri", "Failure", "condicoes", "", "sigla", "", "nome", "", "limitetotal", "", "limitedisponivel", "", "futuro", "",
                    "datafechto", "", "demo", "False", "cartao1", "", "msg", "", "negociacao", "", "cartaoletracor", "");
        }
        double usado = 0;
        for (String[] p : parcelas(db, "cartao", codigo)) usado += num(p[2]);
        double limite = num(c.get("limite"));
        LocalDate hoje = LocalDate.now();
        LocalDate fecha = hoje.withDayOfMonth(Math.min(Integer.parseInt(c.get("fechamento")), hoje.lengthOfMonth()));
        if (fecha.isBefore(hoje)) fecha = fecha.plusMonths(1);
        return ret("ri", "Success", "condicoes", c.get("condicoes"), "sigla", c.get("sigla"), "nome", c.get("nome"),
                "limitetotal", brl(limite), "limitedisponivel", brl(limite - usado), "futuro", brl(usado), "datafechto", fecha.format(BR),
                "demo", "False", "cartao1", codigo.replaceAll("(\\d{4})(?=\\d)", "$1 "), "msg", c.get("condicoes"),
                "negociacao", c.get("negociacao"), "cartaoletracor", "WHITE");
    }

    /** The card holder tells where the card is now (EcomCard), so a merchant nearby can find it. */
    static Object informarLocal(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE logins SET lat=?, lng=?, local_em=CURRENT_TIMESTAMP WHERE codigo=? AND tipo='ASSOCIADO'",
                num(q.get("lat")), num(q.get("lng")), q.get("cartao"));
        return ret("ri", n > 0 ? "Success" : "Failure");
    }

    static final int LINHAS = 10;

    /** A card's purchases, newest first, promolines a page from offset. */
    static Object compras(Req q, Connection db) throws Exception {
        int of = q.get("offset").matches("\\d+") ? Integer.parseInt(q.get("offset")) : 0;
        int lines = q.get("promolines").matches("\\d+") ? Integer.parseInt(q.get("promolines")) : LINHAS;
        List<Map<String, String>> rows = Db.rows(db, "SELECT v.*, f.nome, a.nome AS atividade FROM vendas v JOIN logins f ON f.codigo=v.fornecedor "
                + "LEFT JOIN cadastros c ON c.andautonum=f.andautonum LEFT JOIN atividades a ON a.id=c.atividade "
                + "WHERE v.cartao=? AND v.status='A' ORDER BY v.data DESC, v.autorizacao DESC LIMIT ? OFFSET ?", q.get("codigo"), lines, of);
        if (rows.isEmpty()) return ret("ri", "Failure");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> v : rows) {
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()),
                    "autonum", v.get("autorizacao"), "data", LocalDate.parse(v.get("data").substring(0, 10)).format(BR), "nome", v.get("nome"),
                    "atividade", v.get("atividade"), "lojaid", v.get("lojaid"), "valor", brl(num(v.get("valor"))), "parcelas", v.get("parcelas"),
                    "avaliar", v.get("avaliada")));
        }
        return Portal.retorno(out);
    }

    /**
     * The invoice of a month: the installments falling in it (a card's purchases, or a merchant's sales
     * with what it receives after the entity's fee). No dates = this month; move 1/0 = the month after /
     * before the given one.
     */
    static Object fatura(Req q, Connection db, boolean vendas) throws Exception {
        LocalDate ini = q.get("inicio").matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(q.get("inicio")) : LocalDate.now().withDayOfMonth(1);
        if (!q.get("inicio").isEmpty()) ini = q.get("move").equals("1") ? ini.plusMonths(1) : ini.minusMonths(1);
        ini = ini.withDayOfMonth(1);
        LocalDate fim = ini.plusMonths(1).minusDays(1);
        Map<String, Object> head = Json.obj("data_inicio", ini.toString(), "data_fim", fim.toString(), "inicio_br", ini.format(BR), "fim_br", fim.format(BR));
        double taxa = 0;
        if (vendas) {
            Map<String, String> f = Db.row(db, "SELECT e.taxa FROM logins l JOIN entidades e ON e.id=l.entidade_id WHERE l.codigo=?", q.get("codigo"));
            if (f == null) return Portal.retorno(oneWith(head, "ri", "Failure"));
            taxa = num(f.get("taxa"));
        } else if (cartao(db, q.get("codigo")) == null) {
            return Portal.retorno(oneWith(head, "ri", "Failure"));
        }
        List<String[]> mes = new ArrayList<>();
        for (String[] p : parcelas(db, vendas ? "fornecedor" : "cartao", q.get("codigo"))) if (p[0].equals(ini.toString())) mes.add(p);
        double total = 0, receber = 0;
        for (String[] p : mes) {
            total += num(p[2]);
            receber += num(p[2]) * (1 - taxa / 100);
        }
        List<Object> out = new ArrayList<>();
        for (String[] p : mes) {
            Map<String, Object> o = Json.obj("ri", "Success", "offset", String.valueOf(mes.size()), "promolines", String.valueOf(mes.size()),
                    "autonum", p[1], "data", LocalDate.parse(p[8].substring(0, 10)).format(BR), "parcelas", p[3]);
            o.putAll(head);
            if (vendas) {
                o.putAll(Json.obj("nome", p[5], "transacao", p[1], "cartao", p[6], "valorconta", brl(num(p[2])), "valorcompra", brl(num(p[7])),
                        "valorreceber", brl(num(p[2]) * (1 - taxa / 100)), "valorcontatotal", brl(total), "valorrecebertotal", brl(receber)));
            } else {
                o.putAll(Json.obj("nome", p[4], "atividade", "", "lojaid", p[9], "valor", brl(num(p[7])), "valordesconto", brl(num(p[2])),
                        "valortotal", brl(total)));
            }
            out.add(o);
        }
        if (out.isEmpty()) return Portal.retorno(oneWith(head, "ri", "Failure"));
        return Portal.retorno(out);
    }

    static List<Object> oneWith(Map<String, Object> head, Object... kv) {
        Map<String, Object> o = Json.obj(kv);
        o.putAll(head);
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    // ---------------- A16, A17: the merchant's card sales ----------------

    static Map<String, String> fornecedor(Connection db, String codigo) throws Exception {
        return Db.row(db, "SELECT l.*, e.sigla, e.negociacao, e.condicoes, e.maxparcelas FROM logins l JOIN entidades e ON e.id=l.entidade_id "
                + "WHERE l.codigo=? AND l.tipo='ANUNCIANTE'", codigo);
    }

    /** Whether a merchant takes the cards of an entity, and how. */
    static Object menuAutoriza(Req q, Connection db) throws Exception {
        Map<String, String> f = fornecedor(db, q.get("codfor"));
        if (f == null) return ret("ri", "Failure", "negociacao", "", "condicoes", "", "entidade", "");
        return ret("ri", "Success", "negociacao", f.get("negociacao"), "condicoes", f.get("condicoes"), "entidade", f.get("sigla"));
    }

    /** Cards of the merchant's entity whose holders said, in the last 30 minutes, that they are within 200 m. */
    static Object buscarLocal(Req q, Connection db) throws Exception {
        Map<String, String> f = fornecedor(db, q.get("codigo"));
        List<Object> out = new ArrayList<>();
        if (f != null) {
            for (Map<String, String> c : Db.rows(db, "SELECT * FROM logins WHERE tipo='ASSOCIADO' AND entidade_id=? AND ativo='1' AND lat IS NOT NULL "
                    + "AND local_em > datetime('now','-30 minutes') ORDER BY nome", f.get("entidade_id"))) {
                if (Outside.km(num(q.get("lat")), num(q.get("lng")), num(c.get("lat")), num(c.get("lng"))) <= 0.2) {
                    out.add(Json.obj("ri", "Success", "cartao", c.get("codigo"), "nome", c.get("nome")));
                }
            }
        }
        if (out.isEmpty()) return ret("ri", "Failure", "cartao", "", "nome", "");
        return Portal.retorno(out);
    }

    /** Step 1 of a sale: the card must be active and of the merchant's entity; answers the holder and the most installments. */
    static Object venda1(Req q, Connection db) throws Exception {
        Map<String, String> f = fornecedor(db, q.get("codigo"));
        Map<String, String> c = cartao(db, q.get("cartao"));
        String erro = f == null ? "Estabelecimento não conveniado." : c == null ? "Cartão não encontrado." : !c.get("ativo").equals("1")
                ? "Cartão bloqueado." : !c.get("entidade_id").equals(f.get("entidade_id")) ? "Cartão de outra entidade." : "";
        return ret("ri", "Success", "parcelas", erro.isEmpty() ? c.get("maxparcelas") : "0",
                "nome", erro.isEmpty() ? c.get("nome") : "", "erro", erro);
    }

    /** Step 3: the holder's password, the amount (pt-BR) within the free limit and the installments: the sale is stored (a refusal is told in erro). */
    static Object venda3(Req q, Connection db) throws Exception {
        Map<String, String> f = fornecedor(db, q.get("codigo"));
        Map<String, String> c = cartao(db, q.get("ct"));
        double valor = num(q.get("va").replaceAll("[^0-9,]", "").replace(",", "."));
        int pa = q.get("pa").matches("\\d+") ? Integer.parseInt(q.get("pa")) : 0;
        String erro = "";
        if (f == null || c == null || !c.get("entidade_id").equals(f.get("entidade_id"))) erro = "Cartão não aceito.";
        else if (!q.get("se").equals(c.get("senha"))) erro = "Senha incorreta.";
        else if (valor <= 0) erro = "Valor inválido.";
        else if (pa < 1 || pa > Integer.parseInt(c.get("maxparcelas"))) erro = "Parcelamento inválido.";
        else {
            double usado = 0;
            for (String[] p : parcelas(db, "cartao", c.get("codigo"))) usado += num(p[2]);
            if (valor > num(c.get("limite")) - usado + 0.001) erro = "Saldo insuficiente.";
        }
        if (!erro.isEmpty()) return ret("ri", "Success", "autorizacao", "", "erro", erro);
        long id = Db.exec(db, "INSERT INTO vendas (fornecedor, cartao, valor, parcelas, lojaid, userid) VALUES (?,?,?,?,?,?)",
                f.get("codigo"), c.get("codigo"), valor, pa, f.get("andautonum"), q.get("userid"));
        return ret("ri", "Success", "autorizacao", String.valueOf(id), "erro", "");
    }

    /** A merchant's sales, newest first; those of this month (not yet on an invoice) can be cancelled. */
    static Object vendas(Req q, Connection db) throws Exception {
        int of = q.get("offset").matches("\\d+") ? Integer.parseInt(q.get("offset")) : 0;
        int lines = q.get("promolines").matches("\\d+") ? Integer.parseInt(q.get("promolines")) : LINHAS;
        List<Map<String, String>> rows = Db.rows(db, "SELECT v.*, c.nome, v.data >= date('now','start of month') AS recente FROM vendas v "
                + "JOIN logins c ON c.codigo=v.cartao WHERE v.fornecedor=? AND v.status='A' ORDER BY v.data DESC, v.autorizacao DESC LIMIT ? OFFSET ?",
                q.get("codigo"), lines, of);
        if (rows.isEmpty()) return ret("ri", "Failure");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> v : rows) {
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(rows.size()),
                    "autonum", v.get("autorizacao"), "data", LocalDate.parse(v.get("data").substring(0, 10)).format(BR), "nome", v.get("nome"),
                    "cartao", v.get("cartao"), "valor", brl(num(v.get("valor"))), "parcelas", v.get("parcelas"),
                    "deletar", v.get("recente").equals("1") ? "SIM" : "NAO"));
        }
        return Portal.retorno(out);
    }

    static Object cancelar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE vendas SET status='C', motivo=? WHERE autorizacao=? AND fornecedor=? AND status='A' "
                + "AND data >= date('now','start of month')", q.get("motivo"), q.get("autorizacao"), q.get("codigo"));
        return ret("ri", n > 0 ? "Success" : "Failure");
    }

    // ---------------- A20: Facebook / Instagram link ----------------

    /** The current Codia key for the token the app sends next. */
    static Object chaveAtual(Req q, Connection db) throws Exception {
        Map<String, String> k = Db.row(db, "SELECT * FROM chaves ORDER BY versao DESC LIMIT 1");
        if (k == null || !q.get("code").equals("FULANA")) return Portal.retorno(one("ret_info", "FAILURE", "chavecodia", "", "versaokey", ""));
        return Portal.retorno(one("ret_info", "SUCCESS", "chavecodia", k.get("chave"), "versaokey", k.get("versao")));
    }

    /** Stores the advertiser's Meta token, decoded with the key of the version the app names. */
    static Object facebookSalvar(Req q, Connection db) throws Exception {
        Map<String, String> k = Db.row(db, "SELECT chave FROM chaves WHERE versao=?", q.get("versaokey"));
        String token = k == null ? "" : decode(q.get("token"), k.get("chave"));
        if (token.isEmpty() || q.get("codcli").isEmpty()) return Portal.retorno(one("ret_info", "FAILURE", "ret_msg", "Não foi possível salvar a conexão."));
        Db.exec(db, "INSERT OR REPLACE INTO meta_tokens (codcli, token, appid, userid, salvo) VALUES (?,?,?,?,CURRENT_TIMESTAMP)",
                q.get("codcli"), token, q.get("appid"), q.get("gsosuserid"));
        return Portal.retorno(one("ret_info", "SUCCESS", "ret_msg", "Conta Meta conectada."));
    }

    static String decode(String v, String key) {
        try {
            byte[] b = java.util.Base64.getUrlDecoder().decode(v);
            byte[] k = key.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (int i = 0; i < b.length && k.length > 0; i++) b[i] ^= k[i % k.length];
            return new String(b, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Plain text about the link made at issued_at. */
    static Object facebookSaibamais(Req q, Connection db) throws Exception {
        Map<String, String> t = Db.row(db, "SELECT count(*) AS n FROM meta_tokens");
        return Portal.Reply.text(200, "Sua conta Meta (Facebook e Instagram) está conectada desde " + q.get("issued_at")
                + ".\nO guia publica suas matérias nas suas páginas. Contas conectadas no guia: " + t.get("n")
                + ".\nPara desfazer a conexão, toque em Desconectar.");
    }

    static Object facebookCancelar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM meta_tokens WHERE codcli=?", q.get("codcli"));
        return Portal.retorno(one("ret_info", n > 0 ? "SUCCESS" : "FAILURE", "ret_msg", n > 0 ? "Conta desconectada." : "Nenhuma conta conectada."));
    }

    // ---------------- A18, A19: online card payment of contracts, invoices and the advertiser offer ----------------

    /** The offer of a code (codgra), while valid. */
    static Object oferta(Req q, Connection db) throws Exception {
        Map<String, String> o = Db.row(db, "SELECT * FROM ofertas WHERE codgra=? AND codguia=? AND validade >= date('now')", q.get("codgra"), q.get("codguia"));
        if (o == null) return ret("ri", "FAILURE", "titulo1", "Oferta encerrada", "txt1", "Esta oferta não está mais disponível.", "titulo2", "", "txt2", "",
                "oferta_id", "0", "preco", "0", "parcelasmax", "1", "vencimento", "", "produto", "", "produto_id", "0", "descricao", "", "loja_id", "0");
        return ret("ri", "SUCCESS", "titulo1", o.get("titulo1"), "txt1", o.get("txt1"), "titulo2", o.get("titulo2"), "txt2", o.get("txt2"),
                "oferta_id", o.get("id"), "preco", o.get("preco"), "parcelasmax", o.get("parcelasmax"),
                "vencimento", LocalDate.parse(o.get("validade")).format(BR), "produto", o.get("produto"), "produto_id", o.get("produto_id"),
                "descricao", o.get("descricao"), "loja_id", o.get("loja_id"));
    }

    /** The device's buyer record (made once) that an offer or a contract is paid with. */
    static String comprador(Connection db, Map<String, String> u) throws Exception {
        String eu = u.get("ecomuserid");
        if (eu.isEmpty() || eu.equals("0")) {
            eu = String.valueOf(Db.exec(db, "INSERT INTO shop_ecomusers (nome, email, senha, ddd, fone) VALUES ('', ?, '', '', '')",
                    "assinante" + u.get("id") + "@app.example"));
            Db.exec(db, "UPDATE usuarios SET ecomuserid=? WHERE id=?", eu, u.get("id"));
        }
        return eu;
    }

    /** Subscribing to an offer: the device gets a buyer record to pay with. */
    static Object ofertaAssinar(Req q, Connection db) throws Exception {
        Map<String, String> o = Db.row(db, "SELECT * FROM ofertas WHERE id=? AND codgra=? AND validade >= date('now')", q.get("ofertaid"), q.get("codgra"));
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("gsosuserid"));
        if (o == null || u == null) return ret("ri", "FAILURE", "ecomuserid", "0", "ecomuserendid", "0", "demo", "False", "margem_telentrega", "0",
                "fone", "", "endereco", "", "msg", "Oferta encerrada.");
        String eu = comprador(db, u);
        lojaGuia(db, o.get("loja_id"));
        Map<String, String> g = Db.row(db, "SELECT * FROM guias WHERE codguia=?", o.get("codguia"));
        return ret("ri", "SUCCESS", "ecomuserid", eu, "ecomuserendid", "0", "demo", "False", "margem_telentrega", "0",
                "fone", "", "endereco", g.get("site"), "msg", o.get("descricao"));
    }

    /** The guide's own store 900 (contracts, invoices, offers: R.string.lojaguiasos), known to the shop's tables once it is used. */
    static void lojaGuia(Connection db, String lojaid) throws Exception {
        if (!lojaid.equals("900")) return;
        Db.exec(db, "INSERT OR IGNORE INTO lojas (id, nome, codguia, dono, correios, estoque) VALUES (900, 'Assinaturas do guia', '54', 0, 'False', 'False')");
        Db.exec(db, "INSERT OR IGNORE INTO shop_lojas (lojaid, classe, tipo, sit, sitobs, fone, endereco, msg, dados, email, valorminimo, demo) "
                + "SELECT id, 'Standard', 'Assinaturas', 'OPEN', '', '(51) 3000-5400', 'www.portal.example', 'Pagamento online com cartão.', "
                + "'', 'assinaturas@portal.example', '0', 'False' FROM lojas WHERE id=?", lojaid);
    }

    /** A buyer's data and saved cards (at most 3). */
    static Object cartoesOnline(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", q.get("ecomuserid"));
        List<Map<String, String>> cards = Db.rows(db, "SELECT * FROM cartoes_online WHERE ecomuserid=? ORDER BY id LIMIT 3", q.get("ecomuserid"));
        Map<String, Object> head = Json.obj("moip_id_cliente", u == null ? "" : "CUS-" + u.get("id"), "phonecountrycode", "55",
                "phoneareacode", u == null ? "" : u.get("ddd"), "phonenumber", u == null ? "" : u.get("fone"), "email", u == null ? "" : u.get("email"),
                "nome", u == null ? "" : u.get("nome"), "birthdate", u == null ? "" : u.get("birthday"),
                "documentnumber", u == null ? "" : u.get("document"), "documenttype", u == null ? "" : u.get("documenttype"),
                "regs", String.valueOf(cards.size()), "ret_info", u == null ? "FAILURE" : "SUCCESS");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : cards) {
            Map<String, Object> o = Json.obj("number", "************" + c.get("last4"), "last4", c.get("last4"), "first4", c.get("first4"),
                    "creditcardmoipid", c.get("moipid"), "brand", c.get("brand"), "expirationmonth", c.get("expm"), "expirationyear", c.get("expy"),
                    "fullname", c.get("fullname"), "billingaddress", "");
            o.putAll(head);
            out.add(o);
        }
        if (out.isEmpty()) out.add(head);
        return Portal.retorno(out);
    }

    static Object cartaoOnlineExcluir(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM cartoes_online WHERE ecomuserid=? AND moipid=?", q.get("ecomuserid"), q.get("card"));
        return ret("ret_info", n > 0 ? "SUCCESS" : "Failure");
    }

    /** The order's summary before sending: store and buyer; _atualiza (an offer) first stores the buyer's name, e-mail and phone. */
    static Object pedidoResumo(Req q, Connection db) throws Exception {
        if (q.path.endsWith("_atualiza.php")) {
            Db.exec(db, "UPDATE shop_ecomusers SET nome=?, ddd=?, fone=? WHERE id=?", q.get("ecomusernome"), q.get("phoneareacode"),
                    q.get("phonenumber"), q.get("ecomuserid"));
            Db.exec(db, "UPDATE OR IGNORE shop_ecomusers SET email=? WHERE id=? AND ?<>''", q.get("ecomuseremail"), q.get("ecomuserid"), q.get("ecomuseremail"));
        }
        lojaGuia(db, q.get("lojaid"));
        Map<String, String> l = Db.row(db, "SELECT l.nome, s.* FROM lojas l JOIN shop_lojas s ON s.lojaid=l.id WHERE l.id=?", q.get("lojaid"));
        // the older cart's summary (EcomPedidoIdUser) sends no ecomuserid: the buyer is the one of the device's user
        String ecomuserid = q.get("ecomuserid").isEmpty() ? Shop.ecomuserDe(db, q.get("userid")) : q.get("ecomuserid");
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", ecomuserid);
        if (l == null || u == null) return ret("ret_info", "FAILURE", "ecomuserendid", "0", "demo", "False", "lojanome", "", "lojaendereco", "", "lojafone", "",
                "lojamsg", "", "classe", "", "valorminimo", "0", "endentrega", "", "dicaentrega", "", "cad_nome", "", "cad_fone", "", "cad_email", "",
                "dadosbancarios", "", "pagamentometodo", "", "entregametodo", "", "entregaextenso", "");
        // the address: the one chosen (edi), else the buyer's current one
        Map<String, String> e = Db.row(db, "SELECT * FROM shop_enderecos WHERE id=? AND ecomuserid=? AND ativo='1'", q.get("edi"), ecomuserid);
        if (e == null) e = Shop.enderecoAtual(db, ecomuserid);
        // the payment method as the store names it (the app sends it with its accents removed); one paid on
        // delivery is delivered by the store itself, as is any order where the store doesn't ship by mail
        Map<String, String> f = null;
        for (Map<String, String> x : Db.rows(db, "SELECT * FROM shop_formaspagto WHERE lojaid=?", q.get("lojaid")))
            if (fold(x.get("comodidade")).equals(fold(q.get("pagto")))) f = x;
        boolean loja = f != null && f.get("cat").equals("Na entrega") || !l.get("correios").equals("OK");
        return ret("ret_info", "SUCCESS", "ecomuserendid", e == null ? "0" : e.get("id"), "demo", l.get("demo"), "lojanome", l.get("nome"),
                "lojaendereco", l.get("endereco"), "lojafone", l.get("fone"), "lojamsg", l.get("msg"), "classe", l.get("classe"),
                "valorminimo", l.get("valorminimo").isEmpty() ? "0" : l.get("valorminimo"), "endentrega", Shop.enderecoTexto(e),
                "dicaentrega", e == null ? "" : e.get("referencia"), "cad_nome", u.get("nome"), "cad_fone", "(" + u.get("ddd") + ") " + u.get("fone"),
                "cad_email", u.get("email"), "dadosbancarios", "", "pagamentometodo", f == null ? q.get("pagto") : f.get("comodidade"),
                "entregametodo", loja ? "Telentrega" : "SEDEX", "entregaextenso", loja ? "Entrega pela loja" : "Correios - SEDEX");
    }

    /**
     * The payment of an order sent to the guide's own store (ret_pedido_enviar2 of the shop stores it): an online
     * card payment is approved (the order accepted, the card's last digits kept for the buyer) and what it pays is
     * told by its lines: an offer's product makes it PROMOGRA (at the offer's price), else a contract (CTO), then paid.
     */
    static Map<String, String> pagamento(Connection db, String pedidoid) throws Exception {
        Map<String, String> s = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=? AND formapagto='PAGAMENTO ONLINE'", pedidoid);
        if (s == null) return null;
        if (Db.row(db, "SELECT 1 FROM pagamentos WHERE pedidoid=?", pedidoid) == null) {
            Map<String, String> o = Db.row(db, "SELECT id, preco FROM ofertas WHERE loja_id=? AND instr(?, ';' || produto_id || ';') > 0", s.get("lojaid"), s.get("txtpedido"));
            if (o != null) Db.exec(db, "UPDATE shop_pedidos SET valor=? WHERE id=?", o.get("preco"), pedidoid);   // the offer's price
            // a contract's line has the product CTO<cto> (the app sends it with its '-' as ' '): the contract is paid
            Map<String, String> k = o != null ? null : Db.row(db, "SELECT cto FROM adm_contratos WHERE instr(?, ';CTO' || replace(cto, '-', ' ') || ';') > 0",
                    s.get("txtpedido"));
            Db.exec(db, "INSERT INTO pagamentos (pedidoid, tipopagto, idrefpagto, idrefpromo, ofertaid) VALUES (?,?,?,'',?)", pedidoid,
                    o == null ? "CTO" : "PROMOGRA", k == null ? "" : k.get("cto"), o == null ? "" : o.get("id"));
            if (k != null) {
                Db.exec(db, "UPDATE adm_contratos SET pago='True', pagodata=date('now') WHERE cto=?", k.get("cto"));
                Db.exec(db, "UPDATE anunciantes SET pagto='True' WHERE cto=?", k.get("cto"));
            }
            Db.exec(db, "UPDATE shop_pedidos SET aceito_em=datetime('now','localtime'), sit_obs='aceito' WHERE id=? AND aceito_em=''", pedidoid);
            String[] c = s.get("cartao").split("/");
            if (c.length == 2 && Db.row(db, "SELECT 1 FROM cartoes_online WHERE ecomuserid=? AND last4=?", s.get("ecomuserid"), c[1]) == null
                    && Integer.parseInt(Db.row(db, "SELECT count(*) AS n FROM cartoes_online WHERE ecomuserid=?", s.get("ecomuserid")).get("n")) < 3) {
                Db.exec(db, "INSERT INTO cartoes_online (ecomuserid, moipid, brand, first4, last4, expm, expy, fullname) VALUES (?,?,?,'',?,'','','')",
                        s.get("ecomuserid"), "CRC-" + pedidoid, c[0], c[1]);
            }
        }
        return Db.row(db, "SELECT * FROM pagamentos WHERE pedidoid=?", pedidoid);
    }

    /** Books a paid order in the guide's accounts (once). */
    static Object contabilizar(Req q, Connection db) throws Exception {
        if (pagamento(db, q.get("pedidoid")) == null) return Portal.retorno(one("ret_info", "FAILURE", "data", "", "horario", ""));
        Map<String, String> p = Db.row(db, "SELECT * FROM pagamentos WHERE pedidoid=?", q.get("pedidoid"));
        if (p.get("contabilizado_em").isEmpty()) Db.exec(db, "UPDATE pagamentos SET contabilizado_em=datetime('now','localtime') WHERE pedidoid=?", q.get("pedidoid"));
        String em = Db.row(db, "SELECT contabilizado_em FROM pagamentos WHERE pedidoid=?", q.get("pedidoid")).get("contabilizado_em");
        return Portal.retorno(one("ret_info", "SUCCESS", "data", LocalDate.parse(em.substring(0, 10)).format(BR), "horario", em.substring(11, 16)));
    }

    /** The payment's e-mails (kept in envios; the stand-in sends no mail). */
    static Object email(Req q, Connection db, String para) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=?", q.get("pedidoid"));
        if (p == null) return Portal.retorno(one("ret_info", "FAILURE"));
        if (para.startsWith("comprador")) Db.exec(db, "UPDATE shop_pedidos SET emailcac='True', emailvac='True' WHERE id=?", p.get("id"));
        Db.exec(db, "INSERT INTO envios (canal, destino, codigo, texto) VALUES ('email', ?, ?, ?)", para + (q.get("emailcc").isEmpty() ? "" : "," + q.get("emailcc")),
                p.get("id"), "Pagamento do pedido " + p.get("id") + ": R$ " + p.get("valor"));
        return Portal.retorno(one("ret_info", "SUCCESS"));
    }

    /** Once the offer's payment is approved, the buyer becomes an advertiser: a login is made and handed to the app. */
    static Object novoClientePromo(Req q, Connection db) throws Exception {
        pagamento(db, q.get("pedidoid"));
        Map<String, String> p = Db.row(db, "SELECT g.*, s.aceito_em, s.ecomuserid, e.nome, e.email, e.ddd, e.fone, o.codguia FROM pagamentos g "
                + "JOIN shop_pedidos s ON s.id=g.pedidoid JOIN shop_ecomusers e ON e.id=s.ecomuserid JOIN ofertas o ON o.id=g.ofertaid "
                + "WHERE g.pedidoid=? AND g.tipopagto='PROMOGRA'", q.get("pedidoid"));
        if (p == null || p.get("aceito_em").isEmpty()) return Portal.retorno(one("ret_info", "FAILURE", "data", "", "horario", "", "nome", "", "codcli", "",
                "acs", "", "codguia", "", "entidade", "", "entidade_id", "", "autonum", ""));
        Map<String, String> l = Db.row(db, "SELECT * FROM logins WHERE promo_pedido=?", q.get("pedidoid"));
        if (l == null) {
            String codigo = String.valueOf(4600 + Integer.parseInt(Db.row(db, "SELECT count(*) AS n FROM logins WHERE promo_pedido<>''").get("n")) + 1);
            String cli = Db.row(db, "SELECT cli FROM guias WHERE codguia=?", p.get("codguia")).get("cli");
            Db.exec(db, "INSERT INTO logins (codigo, senha, tipo, nome, cli, codguia, autonum, email, fone, promo_pedido) VALUES (?,?,'ANUNCIANTE',?,?,?,?,?,?,?)",
                    codigo, "pg" + q.get("pedidoid"), p.get("nome"), cli, p.get("codguia"), codigo, p.get("email"), "(" + p.get("ddd") + ") " + p.get("fone"), q.get("pedidoid"));
            bind(db, codigo, q.get("userid"));
            l = Db.row(db, "SELECT * FROM logins WHERE promo_pedido=?", q.get("pedidoid"));
        }
        Map<String, String> g = Db.row(db, "SELECT nome FROM guias WHERE codguia=?", l.get("codguia"));
        return Portal.retorno(one("ret_info", "SUCCESS", "data", LocalDate.now().format(BR), "horario", java.time.LocalTime.now().toString().substring(0, 5),
                "nome", l.get("nome"), "codcli", l.get("codigo"), "acs", l.get("senha"), "codguia", l.get("codguia"), "entidade", g.get("nome"),
                "entidade_id", l.get("entidade_id"), "autonum", l.get("autonum")));
    }
}
