package portal;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The portal stand-in's sales staff's screens (services/adm/...): admin access, lookup of activities,
 * new clients and suppliers, contracts by period and by edition (and their PDF), reading, editing,
 * cancelling, renewing (the .asp path under urlasp), paying a contract and its receipt, editorial
 * insertions, attachments, the publisher's invoices, free listings, the activity history, audience
 * totals and map points. Tables: stubs/portal/seed_adm.sql. (adm_db_int_atualizar2 is Start's.)
 */
public class Adm {

    static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
    static final String[] CLIENTE = {"nm", "sl", "at", "f1", "f2", "f3", "c1", "c2", "c3", "em", "st", "lo", "lg", "nu", "cm", "nc",
            "br", "cd", "cp", "uf", "ps", "de", "ti", "lat", "lng"};
    static final String[] INSERCAO = {"nm", "sn", "em", "st", "pc", "av", "tp", "pd", "ed", "t1", "t2", "t3", "f1", "f2", "f3",
            "c1", "c2", "c3", "lo", "lg", "nu", "cm", "nc", "br", "cd", "cp", "uf", "ps", "lat", "lng"};

    static void register(Portal.Routes r) {
        String s = "services/adm/";
        r.add(s + "adm_registroacessoareaadm.php", Adm::registroAcesso);
        r.add(s + "ret_adm_ler_mensagens.php", Adm::mensagens);
        r.add("json/adm/report/indexv2.php", Adm::relatorio);
        r.add(s + "adm_credenciais.php", Adm::credenciais);
        r.add(s + "ret_atividade_sugestao2.php", Adm::sugestao);
        r.add(s + "adm_nova_atividade2.php", Adm::novaAtividade);
        r.add(s + "adm_nova_atividade2forn.php", Adm::novaAtividade);
        r.add(s + "adm_produto_padrao_cidade.php", Adm::padraoCidade);
        r.add(s + "adm_novo_cliente.php", Adm::novoCliente);
        r.add(s + "adm_novo_fornecedor.php", Adm::novoCliente);
        r.add(s + "ret_consulta_contratos_v4.php", (q, db) -> contratos(q, db, false));
        r.add(s + "ret_consulta_fornecedores_v4.php", (q, db) -> contratos(q, db, true));
        r.add(s + "ret_consulta_contratos_v4_edicoes.php", Adm::edicoes);
        r.add(s + "ret_consulta_contratos_v4_edicoes_pdf.php", Adm::edicoes);
        r.prefix(s + "pdf/", (q, db) -> {
            byte[] b = pdfs.get(q.path.substring(q.path.lastIndexOf('/') + 1));
            return b == null ? Portal.Reply.text(404, "not found") : new Portal.Reply(200, "application/pdf", b);
        });
        r.add(s + "adm_contrato_ler.php", Adm::contratoLer);
        r.add(s + "adm_contrato_cancelar.php", Adm::cancelar);
        r.add(s + "adm_contrato_cancelar_cli7.php", Adm::cancelar);
        r.add(s + "adm_contrato_busca_nmedit.php", Adm::clienteBusca);
        r.add(s + "adm_contrato_busca_cli7.php", Adm::clienteBusca);
        r.add(s + "adm_fornecedor_busca_v3.php", Adm::clienteBusca);
        r.add(s + "adm_contrato_gravar_nmedit.php", Adm::clienteGravar);
        r.add(s + "adm_contrato_gravar_cli7.php", Adm::clienteGravar);
        r.add(s + "adm_fornecedor_gravar_v3.php", Adm::clienteGravar);
        r.add(s + "adm_contrato_busca_editoriais.php", Adm::editoriais);
        r.add(s + "adm_contrato_insercao_busca.php", Adm::insercaoBusca);
        r.add(s + "adm_contrato_insercao_gravar_v3.php", Adm::insercaoGravar);
        r.add(s + "ret_clonar_autoriz.php", Adm::clonarAutoriz);
        for (String c : new String[]{"", "aletel/", "12/", "listasul/"}) r.add(c + "sistema/adm_contrato_clonar_criar_app.asp", Adm::clonar);
        r.add(s + "adm_contrato_pagar_passo1.php", Adm::pagar1);
        r.add(s + "adm_contrato_pagar_passo2.php", Adm::pagar2);
        r.add(s + "ret_adm_comprovante.php", Adm::comprovante);
        r.add(s + "adm_anexo_ler.php", Adm::anexos);
        r.add(s + "adm_anexo_enviar.php", Adm::anexoEnviar);
        r.add(s + "ret_adm_faturamento3.php", Adm::faturamento);
        r.add(s + "adm_gratuito_ler.php", Adm::gratuitoLer);
        r.add(s + "adm_gratuito_deletar.php", Adm::gratuitoDeletar);
        r.add(s + "historico_flow.php", Adm::historico);
        r.add(s + "historico_detalhe.php", Adm::historicoDetalhe);
        r.add(s + "ret_vtotais_faixa.php", (q, db) -> totais(q, db, "usuarios"));
        r.add(s + "ret_vtotais_visualizacoes_faixa.php", (q, db) -> totais(q, db, "visualizacoes"));
        r.add(s + "ret_vctotais_faixa.php", (q, db) -> totais(q, db, "cliques"));
        r.add(s + "ret_busca_gps.php", Adm::buscaGps);
        r.add(s + "ret_grava_gps.php", Adm::gravaGps);
        r.add(s + "gsos_adm_gps.php", Adm::admGps);
        r.add(s + "adm_contrato_proximos.php", Adm::proximos);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> one(Object... kv) {
        return Portal.retorno(List.of(Json.obj(kv)));
    }

    static int admin(Connection db, String userid) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT admin FROM usuarios WHERE id=?", userid);
        return u == null ? 0 : Integer.parseInt(u.get("admin"));
    }

    /** "1.500,00" (as the app's money fields send it) -> 1500.0; "" -> 0. */
    static double money(String s) {
        s = s.replaceAll("[^0-9,.-]", "");
        if (s.isEmpty()) return 0;
        if (s.contains(",")) s = s.replace(".", "").replace(',', '.');
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String brl(double v) {
        String t = String.format(java.util.Locale.ROOT, "%,.2f", v);
        return t.replace(',', '#').replace('.', ',').replace('#', '.');
    }

    static String br(String iso) {
        try {
            return LocalDate.parse(iso.substring(0, 10)).format(BR);
        } catch (Exception e) {
            return iso;
        }
    }

    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** The month after (move 1), before (0) or of (3) inicio; the current month when inicio is empty. */
    static LocalDate[] periodo(String inicio, String move) {
        LocalDate d;
        try {
            d = LocalDate.parse(inicio).withDayOfMonth(1);
            if (move.equals("1")) d = d.plusMonths(1);
            else if (move.equals("0")) d = d.minusMonths(1);
        } catch (Exception e) {
            d = LocalDate.now().withDayOfMonth(1);
        }
        return new LocalDate[]{d, d.plusMonths(1).minusDays(1)};
    }

    static String nomeAtividade(Connection db, String ids) throws Exception {
        for (String id : ids.split(";")) {
            Map<String, String> a = Db.row(db, "SELECT nome FROM atividades WHERE id=?", id.trim());
            if (a != null) return a.get("nome");
        }
        return "";
    }

    /** Puts a client's listing into the guide (cadastros), so the guide shows what the sales staff entered. */
    static void publicar(Connection db, String aa) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM adm_clientes WHERE andautonum=?", aa);
        Map<String, String> at = Db.row(db, "SELECT id FROM atividades WHERE nome=?", c.get("at"));
        String end = (c.get("lo") + " " + c.get("lg")).trim() + (c.get("nu").isEmpty() ? "" : ", " + c.get("nu"));
        String fone = c.get("f1").isEmpty() ? c.get("c1") : c.get("f1");
        Object lat = c.get("lat").isEmpty() ? null : Double.valueOf(c.get("lat"));
        Object lng = c.get("lng").isEmpty() ? null : Double.valueOf(c.get("lng"));
        Db.exec(db, "INSERT OR IGNORE INTO cadastros (andautonum, codguia, nome) VALUES (?,?,?)", aa, c.get("codguia"), c.get("nm"));
        Db.exec(db, "UPDATE cadastros SET nome=?, atividade=?, endereco=?, bairro=?, cidade=?, uf=?, cep=?, lat=?, lng=?, fone=?, "
                        + "atualizado=datetime('now') WHERE andautonum=?", c.get("nm"), at == null ? null : at.get("id"), end, c.get("br"),
                c.get("cd"), c.get("uf"), c.get("cp"), lat, lng, fone, aa);
    }

    // ---------------------------------------------------------------- R1 hub

    /** Records an admin's entry in the admin area; a device that is not an admin is refused with the reason. */
    static Object registroAcesso(Req q, Connection db) throws Exception {
        if (admin(db, q.get("userid")) <= 0) {
            return one("ret_info", "FAILURE", "admin_msg", "Este aparelho não tem acesso administrativo. Faça o login de administrador.");
        }
        Db.exec(db, "INSERT INTO adm_historico (cli, tipo, plataforma, nome, txt, quando, dados) SELECT cli, 'LOG', 'APP', "
                + "'Acesso administrativo', 'Usuário '||id, datetime('now'), 'Entrada na área administrativa' FROM usuarios WHERE id=?", q.get("userid"));
        return one("ret_info", "SUCCESS", "admin_msg", "");
    }

    /** The notice the publisher left for this admin (usuarios.msg_admin). */
    static Object mensagens(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT msg_admin FROM usuarios WHERE id=? AND admin>0", q.get("userid"));
        String ms = u == null ? "" : u.get("msg_admin");
        return one("ri", u == null ? "FAILURE" : "SUCCESS", "ms", ms.isEmpty() ? "Não há informes no momento." : ms);
    }

    /** The web report: the publisher's contracts of its guide, totalled per edition. */
    static Object relatorio(Req q, Connection db) throws Exception {
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Relatório</title></head><body><h2>Contratos por edição</h2><table>");
        for (Map<String, String> r : Db.rows(db, "SELECT edicao, COUNT(*) n, SUM(valor) v FROM adm_contratos WHERE cli=? AND codguia=? "
                + "AND status='A' GROUP BY edicao ORDER BY edicao", q.get("editora"), q.get("codguia"))) {
            h.append("<tr><td>Edição ").append(r.get("edicao")).append("</td><td>").append(r.get("n")).append(" contratos</td><td>R$ ")
                    .append(brl(Double.parseDouble(r.get("v")))).append("</td></tr>");
        }
        return new Portal.Reply(200, "text/html; charset=utf-8", h.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- R2 new client wizard

    static Object credenciais(Req q, Connection db) throws Exception {
        boolean ok = admin(db, q.get("userid")) >= 8;
        return one("ri", ok ? "SUCCESS" : "FAILURE", "dica", ok ? "Não encontrou a atividade? Toque em + para cadastrar uma nova." : "");
    }

    /** Activities whose name holds every word searched (accents and case ignored). */
    static Object sugestao(Req q, Connection db) throws Exception {
        String[] words = plain(q.get("busca")).split("\\s+");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> a : Db.rows(db, "SELECT id, nome FROM atividades ORDER BY nome")) {
            boolean all = true;
            for (String w : words) all &= plain(a.get("nome")).contains(w);
            if (all) out.add(Json.obj("ri", "Success", "nome", a.get("nome"), "ativid", a.get("id")));
        }
        return out.isEmpty() ? one("ri", "Vazio") : Portal.retorno(out);
    }

    static Object novaAtividade(Req q, Connection db) throws Exception {
        String nome = q.get("ativ").trim();
        if (nome.isEmpty()) return one("ret_info", "FAILURE", "ret_msg", "Informe o nome da atividade.", "id", "");
        for (Map<String, String> a : Db.rows(db, "SELECT nome FROM atividades")) {
            if (plain(a.get("nome")).equals(plain(nome))) return one("ret_info", "FAILURE", "ret_msg", "A atividade " + a.get("nome") + " já existe.", "id", "");
        }
        String cat = q.get("cats").split("/")[0];
        cat = cat.isEmpty() ? "" : (cat.length() == 1 ? "0" + cat : cat);
        long id = Db.exec(db, "INSERT INTO atividades (id, cat, nome, novo) VALUES ((SELECT MAX(id)+1 FROM atividades), ?, ?, '1')", cat, nome);
        return one("ret_info", "SUCCESS", "ret_msg", "", "id", String.valueOf(id));
    }

    static Object padraoCidade(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT pd, ed FROM adm_padrao WHERE cli=? AND cidade=?", q.get("cli"), q.get("cidade"));
        return p == null ? one("ret_info", "VAZIO", "pd", "", "ed", "") : one("ret_info", "SUCCESS", "pd", p.get("pd"), "ed", p.get("ed"));
    }

    /** A new client (adm_novo_cliente) or supplier (adm_novo_fornecedor) with its contract; the listing goes into the guide. */
    static Object novoCliente(Req q, Connection db) throws Exception {
        String cto = q.get("cto").trim(), nome = q.get("nome").trim();
        String erro = admin(db, q.get("userid")) <= 0 ? "Acesso negado." : cto.isEmpty() ? "Informe o número do contrato."
                : nome.isEmpty() ? "Informe o nome do cliente."
                : Db.row(db, "SELECT cto FROM adm_contratos WHERE cto=?", cto) != null ? "O contrato " + cto + " já está cadastrado." : "";
        if (!erro.isEmpty()) return one("ret_info", "FAILURE", "ret_msg", erro, "andautonum", "");
        Map<String, String> n = Db.row(db, "SELECT printf('%08d', MAX(CAST(andautonum AS INTEGER))+1) aa FROM "
                + "(SELECT andautonum FROM cadastros UNION SELECT andautonum FROM adm_clientes)");
        String aa = n.get("aa");
        Db.exec(db, "INSERT INTO adm_clientes (andautonum, cli, codguia, nm, sl, at, f1, f2, f3, c1, c2, c3, em, email_tipo, st, lg, nu, cm, "
                        + "br, cd, cp, uf, ps, lat, lng, ti) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", aa, q.get("cli"),
                q.get("codguia"), nome, q.get("slogan"), nomeAtividade(db, q.get("ativid")), digits(q.get("fone1")), digits(q.get("fone2")),
                digits(q.get("fone3")), digits(q.get("cel1")), digits(q.get("cel2")), digits(q.get("cel3")), q.get("email"), q.get("email_tipo"),
                q.get("site"), q.get("logradouro"), q.get("numero"), q.get("comp"), q.get("bairro"), q.get("cidade"), digits(q.get("cep")),
                q.get("uf"), q.get("pais"), q.get("lat").replace("null", ""), q.get("lng").replace("null", ""), q.get("txt"));
        Map<String, String> u = Db.row(db, "SELECT id FROM usuarios WHERE id=?", q.get("userid"));
        double valor = money(q.get("valor"));
        Db.exec(db, "INSERT INTO adm_contratos (cto, cli, codguia, andautonum, codcli, autorizante, cargo, produto, produto2, edicao, modpagto, "
                        + "valor, desconto, entrada, vezes, valparcela, iniciopagto, datavenda, vendedor, repres, senha, texto) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,date('now'),?,?,?,?)", cto, q.get("cli"), q.get("codguia"), aa,
                String.valueOf(Integer.parseInt(aa) % 100000), q.get("autoriz"), q.get("cargo"), q.get("pd"), q.get("pd2"), q.get("ed"),
                q.get("modpagto"), valor, money(q.get("desc")), money(q.get("entrada")), q.get("vezes").isEmpty() ? "1" : q.get("vezes"),
                money(q.get("valparcela")), q.get("iniciopagto"), u == null ? null : u.get("id"), q.get("rep"), q.get("senha"),
                q.get("cav").isEmpty() ? q.get("txt") : "À vista: " + q.get("cav") + " | Cartão: " + q.get("cct") + " | Cheque: " + q.get("cch"));
        publicar(db, aa);
        return one("ret_info", "SUCCESS", "ret_msg", "Cliente cadastrado.", "andautonum", aa);
    }

    // ---------------------------------------------------------------- R3-R5 lists

    /** Contracts (or, for suppliers, the supplier contracts) sold in a month, paged by offset. */
    static Object contratos(Req q, Connection db, boolean fornecedores) throws Exception {
        LocalDate[] p = periodo(q.get("inicio"), q.get("move"));
        int offset = Integer.parseInt(q.get("offset").isEmpty() ? "0" : q.get("offset"));
        int linhas = q.get("promolines").isEmpty() ? 10 : Integer.parseInt(q.get("promolines"));
        List<Map<String, String>> all = Db.rows(db, "SELECT c.*, k.nm FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum "
                + "WHERE c.cli=? AND c.status='A' AND c.datavenda BETWEEN ? AND ? ORDER BY c.datavenda, c.cto", q.get("cli"), p[0].toString(), p[1].toString());
        double vt = 0;
        for (Map<String, String> c : all) vt += Double.parseDouble(c.get("valor"));
        double ta = Math.round(vt * 10) / 100.0;
        Map<String, Object> head = Json.obj("ri", "", "pr", String.valueOf(linhas), "vt", brl(vt), "ta", brl(ta), "vtp", brl(vt - ta),
                "di", p[0].toString(), "df", p[1].toString(), "dibr", p[0].format(BR), "dfbr", p[1].format(BR), "tp", String.valueOf(all.size()));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + linhas); i++) {
            Map<String, String> c = all.get(i);
            Map<String, Object> o = out.isEmpty() ? head : Json.obj();
            o.put("ri", "SUCCESS");
            o.putAll(Json.obj("id", c.get("cto"), "codcli", c.get("codcli"), "anx", c.get("anx"), "dt", br(c.get("datavenda")),
                    "vr", brl(Double.parseDouble(c.get("valor"))), "eu", c.get("repres"), "an", c.get("nm"), "aut", c.get("autorizante"),
                    "of", String.valueOf(i + 1)));
            out.add(o);
        }
        if (out.isEmpty()) {
            head.put("ri", offset == 0 ? "VAZIO" : "FIM");
            out.add(head);
        }
        return Portal.retorno(out);
    }

    /** Contracts of one edition (filtro; the newest when empty), filtered by renewal and sorted; or, with gerarpdf=1, that list as a PDF. */
    static Object edicoes(Req q, Connection db) throws Exception {
        List<Map<String, String>> eds = Db.rows(db, "SELECT DISTINCT edicao FROM adm_contratos WHERE cli=? AND edicao<>'' ORDER BY edicao DESC", q.get("cli"));
        String ed = q.get("filtro").isEmpty() && !eds.isEmpty() ? eds.get(0).get("edicao") : q.get("filtro");
        String ren = q.get("renovacao");
        String sql = "SELECT c.*, k.nm FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cli=? AND c.edicao=? AND c.status='A'"
                + (ren.equals("Renovados") ? " AND c.renovado<>''" : ren.equals("Não renovados") ? " AND c.renovado=''" : "")
                + (q.get("ordem").equals("Valor") ? " ORDER BY c.valor DESC" : q.get("ordem").equals("Data") ? " ORDER BY c.datavenda" : " ORDER BY k.nm");
        List<Map<String, String>> all = Db.rows(db, sql, q.get("cli"), ed);
        if (q.get("gerarpdf").equals("1")) {
            if (all.isEmpty()) return one("ri", "Vazio", "linkpdf", "");
            List<String> lines = new ArrayList<>(List.of("Contratos da campanha " + ed + (ren.isEmpty() ? "" : " - " + ren), ""));
            for (Map<String, String> c : all) {
                lines.add("Cto " + c.get("cto") + "  " + c.get("nm") + "  R$ " + brl(Double.parseDouble(c.get("valor"))) + "  " + br(c.get("datavenda")));
            }
            String name = "contratos_" + q.get("cli") + "_" + ed + "_" + pdfs.size() + ".pdf";
            pdfs.put(name, pdf(lines));
            return one("ri", "SUCCESS", "linkpdf", "https://" + (q.host.isEmpty() ? "www.portal.example" : q.host) + "/services/adm/pdf/" + name);
        }
        Map<String, Object> r = (Map<String, Object>) contratosDe(all, q);
        List<Object> list = (List<Object>) r.get("retorno");
        Map<String, Object> head = (Map<String, Object>) list.get(0);
        StringBuilder og = new StringBuilder();
        for (Map<String, String> e : eds) og.append(og.length() == 0 ? "" : ",").append("'").append(e.get("edicao")).append("'");
        String di = all.stream().map(c -> c.get("datavenda")).min(String::compareTo).orElse("");
        String df = all.stream().map(c -> c.get("datavenda")).max(String::compareTo).orElse("");
        head.putAll(Json.obj("filtro", ed, "og", og.toString(), "og2", "'Nome','Valor','Data'", "og3", "'Todos','Renovados','Não renovados'",
                "di", di, "df", df, "dibr", br(di), "dfbr", br(df)));
        return r;
    }

    static Object contratosDe(List<Map<String, String>> all, Req q) {
        int offset = Integer.parseInt(q.get("offset").isEmpty() ? "0" : q.get("offset"));
        double vt = 0;
        for (Map<String, String> c : all) vt += Double.parseDouble(c.get("valor"));
        double ta = Math.round(vt * 10) / 100.0;
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + 10); i++) {
            Map<String, String> c = all.get(i);
            out.add(Json.obj("ri", "SUCCESS", "id", c.get("cto"), "codcli", c.get("codcli"), "anx", c.get("anx"), "dt", br(c.get("datavenda")),
                    "vr", brl(Double.parseDouble(c.get("valor"))), "eu", c.get("repres"), "an", c.get("nm"), "aut", c.get("autorizante"),
                    "of", String.valueOf(i + 1)));
        }
        if (out.isEmpty()) out.add(Json.obj("ri", offset == 0 ? "VAZIO" : "FIM"));
        ((Map<String, Object>) out.get(0)).putAll(Json.obj("vt", brl(vt), "ta", brl(ta), "vtp", brl(vt - ta), "tp", String.valueOf(all.size())));
        return Portal.retorno(out);
    }

    /** A one-page PDF of text lines (Helvetica). */
    static byte[] pdf(List<String> lines) {
        StringBuilder t = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL\n");
        for (String l : lines) {
            t.append('(').append(plain(l).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        t.append("ET");
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + t.length() + " >>\nstream\n" + t + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < obj.length; i++) {
            at.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int x = b.length();
        b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) b.append(String.format("%010d 00000 n \n", a));
        b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(x).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- R6 contract menu

    static Map<String, String> contrato(Connection db, String cto) throws Exception {
        return Db.row(db, "SELECT c.*, k.nm, k.em FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cto=?", cto);
    }

    static Object contratoLer(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        if (c == null) {
            return one("ret_info", "FAILURE", "ret_msg", "Contrato " + q.get("cto") + " não encontrado.", "codcli", "", "andautonum", "",
                    "jarenovou", "0", "ctorenovado", "", "dados_cto", "", "dados_cto_complemento", "");
        }
        String dados = "Contrato: " + c.get("cto") + "\nCliente: " + c.get("nm") + "\nAutorizante: " + c.get("autorizante") + " (" + c.get("cargo")
                + ")\nProduto: " + c.get("produto") + (c.get("edicao").isEmpty() ? "" : " - Edição " + c.get("edicao"))
                + "\nValor: R$ " + brl(Double.parseDouble(c.get("valor"))) + " (" + c.get("modpagto") + ", " + c.get("vezes") + "x)"
                + "\nVenda: " + br(c.get("datavenda")) + " | " + c.get("repres")
                + "\nSituação: " + (c.get("status").equals("C") ? "CANCELADO" : "Ativo") + (c.get("anx").equals("1") ? " (ANEXO)" : "")
                + (c.get("renovado").isEmpty() ? "" : "\nRenovado pelo contrato " + c.get("renovado"));
        StringBuilder ant = new StringBuilder();
        for (Map<String, String> o : Db.rows(db, "SELECT * FROM adm_contratos WHERE andautonum=? AND cto<>? ORDER BY datavenda DESC", c.get("andautonum"), c.get("cto"))) {
            ant.append("Cto ").append(o.get("cto")).append(" - ").append(br(o.get("datavenda"))).append(" - R$ ")
                    .append(brl(Double.parseDouble(o.get("valor")))).append(o.get("status").equals("C") ? " (cancelado)" : "").append('\n');
        }
        return one("ret_info", "SUCCESS", "codcli", c.get("codcli"), "andautonum", c.get("andautonum"), "jarenovou", c.get("renovado").isEmpty() ? "0" : "1",
                "ctorenovado", c.get("renovado"), "dados_cto", dados, "dados_cto_complemento", ant.length() == 0 ? "Nenhum." : ant.toString().trim());
    }

    static Object cancelar(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        String erro = admin(db, q.get("userid")) <= 0 ? "Acesso negado." : c == null ? "Contrato não encontrado."
                : c.get("status").equals("C") ? "O contrato " + q.get("cto") + " já está cancelado." : "";
        if (!erro.isEmpty()) return one("ret_info", "FAILURE", "ret_msg", erro);
        Db.exec(db, "UPDATE adm_contratos SET status='C' WHERE cto=?", q.get("cto"));
        return one("ret_info", "SUCCESS", "ret_msg", "Contrato cancelado.");
    }

    // ---------------------------------------------------------------- R7, R9 listing data

    /** A contract's listing data (contract edit, supplier edit). */
    static Object clienteBusca(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT k.* FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cto=?", q.get("cto"));
        if (c == null) return one("ret_info", "FAILURE", "ret_msg", "Contrato " + q.get("cto") + " não encontrado.");
        Map<String, Object> o = Json.obj("ret_info", "SUCCESS", "ret_msg", "", "cto", q.get("cto"));
        for (String k : CLIENTE) o.put(k, c.get(k));
        o.put("nm_edt", c.get("nm_edt"));
        o.put("at_edt", c.get("at_edt"));
        return Portal.retorno(List.of(o));
    }

    /** Saves the fields sent; a locked name (nm_edt '1') and the activity of a non-admin (no at) stay. */
    static Object clienteGravar(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT k.* FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cto=?", q.get("cto"));
        if (c == null) return one("ret_info", "FAILURE", "ret_msg", "Contrato " + q.get("cto") + " não encontrado.", "andautonum", "");
        if (q.get("nm").trim().isEmpty()) return one("ret_info", "FAILURE", "ret_msg", "Informe o nome.", "andautonum", "");
        for (String k : CLIENTE) {
            if (!q.params.containsKey(k) || (k.equals("nm") && c.get("nm_edt").equals("1")) || (k.equals("at") && q.get("at").isEmpty())) continue;
            String v = k.matches("f[123]|c[123]|cp") ? digits(q.get(k)) : q.get(k).trim();
            Db.exec(db, "UPDATE adm_clientes SET " + k + "=? WHERE andautonum=?", v, c.get("andautonum"));
        }
        publicar(db, c.get("andautonum"));
        return one("ret_info", "SUCCESS", "ret_msg", "Dados gravados.", "andautonum", c.get("andautonum"));
    }

    // ---------------------------------------------------------------- R8 editorial insertions

    static Object editoriais(Req q, Connection db) throws Exception {
        List<Map<String, String>> ins = Db.rows(db, "SELECT * FROM adm_insercoes WHERE cto=? ORDER BY codigo", q.get("cto"));
        if (ins.isEmpty()) return one("ret_info", "VAZIO", "maxregativ", "0");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> i : ins) {
            out.add(Json.obj("ret_info", "SUCCESS", "maxregativ", String.valueOf(ins.size()), "nome", i.get("nm"), "codigo", i.get("codigo"),
                    "ativ", i.get("av"), "tipo", i.get("tp"), "cidade", i.get("pc"), "web", i.get("web"), "app", i.get("app")));
        }
        return Portal.retorno(out);
    }

    static Object insercaoBusca(Req q, Connection db) throws Exception {
        Map<String, String> i = Db.row(db, "SELECT * FROM adm_insercoes WHERE codigo=? AND cto=?", q.get("cod"), q.get("cto"));
        if (i == null) return one("ret_info", "FAILURE", "ret_msg", "Inserção não encontrada.");
        Map<String, Object> o = Json.obj("ret_info", "SUCCESS", "ret_msg", "", "cto", i.get("cto"));
        for (String k : INSERCAO) o.put(k, i.get(k));
        return Portal.retorno(List.of(o));
    }

    static Object insercaoGravar(Req q, Connection db) throws Exception {
        Map<String, String> i = Db.row(db, "SELECT i.codigo, c.andautonum FROM adm_insercoes i JOIN adm_contratos c ON c.cto=i.cto WHERE i.codigo=? AND i.cto=?",
                q.get("codins"), q.get("cto"));
        if (i == null) return one("ret_info", "FAILURE", "ret_msg", "Inserção não encontrada.", "andautonum", "");
        if (q.get("nm").trim().isEmpty()) return one("ret_info", "FAILURE", "ret_msg", "Informe o nome.", "andautonum", "");
        for (String k : INSERCAO) {
            if (q.params.containsKey(k)) Db.exec(db, "UPDATE adm_insercoes SET " + k + "=? WHERE codigo=?", q.get(k).trim(), i.get("codigo"));
        }
        Db.exec(db, "UPDATE adm_insercoes SET app=?, web=? WHERE codigo=?", q.get("papp"), q.get("we"), i.get("codigo"));
        return one("ret_info", "SUCCESS", "ret_msg", "Inserção gravada.", "andautonum", i.get("andautonum"));
    }

    // ---------------------------------------------------------------- R10 renewal

    static Object clonarAutoriz(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        if (c == null) return one("ri", "FAILURE", "dica", "Contrato " + q.get("cto") + " não encontrado.");
        return one("ri", "SUCCESS", "nomeaut", c.get("autorizante"), "cargoaut", c.get("cargo"), "modpagto", c.get("modpagto"),
                "valortotal", brl(Double.parseDouble(c.get("valor"))), "desconto", brl(Double.parseDouble(c.get("desconto"))),
                "valorfinal", brl(Double.parseDouble(c.get("valor")) - Double.parseDouble(c.get("desconto"))),
                "entrada", brl(Double.parseDouble(c.get("entrada"))), "valparcela", brl(Double.parseDouble(c.get("valparcela"))),
                "vezes", c.get("vezes"), "iniciopagto", c.get("iniciopagto"), "instrucoes", "Informe o número do novo contrato e os valores da venda.",
                "dica", "Renovação do contrato " + c.get("cto") + " de " + c.get("nm"));
    }

    /** The contract clone: a new contract with the old one's client and the values sent. */
    static Object clonar(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        String novo = q.get("cto_novo").trim();
        String erro = c == null ? "Contrato " + q.get("cto") + " não encontrado." : !c.get("renovado").isEmpty() ? "Contrato já renovado: " + c.get("renovado")
                : novo.isEmpty() ? "Informe o número do novo contrato."
                : Db.row(db, "SELECT cto FROM adm_contratos WHERE cto=?", novo) != null ? "O contrato " + novo + " já existe." : "";
        if (!erro.isEmpty()) return one("ri", "FAILURE", "msg_erro", erro, "novo_andautonum", "");
        Map<String, String> ed = Db.row(db, "SELECT MAX(edicao) e FROM adm_edicoes WHERE codguia=?", c.get("codguia"));
        String venda = q.get("datavenda");
        try {
            venda = LocalDate.parse(venda, BR).toString();
        } catch (Exception e) {
            venda = LocalDate.now().toString();
        }
        Db.exec(db, "INSERT INTO adm_contratos (cto, cli, codguia, andautonum, codcli, autorizante, cargo, produto, edicao, modpagto, valor, "
                        + "desconto, entrada, vezes, valparcela, iniciopagto, datavenda, vendedor, repres) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                novo, c.get("cli"), c.get("codguia"), c.get("andautonum"), c.get("codcli"), q.get("autoriz"), q.get("cargo"), c.get("produto"),
                ed == null || ed.get("e").isEmpty() ? c.get("edicao") : ed.get("e"), q.get("modpagto"), money(q.get("valortotal")),
                money(q.get("desconto")), money(q.get("entrada")), q.get("vezes"), money(q.get("valparcela")), q.get("iniciopagto"), venda,
                q.get("gsosuserid"), q.get("repres"));
        Db.exec(db, "UPDATE adm_contratos SET renovado=? WHERE cto=?", novo, c.get("cto"));
        return one("ri", "SUCCESS", "msg_erro", "", "novo_andautonum", c.get("andautonum"));
    }

    // ---------------------------------------------------------------- R11 payment, receipt, attachments

    static Object pagar1(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        if (c == null || c.get("pago").equals("True") || c.get("status").equals("C")) {
            return one("ri", "FAILURE", "txt1", c == null ? "Contrato não encontrado." : "Este contrato não tem pagamento em aberto.", "titulo2", "",
                    "txt2", "", "preco", "0", "parcelasmax", "1", "vencimento", "", "produto", "", "produto_id", "", "descricao", "", "loja_id", "900");
        }
        double v = Double.parseDouble(c.get("valor")) - Double.parseDouble(c.get("desconto"));
        return one("ri", "SUCCESS", "txt1", "<b>" + c.get("nm") + "</b><br>Contrato " + c.get("cto") + " - " + c.get("produto"),
                "titulo2", "Valor: R$ " + brl(v), "txt2", "Pague com cartão de crédito em até " + c.get("vezes") + "x.",
                "preco", String.format(java.util.Locale.ROOT, "%.2f", v), "parcelasmax", c.get("vezes"), "vencimento", LocalDate.now().plusDays(5).format(BR),
                "produto", c.get("produto"), "produto_id", "CTO" + c.get("cto"), "descricao", "Contrato " + c.get("cto"), "loja_id", "900");
    }

    static Object pagar2(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        if (c == null) return one("ri", "FAILURE", "ecomuserid", "", "ecomuserendid", "", "demo", "0", "margem_telentrega", "0", "fone", "",
                "endereco", "", "msg", "Contrato não encontrado.");
        Map<String, String> k = Db.row(db, "SELECT * FROM adm_clientes WHERE andautonum=?", c.get("andautonum"));
        Map<String, String> u = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("gsosuserid"));
        return one("ri", "SUCCESS", "ecomuserid", u == null ? "0" : Account.comprador(db, u), "ecomuserendid", "0", "demo", "0", "margem_telentrega", "0",
                "fone", k.get("f1"), "endereco", (k.get("lo") + " " + k.get("lg") + ", " + k.get("nu") + " - " + k.get("cd")).trim(), "msg", "");
    }

    static Object comprovante(Req q, Connection db) throws Exception {
        Map<String, String> c = contrato(db, q.get("cto"));
        if (c == null || !c.get("pago").equals("True")) {
            return one("ri", "FAILURE", "tit1", "", "txt1", "Não há pagamento registrado para este contrato.", "email_result", "", "email_cadastro", "");
        }
        String res = "";
        if (q.get("email").equals("1")) {
            res = c.get("em").isEmpty() ? "Cliente sem e-mail cadastrado." : "";
            if (res.isEmpty()) Db.exec(db, "INSERT INTO adm_historico (cli, tipo, plataforma, nome, txt, quando, dados) VALUES (?,?,?,?,?,datetime('now'),?)",
                    c.get("cli"), "LOG", "APP", c.get("nm"), "Comprovante enviado para " + c.get("em"), "Comprovante do contrato " + c.get("cto"));
        }
        return one("ri", "SUCCESS", "tit1", "Comprovante de pagamento",
                "txt1", "<b>" + c.get("nm") + "</b><br>Contrato " + c.get("cto") + " - " + c.get("produto") + "<br>Valor pago: R$ "
                        + brl(Double.parseDouble(c.get("valor")) - Double.parseDouble(c.get("desconto"))) + "<br>Cartão de crédito online",
                "email_result", res, "email_cadastro", c.get("em"));
    }

    static String listaAnexos(Connection db, String cto) throws Exception {
        StringBuilder s = new StringBuilder();
        int n = 0;
        for (Map<String, String> a : Db.rows(db, "SELECT * FROM adm_anexos WHERE cto=? ORDER BY id", cto)) {
            s.append(++n).append(". ").append(a.get("arquivo")).append(" (").append(br(a.get("data"))).append(")\n");
        }
        return s.toString().trim();
    }

    static Object anexos(Req q, Connection db) throws Exception {
        if (Db.row(db, "SELECT cto FROM adm_contratos WHERE cto=?", q.get("cto")) == null) {
            return one("ret_info", "FAILURE", "ret_msg", "Contrato " + q.get("cto") + " não encontrado.", "anexos", "");
        }
        return one("ret_info", "SUCCESS", "ret_msg", "", "anexos", listaAnexos(db, q.get("cto")));
    }

    /** Stores a photo (multipart myFile) as an attachment of the contract and marks it (anx '1'). */
    static Object anexoEnviar(Req q, Connection db) throws Exception {
        byte[] f = q.files.get("myFile");
        String erro = Db.row(db, "SELECT cto FROM adm_contratos WHERE cto=?", q.get("cto")) == null ? "Contrato " + q.get("cto") + " não encontrado."
                : f == null || f.length == 0 ? "Nenhuma foto recebida." : "";
        if (!erro.isEmpty()) return one("ret_info", "FAILURE", "ret_msg", erro, "anexos", "");
        Db.exec(db, "INSERT INTO adm_anexos (cto, arquivo, tamanho, origem, userid) VALUES (?,?,?,?,?)", q.get("cto"), q.get("myFile"), f.length,
                q.get("origem"), q.get("userid"));
        Db.exec(db, "UPDATE adm_contratos SET anx='1' WHERE cto=?", q.get("cto"));
        return one("ret_info", "SUCCESS", "ret_msg", "", "anexos", listaAnexos(db, q.get("cto")));
    }

    // ---------------------------------------------------------------- R12 invoices

    static Object faturamento(Req q, Connection db) throws Exception {
        LocalDate[] p = periodo(q.get("inicio"), q.get("move"));
        int offset = Integer.parseInt(q.get("offset").isEmpty() ? "0" : q.get("offset"));
        int linhas = q.get("promolines").isEmpty() ? 20 : Integer.parseInt(q.get("promolines"));
        List<Map<String, String>> all = Db.rows(db, "SELECT * FROM adm_faturas WHERE cli=? AND vencimento BETWEEN ? AND ? ORDER BY vencimento",
                q.get("cli"), p[0].toString(), p[1].toString());
        double vt = 0, aberto = 0;
        for (Map<String, String> f : all) {
            vt += Double.parseDouble(f.get("valor"));
            if (f.get("datapago").isEmpty()) aberto += Double.parseDouble(f.get("valor"));
        }
        Map<String, Object> head = Json.obj("ri", "", "pr", String.valueOf(linhas), "vt", brl(vt), "vtp", brl(aberto), "di", p[0].toString(),
                "df", p[1].toString(), "dibr", p[0].format(BR), "dfbr", p[1].format(BR), "tp", String.valueOf(all.size()));
        List<Object> out = new ArrayList<>();
        String hoje = LocalDate.now().toString();
        for (int i = offset; i < Math.min(all.size(), offset + linhas); i++) {
            Map<String, String> f = all.get(i);
            String sit = !f.get("datapago").isEmpty() ? "PAGO" : f.get("vencimento").compareTo(hoje) < 0 ? "VENCIDA"
                    : f.get("vencimento").equals(hoje) ? "VENCE HOJE" : "A VENCER";
            Map<String, Object> o = out.isEmpty() ? head : Json.obj();
            o.put("ri", "SUCCESS");
            o.putAll(Json.obj("id", f.get("id"), "pag", sit.equals("PAGO") ? "0" : "1", "anx", sit, "dt", br(f.get("vencimento")),
                    "vr", brl(Double.parseDouble(f.get("valor"))), "eu", f.get("produto"), "datapago", f.get("datapago").isEmpty() ? "" : br(f.get("datapago")),
                    "formapago", f.get("formapago"), "aut", f.get("obs"), "of", String.valueOf(i + 1)));
            out.add(o);
        }
        if (out.isEmpty()) {
            head.put("ri", offset == 0 ? "VAZIO" : "FIM");
            out.add(head);
        }
        return Portal.retorno(out);
    }

    // ---------------------------------------------------------------- R17 free listings

    static Object gratuitoLer(Req q, Connection db) throws Exception {
        Map<String, String> g = Db.row(db, "SELECT * FROM adm_gratuitos WHERE codigo=? AND cli=?", q.get("codigo"), q.get("cli"));
        if (g == null) return one("ret_info", "FAILURE", "dados_gra", "", "ret_msg", "Gratuito " + q.get("codigo") + " não encontrado.");
        return one("ret_info", "SUCCESS", "dados_gra", g.get("nome") + "\n" + g.get("atividade") + "\n" + g.get("fone") + "\n" + g.get("endereco")
                + "\nDesde " + br(g.get("criado")), "ret_msg", "");
    }

    static Object gratuitoDeletar(Req q, Connection db) throws Exception {
        if (admin(db, q.get("userid")) <= 0) return one("ret_info", "FAILURE", "ret_msg", "Acesso negado.");
        long n = Db.exec(db, "DELETE FROM adm_gratuitos WHERE codigo=? AND cli=?", q.get("codigo"), q.get("cli"));
        return n > 0 ? one("ret_info", "SUCCESS", "ret_msg", "") : one("ret_info", "FAILURE", "ret_msg", "Gratuito " + q.get("codigo") + " não encontrado.");
    }

    // ---------------------------------------------------------------- R14 history

    /** The guide's events, newest first; fv=0 leaves out views, rb=0 leaves out robots. */
    static Object historico(Req q, Connection db) throws Exception {
        int offset = Integer.parseInt(q.get("offset").isEmpty() ? "0" : q.get("offset"));
        int linhas = q.get("promolines").isEmpty() ? 10 : Integer.parseInt(q.get("promolines"));
        List<Map<String, String>> rows = Db.rows(db, "SELECT * FROM adm_historico WHERE cli=?" + (q.get("fv").equals("0") ? " AND tipo<>'VISUALIZACAO'" : "")
                + (q.get("rb").equals("0") ? " AND bot<>'1'" : "") + " ORDER BY quando DESC, id DESC LIMIT ? OFFSET ?", q.get("cli"), linhas, offset);
        if (rows.isEmpty()) return one("ri", offset == 0 ? "Vazio" : "Failure");
        List<Object> out = new ArrayList<>();
        int i = offset;
        for (Map<String, String> h : rows) {
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(++i), "promolines", String.valueOf(linhas), "id", h.get("id"), "pid", h.get("id"),
                    "ecnome", h.get("nome"), "txt", h.get("txt"), "li", h.get("tipo"), "da", br(h.get("quando")), "h", h.get("quando").substring(11, 16),
                    "cl", h.get("plataforma"), "bot", h.get("bot")));
        }
        return Portal.retorno(out);
    }

    static Object historicoDetalhe(Req q, Connection db) throws Exception {
        Map<String, String> h = Db.row(db, "SELECT * FROM adm_historico WHERE id=? AND cli=?", q.get("id"), q.get("cli"));
        return h == null ? one("ri", "Failure", "dados", "") : one("ri", "Success", "dados", h.get("dados") + "<br>" + br(h.get("quando")) + " " + h.get("quando").substring(11, 16));
    }

    // ---------------------------------------------------------------- R13 audience totals

    /** Counts of the last faixa days (1 = today) against the faixa days before them; dif and shares in percent. */
    static Object totais(Req q, Connection db, String tipo) throws Exception {
        int faixa;
        try {
            faixa = Integer.parseInt(q.get("faixa"));
        } catch (NumberFormatException e) {
            return one("ri", "FAILURE");
        }
        String ed = q.get("ed");
        String ini = faixa == 1 ? "date('now')" : "datetime('now','-" + faixa + " days')";
        String iniA = faixa == 1 ? "date('now','-1 days')" : "datetime('now','-" + (2 * faixa) + " days')";
        String w = " WHERE cli=? AND quando>=" + ini, wA = " WHERE cli=? AND quando>=" + iniA + " AND quando<" + ini;
        String periodo = faixa == 1 ? "Hoje" : "Últimos " + faixa + " dias";
        if (tipo.equals("cliques")) {
            Map<String, Object> o = Json.obj("ri", "SUCCESS", "periodo", periodo);
            putDif(o, "uu", n(db, "SELECT COUNT(*) FROM adm_cliques" + w, ed), n(db, "SELECT COUNT(*) FROM adm_cliques" + wA, ed));
            putDif(o, "un", n(db, "SELECT COUNT(DISTINCT usuario) FROM adm_cliques" + w, ed), n(db, "SELECT COUNT(DISTINCT usuario) FROM adm_cliques" + wA, ed));
            for (String t : new String[]{"cal", "ins", "you", "wha", "lin", "twi", "fac", "sit", "sal", "sfb", "ema"}) {
                o.put(t, String.valueOf(n(db, "SELECT COUNT(*) FROM adm_cliques" + w + " AND tipo='" + t + "'", ed)));
            }
            return Portal.retorno(List.of(o));
        }
        String tab = tipo.equals("usuarios") ? "adm_visitas" : "adm_visualizacoes";
        String conta = tipo.equals("usuarios") ? "COUNT(DISTINCT usuario)" : "COUNT(*)";
        Map<String, Object> o = Json.obj("ri", "SUCCESS", "periodo", periodo);
        long total = n(db, "SELECT " + conta + " FROM " + tab + w, ed);
        putDif(o, "uu", total, n(db, "SELECT " + conta + " FROM " + tab + wA, ed));
        if (tipo.equals("usuarios")) {
            putDif(o, "un", n(db, "SELECT COUNT(DISTINCT usuario) FROM adm_visitas" + w + " AND novo='1'", ed),
                    n(db, "SELECT COUNT(DISTINCT usuario) FROM adm_visitas" + wA + " AND novo='1'", ed));
        } else {
            o.put("dica", "Visualizações dos cadastros do guia no período, por plataforma e por origem.");
        }
        for (String[] k : new String[][]{{"usuariosWEB", "webpercent", "plataforma='WEB'"}, {"usuariosAPP", "apppercent", "plataforma='APP'"},
                {"usuariosLINKS", "linkspercent", "origem='LINKS'"}, {"usuariosPREVIEW", "previewpercent", "origem='PREVIEW'"},
                {"usuariosSITE", "sitepercent", "origem='SITE'"}, {"usuariosLINKSVA", "linksvapercent", "origem='LINKSVA'"}}) {
            long c = n(db, "SELECT " + conta + " FROM " + tab + w + " AND " + k[2], ed);
            o.put(k[0], String.valueOf(c));
            o.put(k[1], String.valueOf(total == 0 ? 0 : Math.round(100.0 * c / total)));
        }
        return Portal.retorno(List.of(o));
    }

    static long n(Connection db, String sql, String ed) throws Exception {
        Map<String, String> r = Db.row(db, sql, ed);
        return Long.parseLong(r.values().iterator().next());
    }

    static void putDif(Map<String, Object> o, String k, long atual, long antes) {
        o.put(k, String.valueOf(atual));
        o.put(k + "A", String.valueOf(antes));
        long pct = antes == 0 ? (atual > 0 ? 100 : 0) : Math.round(100.0 * (atual - antes) / antes);
        o.put(k.equals("uu") ? "uudif" : "undif", (pct > 0 ? "+" : "") + pct);
    }

    // ---------------------------------------------------------------- R15, R16 map points

    static Object buscaGps(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM adm_clientes WHERE andautonum=?", q.get("andautonum"));
        if (c == null) return one("ri", "FAILURE");
        return one("ri", "SUCCESS", "lat", c.get("lat"), "lng", c.get("lng"), "mapzoom", c.get("mapzoom"),
                "end", (c.get("lo") + " " + c.get("lg")).trim() + ", " + c.get("nu") + " - " + c.get("br") + ", " + c.get("cd"),
                "admin_nivel", String.valueOf(admin(db, q.get("userid"))));
    }

    static Object gravaGps(Req q, Connection db) throws Exception {
        String lat = q.get("lat"), lng = q.get("lng");
        if (!lat.matches("-?\\d+(\\.\\d+)?") || !lng.matches("-?\\d+(\\.\\d+)?")
                || Db.exec(db, "UPDATE adm_clientes SET lat=?, lng=?, mapzoom=? WHERE andautonum=?", lat, lng, q.get("zoom"), q.get("andautonum")) == 0) {
            return one("ri", "FAILURE");
        }
        publicar(db, q.get("andautonum"));
        return buscaGps(q, db);
    }

    /** The device position an admin captured (opcao 1; 0 = gave up): kept on his install for the nearby search. */
    static Object admGps(Req q, Connection db) throws Exception {
        if (!q.get("opcao").equals("1")) return one("ri", "CANCELADO");
        long n = Db.exec(db, "UPDATE usuarios SET lat=?, lng=?, metodo='ADM' WHERE id=?", q.get("lat"), q.get("lng"), q.get("userid"));
        return one("ri", n > 0 ? "SUCCESS" : "FAILURE");
    }

    /**
     * Clients within raio km (999 = the 20 nearest) of the contract's client (meugps 0) or of the admin's captured
     * position (meugps 1); tipo CLI = only those whose contract was not renewed.
     */
    static Object proximos(Req q, Connection db) throws Exception {
        double lat, lng;
        Map<String, String> c = q.get("meugps").equals("1") ? Db.row(db, "SELECT lat, lng FROM usuarios WHERE id=?", q.get("userid"))
                : Db.row(db, "SELECT k.lat, k.lng FROM adm_contratos c JOIN adm_clientes k ON k.andautonum=c.andautonum WHERE c.cto=?", q.get("cto"));
        try {
            lat = Double.parseDouble(c.get("lat"));
            lng = Double.parseDouble(c.get("lng"));
        } catch (Exception e) {
            return one("ri", "FAILURE", "rm", "Sem posição: capture o seu GPS.", "dica", "", "ra", "999", "zoom", "12");
        }
        int raio = q.get("raio").matches("\\d+") ? Integer.parseInt(q.get("raio")) : 999;
        List<Object> out = new ArrayList<>();
        for (Map<String, String> k : Db.rows(db, "SELECT k.*, c.cto, c.renovado FROM adm_clientes k JOIN adm_contratos c ON c.andautonum=k.andautonum "
                + "WHERE k.cli=? AND c.status='A' AND k.lat<>'' AND c.renovado" + (q.get("tipo").equals("CLI") ? "=''" : " LIKE '%'")
                + " ORDER BY c.datavenda DESC", q.get("cli"))) {
            double d = Outside.km(lat, lng, Double.parseDouble(k.get("lat")), Double.parseDouble(k.get("lng")));
            if ((raio != 999 && d > raio) || out.size() >= 20) continue;
            boolean atual = k.get("cto").equals(q.get("cto"));
            out.add(Json.obj("ri", "SUCCESS", "rm", "", "dica", "", "ra", String.valueOf(raio), "zoom", "12", "lat", k.get("lat"), "lng", k.get("lng"),
                    "info", k.get("nm") + " - cto " + k.get("cto") + String.format(java.util.Locale.ROOT, " (%.1f km)", d),
                    "ico", atual ? "mapmarker" : "mapmarkerdot", "aa", k.get("andautonum"), "atual", atual ? "1" : "0",
                    "alpha", k.get("renovado").isEmpty() ? "1.0" : "0.5", "cto", k.get("cto")));
        }
        if (out.isEmpty()) return one("ri", "VAZIO", "rm", "Nenhum cliente num raio de " + raio + " km.", "dica", "", "ra", String.valueOf(raio), "zoom", "12");
        ((Map<String, Object>) out.get(0)).put("dica", out.size() + " clientes" + (q.get("tipo").equals("CLI") ? " não renovados" : "") + " por perto.");
        return Portal.retorno(out);
    }
}
