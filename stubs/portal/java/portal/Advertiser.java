package portal;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The portal stand-in's advertiser's central: the dashboard, posts and their pictures and texts, the
 * text assistant, Meta publishing targets, social networks, amenities and payment methods, opening
 * hours, SEO data, password, "Portal DOC" documents, coupons and the admin's advertiser search.
 * Tables: stubs/portal/seed_advertiser.sql (codcli = the client code of an ANUNCIANTE login).
 */
public class Advertiser {

    static void register(Portal.Routes r) {
        r.add("services/adm/ret_busca_MeusAnuncios.php", Advertiser::dashboard);
        r.add("services/registra_click.php", Advertiser::click);
        r.add("services/adm/materias_flow.php", Advertiser::materias);
        r.add("services/adm/materias_label.php", Advertiser::materiaLabel);
        r.add("services/adm/adm_materia_imagens_ler.php", Advertiser::imagensLer);
        r.add("services/adm/savetofilemateria.php", Advertiser::imagemGravar);
        r.add("services/adm/adm_materia_ler2.php", Advertiser::materiaLer);
        r.add("services/adm/adm_materia_gravar2.php", Advertiser::materiaGravar);
        r.add("services/includes/openai/_melhorartexto.php", Advertiser::melhorarTexto);
        r.add("services/adm/facebook_get_perfil.php", Advertiser::metaPerfil);
        r.add("services/adm/facebook_save_selecionada_facebook.php", (q, db) -> metaSalvar(q, db, "facebook_page", "F"));
        r.add("services/adm/facebook_save_selecionada_instagram.php", (q, db) -> metaSalvar(q, db, "instagram_account", "I"));
        r.add("services/adm/facebook_save_selecionada_shareoption.php", (q, db) -> metaSalvar(q, db, "shareoption", ""));
        r.add("services/adm/facebook_get_token.php", Advertiser::metaToken);
        r.add("services/adm/adm_anunciante_redesociais_ler.php", Advertiser::redesLer);
        r.add("services/adm/adm_anunciante_redesociais_gravar.php", Advertiser::redesGravar);
        r.add("services/adm/adm_anunciante_comodidades_ler.php", Advertiser::extrasLer);
        r.add("services/adm/adm_anunciante_comodidades_gravar.php", Advertiser::extrasGravar);
        r.add("services/adm/adm_anunciante_horario_ler.php", Advertiser::horariosLer);
        r.add("services/adm/adm_anunciante_horario_gravar.php", Advertiser::horarioGravar);
        r.add("services/adm/adm_anunciante_horario_deletar.php", Advertiser::horarioDeletar);
        r.add("services/adm/adm_anunciante_metadados_ler.php", Advertiser::metadadosLer);
        r.add("services/adm/adm_anunciante_metadados_gravar.php", Advertiser::metadadosGravar);
        r.add("services/adm/adm_anunciante_troca_senha_instrucoes.php", Advertiser::senhaInstrucoes);
        r.add("services/adm/adm_anunciante_troca_senha.php", Advertiser::senhaTrocar);
        r.add("services/adm/portaldoc_flow.php", Advertiser::docs);
        r.add("services/adm/portaldoc_protocolo_ler.php", Advertiser::protocoloLer);
        r.add("services/adm/portaldoc_protocolo_gravar.php", Advertiser::protocoloGravar);
        r.add("services/adm/portaldoc_ler.php", Advertiser::docLer);
        r.add("services/adm/portaldoc_gravar.php", Advertiser::docGravar);
        r.add("services/adm/portaldoc_apagar.php", Advertiser::docApagar);
        r.add("services/adm/voucher_flow.php", Advertiser::vouchers);
        r.add("services/adm/voucher_config_ler.php", Advertiser::voucherConfigLer);
        r.add("services/adm/voucher_config_gravar.php", Advertiser::voucherConfigGravar);
        r.add("services/adm/voucher_layout_ler.php", Advertiser::layoutLer);
        r.add("services/adm/voucher_layout_gravar.php", Advertiser::layoutGravar);
        r.add("services/adm/savetofilevoucher.php", Advertiser::voucherImagem);
        r.add("services/adm/savetofilevoucherpersonal.php", Advertiser::voucherUpload);
        r.add("services/adm/voucher_imgfundo.php", Advertiser::templates);
        r.add("services/adm/voucher_uploads.php", Advertiser::uploads);
        r.add("services/adm/voucher_arquivo_personal_apagar.php", Advertiser::uploadApagar);
        r.add("services/adm/voucher_personal_gravar.php", Advertiser::uploadComoFundo);
        r.add("services/adm/voucher_apagar.php", Advertiser::voucherApagar);
        r.add("services/adm/ret_admbusca_clientes_sugestao2.php", Advertiser::busca);
    }

    static Map<String, Object> one(Object... kv) {
        return Json.obj(kv);
    }

    static Object ret(Object... kv) {
        return Portal.retorno(List.of(one(kv)));
    }

    static String hoje() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm..." as dd/MM/yyyy. */
    static String data(String d) {
        return d.length() < 10 ? d : d.substring(8, 10) + "/" + d.substring(5, 7) + "/" + d.substring(0, 4);
    }

    static int inteiro(String s, int padrao) {
        return s.matches("\\d+") ? Integer.parseInt(s) : padrao;
    }

    /** The client's listing: the one asked for when it is the client's, else its first. */
    static Map<String, String> anuncio(Connection db, String codcli, String andautonum) throws Exception {
        Map<String, String> a = Db.row(db, "SELECT a.*, c.nome, c.logo, c.codguia FROM anunciantes a JOIN cadastros c ON c.andautonum=a.andautonum "
                + "WHERE a.codigo=? AND a.andautonum=?", codcli, andautonum);
        return a != null ? a : Db.row(db, "SELECT a.*, c.nome, c.logo, c.codguia FROM anunciantes a JOIN cadastros c ON c.andautonum=a.andautonum "
                + "WHERE a.codigo=? ORDER BY a.andautonum", codcli);
    }

    static String secao(Connection db, String codcli, String flag) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT valor FROM secoes WHERE codcli=? AND flag=?", codcli, flag);
        return r == null ? "0" : r.get("valor");
    }

    static void marcar(Connection db, String codcli, String flag, boolean preenchido) throws Exception {
        Db.exec(db, "INSERT OR REPLACE INTO secoes (codcli, flag, valor) VALUES (?,?,?)", codcli, flag, preenchido ? "1" : "0");
    }

    // ---------------------------------------------------------------- dashboard

    /** One element per listing of the client code, with the contract state and the sections' flags. */
    static Object dashboard(Req q, Connection db) throws Exception {
        String codcli = q.get("codigo");
        List<Map<String, String>> anuncios = Db.rows(db, "SELECT a.*, c.nome, c.logo, t.nome AS atividade FROM anunciantes a "
                + "JOIN cadastros c ON c.andautonum=a.andautonum LEFT JOIN atividades t ON t.id=c.atividade WHERE a.codigo=? ORDER BY a.andautonum", codcli);
        if (anuncios.isEmpty()) return ret("ri", "FAILURE");
        Map<String, String> u = Db.row(db, "SELECT admin, admin_status, msg_admin FROM usuarios WHERE id=?", q.get("userid"));
        String base = Db.setting(db, "urlimagens");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> a : anuncios) {
            Map<String, String> fotos = Db.row(db, "SELECT count(*) AS n FROM materias WHERE andautonum=?", a.get("andautonum"));
            Map<String, Object> e = one("ri", "SUCCESS", "TW", "1080", "TH", "1080", "ct", "1", "msg", a.get("msg"),
                    "msgshare", "Divulgue " + a.get("nome") + " no Facebook", "msgletshare", "Seu anúncio está completo! Divulgue no Facebook?",
                    "letshare", a.get("letshare"), "admin_nivel", u == null ? "0" : u.get("admin"), "admin_status", u == null ? "" : u.get("admin_status"),
                    "admin_msg", u == null ? "" : u.get("msg_admin"));
            for (String f : new String[]{"uma", "urs", "ucm", "uch", "ucr", "upg", "uho", "umd", "ulj", "ump", "pdoc", "voucher"}) {
                e.put(f, secao(db, codcli, f));
            }
            e.putAll(one("gfp", "", "pagto", a.get("pagto"), "recibo", a.get("recibo"), "nome", a.get("nome"), "andautonum", a.get("andautonum"),
                    "atividade", a.get("atividade"), "newfotos", "0", "cto", a.get("cto"), "ecom_loja_id", a.get("ecom_loja_id"), "ecom_loja_la", "",
                    "cto_assinado", a.get("cto_assinado"), "urlshare", "https://www.portal.example/anuncio/" + a.get("andautonum"),
                    "previewimg", base + "logos/" + a.get("logo"), "fotosreg", fotos.get("n"), "compressfrom", "300", "maxfileupload", "5000",
                    "bitrate", "1000", "compressor", "1", "txt", "", "ads", "0",
                    // ld: the shop mode is open to this advertiser: its shop, or the free-shop offer while its shop contract is unsigned
                    "ld", a.get("ecom_loja_id").equals("0") && !a.get("cto_assinado").equals("0") ? "0" : "1"));
            out.add(e);
        }
        return Portal.retorno(out);
    }

    /** A counted click (objeto SFB = the dashboard's "share on Facebook", which is then not offered again; also SALP, SPH, WHA). */
    static Object click(Req q, Connection db) throws Exception {
        Db.exec(db, "INSERT INTO cliques (objeto, codcli, andautonum, cto, nome, userid) VALUES (?,?,?,?,?,?)",
                q.get("objeto"), q.get("codcli"), q.get("andautonum"), q.get("cto"), q.get("nome"), q.get("userid"));
        if (q.get("objeto").equals("SFB")) Db.exec(db, "UPDATE anunciantes SET letshare='0' WHERE codigo=?", q.get("codcli"));
        return ret("ri", "SUCCESS");
    }

    // ---------------------------------------------------------------- posts

    static Map<String, Object> linha(Connection db, Map<String, String> m) throws Exception {
        String base = Db.setting(db, "urlimagens");
        return one("id", m.get("id"), "col1", m.get("legenda").isEmpty() ? "(sem legenda)" : m.get("legenda"), "col2", data(m.get("publicado")),
                "arq", m.get("foto").isEmpty() ? "" : base + "fotos/" + m.get("foto"), "fixar", m.get("fixar"), "publicar", m.get("publicar"),
                "pf", m.get("pf"), "pi", m.get("pi"), "pfp", m.get("pfp"), "pip", m.get("pip"));
    }

    static final String DOS_ANUNCIOS = " andautonum IN (SELECT andautonum FROM anunciantes WHERE codigo=?) ";

    /** The client's posts, pinned first then newest, lb a page from offset. */
    static Object materias(Req q, Connection db) throws Exception {
        int of = inteiro(q.get("offset"), 0), lb = inteiro(q.get("lb"), 20);
        Map<String, String> sel = Db.row(db, "SELECT facebook_page FROM meta_selecao WHERE codcli=?", q.get("codcli"));
        String shp = sel != null && !sel.get("facebook_page").isEmpty() ? "1" : "0";
        List<Map<String, String>> ms = Db.rows(db, "SELECT * FROM materias WHERE" + DOS_ANUNCIOS + "ORDER BY fixar DESC, publicado DESC, id DESC LIMIT ? OFFSET ?",
                q.get("codcli"), lb, of);
        String mi = "Toque aqui para voltar";
        // VAZIO = no posts at all (the app offers to add the first); past the last page, FAILURE stops the paging
        if (ms.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "FAILURE", "n", "1", "mi", mi, "shp", shp);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> m : ms) {
            Map<String, Object> e = linha(db, m);
            e.putAll(one("offset", String.valueOf(of + ms.size()), "promolines", String.valueOf(ms.size())));
            out.add(e);
        }
        out.get(0).putAll(one("ri", "SUCCESS", "n", "1", "mi", mi, "shp", shp));
        return Portal.retorno(out);
    }

    static Object materiaLabel(Req q, Connection db) throws Exception {
        Map<String, String> m = Db.row(db, "SELECT * FROM materias WHERE id=? AND" + DOS_ANUNCIOS, q.get("materiaid"), q.get("codcli"));
        if (m == null) return ret("ri", "FAILURE");
        Map<String, Object> e = linha(db, m);
        e.put("ri", "SUCCESS");
        return Portal.retorno(List.of(e));
    }

    /** The picture and caption of a post; materiaid "0" = the listing's logo and slogan, "-1" = a new post. */
    static Object imagensLer(Req q, Connection db) throws Exception {
        Map<String, String> a = anuncio(db, q.get("codcli"), q.get("andautonum"));
        if (a == null) return ret("ri", "FAILURE", "msg", "Cliente não encontrado.");
        String base = Db.setting(db, "urlimagens");
        String id = q.get("materiaid");
        if (id.equals("0")) return ret("ri", "SUCCESS", "materiaid", "0", "ordem", "0", "leg", a.get("slogan"), "img", base + "logos/" + a.get("logo"));
        if (id.equals("-1")) return ret("ri", "SUCCESS", "materiaid", "-1", "ordem", "-1", "leg", "", "img", "");
        Map<String, String> m = Db.row(db, "SELECT * FROM materias WHERE id=? AND" + DOS_ANUNCIOS, id, q.get("codcli"));
        if (m == null) return ret("ri", "FAILURE", "msg", "Matéria não encontrada.");
        return ret("ri", "SUCCESS", "materiaid", m.get("id"), "ordem", m.get("ordem"), "leg", m.get("legenda"),
                "img", m.get("foto").isEmpty() ? "" : base + "fotos/" + m.get("foto"));
    }

    /** A new post (materiaid "-1"): the next ordem of the listing, published, no text yet. */
    static long novaMateria(Connection db, String andautonum, String tipo) throws Exception {
        Map<String, String> o = Db.row(db, "SELECT coalesce(max(ordem), 0) + 1 AS o FROM materias WHERE andautonum=?", andautonum);
        return Db.exec(db, "INSERT INTO materias (andautonum, ordem, tipo, legenda, texto, foto, video, height, publicado) VALUES (?,?,?,'','','','',360,?)",
                andautonum, o.get("o"), tipo, hoje());
    }

    /** The uploaded photo ("myFile") of a post, or the listing's logo (materiaid "0"); it is kept under a new name. */
    static Object imagemGravar(Req q, Connection db) throws Exception {
        byte[] foto = q.files.get("myFile");
        Map<String, String> a = anuncio(db, q.get("codcli"), q.get("andautonum"));
        if (foto == null || foto.length == 0 || a == null) return ret("ri", "FAILURE", "msg", "Nenhuma foto recebida.");
        String id = q.get("materiaid");
        long n = Db.exec(db, "INSERT INTO arquivos (codcli, tamanho) VALUES (?,?)", q.get("codcli"), foto.length);
        if (id.equals("0")) {
            Db.exec(db, "UPDATE cadastros SET logo=?, atualizado=datetime('now') WHERE andautonum=?", "l" + a.get("andautonum") + "_" + n + ".jpg", a.get("andautonum"));
            return ret("ri", "SUCCESS", "materiaid", "0", "msg", "Logotipo atualizado.");
        }
        if (id.equals("-1")) id = String.valueOf(novaMateria(db, a.get("andautonum"), "1"));
        long c = Db.exec(db, "UPDATE materias SET foto=?, tipo='1' WHERE id=? AND" + DOS_ANUNCIOS, "f" + a.get("andautonum") + "_" + n + ".jpg", id, q.get("codcli"));
        if (c == 0) return ret("ri", "FAILURE", "msg", "Matéria não encontrada.");
        Db.exec(db, "UPDATE cadastros SET atualizado=datetime('now') WHERE andautonum=?", a.get("andautonum"));
        marcar(db, q.get("codcli"), "uma", true);
        return ret("ri", "SUCCESS", "materiaid", id, "ordem", Db.row(db, "SELECT ordem FROM materias WHERE id=?", id).get("ordem"), "msg", "Foto enviada.");
    }

    static Map<String, Object> textoResposta(Map<String, String> a, String ordem, String materiaid, String leg, String txt) {
        return one("ri", "SUCCESS", "leg", leg, "txt", txt, "ordem", ordem, "materiaid", materiaid,
                "opcoescompletion", "'RESUMIR','CORRIGIR','CONVIDAR'", "opcoescompletiontxt", "'Resumir o texto','Corrigir maiúsculas e espaços','Convidar o cliente'",
                "log", "", "chataionline", "1", "chatainivel", txt.isEmpty() ? "1" : "2", "chataiengine", "Assistente",
                "chatAImsg", "Posso escrever um texto para " + a.get("nome") + " a partir de uma dica.", "maxchar", "1000");
    }

    /** A post's caption and text by its listing and ordem ("0" = the listing's slogan and introduction, "-1" = new). */
    static Object materiaLer(Req q, Connection db) throws Exception {
        Map<String, String> a = anuncio(db, q.get("codcli"), q.get("andautonum"));
        if (a == null) return ret("ri", "FAILURE");
        String ordem = q.get("ordem");
        if (ordem.equals("0")) return Portal.retorno(List.of(textoResposta(a, "0", "0", a.get("slogan"), a.get("introducao"))));
        Map<String, String> m = Db.row(db, "SELECT * FROM materias WHERE andautonum=? AND ordem=?", a.get("andautonum"), ordem);
        if (m == null) return Portal.retorno(List.of(textoResposta(a, "-1", "-1", "", "")));
        return Portal.retorno(List.of(textoResposta(a, m.get("ordem"), m.get("id"), m.get("legenda"), m.get("texto"))));
    }

    static Object materiaGravar(Req q, Connection db) throws Exception {
        Map<String, String> a = anuncio(db, q.get("codcli"), q.get("andautonum"));
        if (a == null) return ret("ri", "FAILURE", "msg", "Cliente não encontrado.", "ordem", q.get("ordem"), "materiaid", "-1");
        String ordem = q.get("ordem"), leg = q.get("legenda").replace('´', '\''), txt = q.get("texto").replace('´', '\'');
        if (leg.trim().isEmpty() && txt.trim().isEmpty()) return ret("ri", "FAILURE", "msg", "Escreva a legenda ou o texto.", "ordem", ordem, "materiaid", "-1");
        if (ordem.equals("0")) {
            Db.exec(db, "UPDATE anunciantes SET slogan=?, introducao=? WHERE codigo=? AND andautonum=?", leg, txt, a.get("codigo"), a.get("andautonum"));
            return ret("ri", "SUCCESS", "msg", "Dados gravados.", "ordem", "0", "materiaid", "0");
        }
        Map<String, String> m = Db.row(db, "SELECT * FROM materias WHERE andautonum=? AND ordem=?", a.get("andautonum"), ordem);
        String id = m == null ? String.valueOf(novaMateria(db, a.get("andautonum"), "0")) : m.get("id");
        Db.exec(db, "UPDATE materias SET legenda=?, texto=? WHERE id=?", leg, txt, id);
        m = Db.row(db, "SELECT ordem FROM materias WHERE id=?", id);
        return ret("ri", "SUCCESS", "msg", "Matéria gravada.", "ordem", m.get("ordem"), "materiaid", id);
    }

    /**
     * The text assistant, done locally: NOVO writes a short post from the hint; RESUMIR keeps the first
     * sentence; CORRIGIR capitalises sentences and drops doubled spaces; CONVIDAR adds an invitation.
     */
    static Object melhorarTexto(Req q, Connection db) throws Exception {
        String modo = q.get("modo").replace("'", ""), texto = q.get("texto").trim();
        if (texto.isEmpty()) return ret("ret_info", "FAILURE", "chatAItext", "", "chatAImsg", "Escreva algo para eu trabalhar.", "chataionline", "1");
        Map<String, String> a = anuncio(db, q.get("codcli"), "");
        String nome = a == null ? "nós" : a.get("nome");
        String out;
        switch (modo) {
            case "NOVO":
                out = corrigir(texto) + (texto.matches(".*[.!?]$") ? " " : ". ") + "Venha conferir em " + nome + "!";
                break;
            case "RESUMIR":
                String[] frases = texto.split("(?<=[.!?])\\s+");
                out = frases[0];
                break;
            case "CORRIGIR":
                out = corrigir(texto);
                break;
            case "CONVIDAR":
                out = texto + " Esperamos sua visita em " + nome + "!";
                break;
            default:
                return ret("ret_info", "FAILURE", "chatAItext", "", "chatAImsg", "Opção desconhecida.", "chataionline", "1");
        }
        Db.exec(db, "INSERT INTO assistente (codcli, modo, entrada, saida) VALUES (?,?,?,?)", q.get("codcli"), modo, texto, out);
        return ret("ret_info", "SUCCESS", "chatAItext", out, "chatAImsg", "Veja a sugestão. Se não gostar, descarte.", "chataionline", "1");
    }

    static String corrigir(String s) {
        StringBuilder b = new StringBuilder(s.trim().replaceAll("\\s+", " "));
        boolean inicio = true;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (inicio && Character.isLetter(c)) {
                b.setCharAt(i, Character.toUpperCase(c));
                inicio = false;
            } else if (c == '.' || c == '!' || c == '?') {
                inicio = true;
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- Meta

    /** The Meta link saved by facebook_login (meta_tokens, account area); none when that table is absent. */
    static Map<String, String> token(Connection db, String codcli) {
        try {
            return Db.row(db, "SELECT * FROM meta_tokens WHERE codcli=?", codcli);
        } catch (Exception e) {
            return null;
        }
    }

    static String disponiveis(Connection db, String codcli, String tipo) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : Db.rows(db, "SELECT * FROM meta_paginas WHERE codcli=? AND tipo=? ORDER BY nome", codcli, tipo)) {
            if (sb.length() > 0) sb.append(';');
            sb.append(p.get("id")).append('|').append(p.get("nome")).append('|').append(p.get("picture")).append('|').append(p.get("url"));
        }
        return sb.toString();
    }

    static Map<String, Object> perfil(Connection db, String codcli) throws Exception {
        Map<String, String> t = token(db, codcli);
        Map<String, String> a = anuncio(db, codcli, "");
        Map<String, String> s = Db.row(db, "SELECT * FROM meta_selecao WHERE codcli=?", codcli);
        if (t == null || a == null) return one("ret_info", "SUCCESS", "isValid", "False", "userName", "", "userPicture", "", "userIdProfile", "",
                "issued_at", "", "facebook_page", "", "instagram_account", "", "disponiveis_facebook", "", "disponiveis_instagram", "", "shareoption", "1");
        return one("ret_info", "SUCCESS", "isValid", "True", "userName", a.get("nome"), "userPicture", Db.setting(db, "urlimagens") + "logos/" + a.get("logo"),
                "userIdProfile", "fb-" + codcli, "issued_at", t.get("salvo"), "facebook_page", s == null ? "" : s.get("facebook_page"),
                "instagram_account", s == null ? "" : s.get("instagram_account"), "disponiveis_facebook", disponiveis(db, codcli, "F"),
                "disponiveis_instagram", disponiveis(db, codcli, "I"), "shareoption", s == null ? "1" : s.get("shareoption"));
    }

    static Object metaPerfil(Req q, Connection db) throws Exception {
        return Portal.retorno(List.of(perfil(db, q.get("codcli"))));
    }

    static Object metaToken(Req q, Connection db) throws Exception {
        Map<String, Object> p = perfil(db, q.get("codcli"));
        Map<String, String> t = token(db, q.get("codcli"));
        p.put("accessTokenEncripted", t == null ? "" : t.get("token"));
        return Portal.retorno(List.of(p));
    }

    /** Saves the picked page (tipo F), Instagram account (I) or share option; "" clears a pick. */
    static Object metaSalvar(Req q, Connection db, String campo, String tipo) throws Exception {
        String codcli = q.get("codcli"), v = q.get(campo);
        if (token(db, codcli) == null) return ret("ret_info", "FAILURE", "ret_msg", "Conecte sua conta Meta primeiro.");
        if (!tipo.isEmpty() && !v.isEmpty() && Db.row(db, "SELECT 1 FROM meta_paginas WHERE codcli=? AND tipo=? AND id=?", codcli, tipo, v) == null) {
            return ret("ret_info", "FAILURE", "ret_msg", "Página não encontrada na sua conta.");
        }
        if (tipo.isEmpty() && !v.matches("[123]")) return ret("ret_info", "FAILURE", "ret_msg", "Opção inválida.");
        Db.exec(db, "INSERT OR IGNORE INTO meta_selecao (codcli) VALUES (?)", codcli);
        Db.exec(db, "UPDATE meta_selecao SET " + campo + "=? WHERE codcli=?", v, codcli);
        return ret("ret_info", "SUCCESS", "ret_msg", "Gravado.");
    }

    // ---------------------------------------------------------------- sections

    static final String[] REDES = {"s1", "s2", "s3", "s4", "s5", "s6", "s7"};

    /** s4 = "phone[/name][,phoneA[/nameA]][,phoneB[/nameB]]", also given split into its three pairs. */
    static Object redesLer(Req q, Connection db) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT * FROM redes WHERE codcli=?", q.get("codcli"));
        Map<String, Object> e = one("ret_info", "SUCCESS");
        for (String s : REDES) e.put(s, r == null ? "" : r.get(s));
        String[] fones = (r == null ? "" : r.get("s4")).split(",");
        String[][] pares = {{"s4x", "s4xn"}, {"s4a", "s4an"}, {"s4b", "s4bn"}};
        for (int i = 0; i < 3; i++) {
            String[] p = i < fones.length ? fones[i].split("/", 2) : new String[]{""};
            e.put(pares[i][0], p[0]);
            e.put(pares[i][1], p.length > 1 ? p[1] : "");
        }
        return Portal.retorno(List.of(e));
    }

    static Object redesGravar(Req q, Connection db) throws Exception {
        for (String fone : q.get("s4").split(",")) {
            String n = fone.split("/", 2)[0].replaceAll("\\D", "");
            if (!fone.isEmpty() && n.length() != 10 && n.length() != 11) {
                return ret("ret_info", "FAILURE", "ret_msg", "WhatsApp inválido: " + fone.split("/", 2)[0]);
            }
        }
        Db.exec(db, "INSERT OR REPLACE INTO redes (codcli, s1, s2, s3, s4, s5, s6, s7) VALUES (?,?,?,?,?,?,?,?)", q.get("codcli"),
                q.get("s1"), q.get("s2"), q.get("s3"), q.get("s4"), q.get("s5"), q.get("s6"), q.get("s7"));
        boolean cheio = false;
        for (String s : REDES) cheio |= !q.get(s).isEmpty();
        marcar(db, q.get("codcli"), "urs", cheio);
        return ret("ret_info", "SUCCESS", "ret_msg", "Dados atualizados.");
    }

    static Set<String> codigos(String s) {
        Set<String> out = new LinkedHashSet<>();
        for (String c : s.split("/")) if (!c.trim().isEmpty()) out.add(c.trim());
        return out;
    }

    static Object extrasLer(Req q, Connection db) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT extras FROM extras WHERE codcli=?", q.get("codcli"));
        return ret("ret_info", "SUCCESS", "extras", r == null ? "" : r.get("extras"));
    }

    /** Replaces the codes one screen edits (extraseditados) by the ones ticked there (extras); d names the screen. */
    static Object extrasGravar(Req q, Connection db) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT extras FROM extras WHERE codcli=?", q.get("codcli"));
        Set<String> todos = codigos(r == null ? "" : r.get("extras")), editados = codigos(q.get("extraseditados")), marcados = codigos(q.get("extras"));
        if (editados.isEmpty()) return ret("ret_info", "FAILURE");
        todos.removeAll(editados);
        marcados.retainAll(editados);
        todos.addAll(marcados);
        Db.exec(db, "INSERT OR REPLACE INTO extras (codcli, extras) VALUES (?,?)", q.get("codcli"), String.join("/", todos));
        String d = q.get("d");
        String flag = d.equals("HOTEL") ? "uch" : d.equals("RESTAURANTE") ? "ucr" : d.equals("CARTÕES") ? "upg" : "ucm";
        marcar(db, q.get("codcli"), flag, !marcados.isEmpty());
        return ret("ret_info", "SUCCESS");
    }

    static final List<String> DIAS = Arrays.asList("SEG", "TER", "QUA", "QUI", "SEX", "SÁB", "DOM", "SEG-SEX", "SÁB-DOM", "SEG-DOM");
    static final List<String> NOMES = Arrays.asList("Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado", "Domingo",
            "Segunda a sexta", "Sábado e domingo", "Todos os dias");

    static Object horariosLer(Req q, Connection db) throws Exception {
        List<Map<String, String>> hs = Db.rows(db, "SELECT * FROM horarios WHERE codcli=? ORDER BY ordem, hora_abrir", q.get("codcli"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> h : hs) {
            out.add(one("id", h.get("id"), "dia_semana", h.get("dia_semana"), "hora_abrir", h.get("hora_abrir"), "hora_fechar", h.get("hora_fechar"),
                    "celula", NOMES.get(DIAS.indexOf(h.get("dia_semana"))) + ": " + h.get("hora_abrir") + " às " + h.get("hora_fechar")));
        }
        if (out.isEmpty()) out.add(one());
        out.get(0).putAll(one("ret_info", "SUCCESS", "maxregativ", String.valueOf(hs.size())));
        return Portal.retorno(out);
    }

    /** id "0" adds the period (and the optional second one), else changes it; answers "Failure" with ret_msg on a bad one. */
    static Object horarioGravar(Req q, Connection db) throws Exception {
        String ds = q.get("ds"), ha = q.get("ha"), hf = q.get("hf"), ha2 = q.get("ha2"), hf2 = q.get("hf2");
        if (!DIAS.contains(ds)) return ret("ret_info", "Failure", "ret_msg", "Escolha o dia da semana.");
        if (!ha.matches("\\d\\d:\\d\\d") || !hf.matches("\\d\\d:\\d\\d") || ha.compareTo(hf) >= 0) {
            return ret("ret_info", "Failure", "ret_msg", "O horário de fechar deve ser depois do de abrir.");
        }
        if (q.get("id").equals("0")) {
            Db.exec(db, "INSERT INTO horarios (codcli, dia_semana, ordem, hora_abrir, hora_fechar) VALUES (?,?,?,?,?)", q.get("codcli"), ds, DIAS.indexOf(ds), ha, hf);
            if (ha2.matches("\\d\\d:\\d\\d") && hf2.matches("\\d\\d:\\d\\d") && hf.compareTo(ha2) <= 0 && ha2.compareTo(hf2) < 0) {
                Db.exec(db, "INSERT INTO horarios (codcli, dia_semana, ordem, hora_abrir, hora_fechar) VALUES (?,?,?,?,?)", q.get("codcli"), ds, DIAS.indexOf(ds), ha2, hf2);
            }
        } else if (Db.exec(db, "UPDATE horarios SET dia_semana=?, ordem=?, hora_abrir=?, hora_fechar=? WHERE id=? AND codcli=?",
                ds, DIAS.indexOf(ds), ha, hf, q.get("id"), q.get("codcli")) == 0) {
            return ret("ret_info", "Failure", "ret_msg", "Horário não encontrado.");
        }
        marcar(db, q.get("codcli"), "uho", true);
        return ret("ret_info", "SUCCESS");
    }

    static Object horarioDeletar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM horarios WHERE id=? AND codcli=?", q.get("id"), q.get("codcli"));
        marcar(db, q.get("codcli"), "uho", Db.row(db, "SELECT 1 FROM horarios WHERE codcli=?", q.get("codcli")) != null);
        return ret("ret_info", n > 0 ? "SUCCESS" : "FAILURE");
    }

    static Object metadadosLer(Req q, Connection db) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT * FROM metadados WHERE codcli=?", q.get("codcli"));
        return ret("ri", "SUCCESS", "keywords", r == null ? "" : r.get("keywords"), "metadescricaogeral", r == null ? "" : r.get("descricao"));
    }

    static Object metadadosGravar(Req q, Connection db) throws Exception {
        String k = q.get("keywords").replace('´', '\''), d = q.get("metadescricaogeral").replace('´', '\'');
        if (k.length() > 500 || d.length() > 500) return ret("ri", "FAILURE");
        Db.exec(db, "INSERT OR REPLACE INTO metadados (codcli, keywords, descricao) VALUES (?,?,?)", q.get("codcli"), k, d);
        marcar(db, q.get("codcli"), "umd", !k.trim().isEmpty());
        return ret("ri", "SUCCESS");
    }

    static Object senhaInstrucoes(Req q, Connection db) throws Exception {
        return ret("ret_info", "SUCCESS", "teclado", "numerico", "instrucoes", "A nova senha deve ter de 4 a 8 números.");
    }

    /** Changes the password the advertiser's login checks (logins, account area). */
    static Object senhaTrocar(Req q, Connection db) throws Exception {
        String s1 = q.get("s1"), s2 = q.get("s2");
        if (!s1.equals(s2)) return ret("ret_info", "FAILURE", "ret_msg", "As senhas não conferem.");
        if (!s1.matches("\\d{4,8}")) return ret("ret_info", "FAILURE", "ret_msg", "A nova senha deve ter de 4 a 8 números.");
        if (Db.exec(db, "UPDATE logins SET senha=? WHERE codigo=? AND tipo='ANUNCIANTE'", s1, q.get("codcli")) == 0) {
            return ret("ret_info", "FAILURE", "ret_msg", "Cliente não encontrado.");
        }
        return ret("ret_info", "SUCCESS", "ret_msg", "Senha atualizada.");
    }

    // ---------------------------------------------------------------- Portal DOC

    static Object docs(Req q, Connection db) throws Exception {
        int of = inteiro(q.get("offset"), 0), n = inteiro(q.get("promolines"), 10);
        List<Map<String, String>> ds = Db.rows(db, "SELECT * FROM portaldocs WHERE codcli=? ORDER BY data DESC, id DESC LIMIT ? OFFSET ?", q.get("codcli"), n, of);
        String mi = "Toque aqui para voltar";
        if (ds.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "FAILURE", "mi", mi);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> d : ds) {
            out.add(one("offset", String.valueOf(of + ds.size()), "promolines", String.valueOf(ds.size()), "ecnome", d.get("nome"), "id", d.get("id"),
                    "li", d.get("lido"), "h", "Código " + d.get("codigo"), "da", data(d.get("data"))));
        }
        out.get(0).putAll(one("ri", "SUCCESS", "mi", mi));
        return Portal.retorno(out);
    }

    static Map<String, String> protocolo(Connection db, String codcli) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM portaldoc_config WHERE codcli=?", codcli);
        if (p != null) return p;
        Map<String, String> d = new LinkedHashMap<>();
        d.put("texto", "Seu documento está disponível. Acesse com o código e a senha abaixo.");
        d.put("sugestaocodigo", "Y");
        d.put("sugestaosenha", "Y");
        return d;
    }

    static Object protocoloLer(Req q, Connection db) throws Exception {
        Map<String, String> p = protocolo(db, q.get("codcli"));
        return ret("ri", "SUCCESS", "texto", p.get("texto"), "sugestaocodigo", p.get("sugestaocodigo"), "sugestaosenha", p.get("sugestaosenha"));
    }

    static Object protocoloGravar(Req q, Connection db) throws Exception {
        Db.exec(db, "INSERT OR REPLACE INTO portaldoc_config (codcli, texto, sugestaocodigo, sugestaosenha) VALUES (?,?,?,?)", q.get("codcli"),
                q.get("texto").replace('´', '\''), q.get("sugestaocodigo").equals("Y") ? "Y" : "N", q.get("sugestaosenha").equals("Y") ? "Y" : "N");
        return ret("ri", "SUCCESS");
    }

    /** A document; docid "0" = a new one with the protocol text and, as configured, a suggested code and password. */
    static Object docLer(Req q, Connection db) throws Exception {
        if (q.get("docid").equals("0")) {
            Map<String, String> p = protocolo(db, q.get("codcli"));
            Map<String, String> n = Db.row(db, "SELECT coalesce(max(id), 0) + 1 AS n FROM portaldocs");
            String codigo = p.get("sugestaocodigo").equals("Y") ? q.get("codcli") + "-" + n.get("n") : "";
            String senha = p.get("sugestaosenha").equals("Y") ? String.valueOf(1000 + (Math.abs((q.get("codcli") + n.get("n")).hashCode()) % 9000)) : "";
            return ret("ri", "SUCCESS", "nome", "", "codigo", codigo, "senha", senha, "texto", p.get("texto"));
        }
        Map<String, String> d = Db.row(db, "SELECT * FROM portaldocs WHERE id=? AND codcli=?", q.get("docid"), q.get("codcli"));
        if (d == null) return ret("ri", "FAILURE", "msg", "Documento não encontrado.");
        return ret("ri", "SUCCESS", "nome", d.get("nome"), "codigo", d.get("codigo"), "senha", d.get("senha"), "texto", d.get("texto"));
    }

    static Object docGravar(Req q, Connection db) throws Exception {
        String codcli = q.get("codcli"), id = q.get("docid");
        if (q.get("nome").trim().isEmpty() || q.get("codigo").trim().isEmpty() || q.get("senha").trim().isEmpty()) {
            return ret("ri", "FAILURE", "msg", "Preencha o nome, o código e a senha.");
        }
        if (Db.row(db, "SELECT 1 FROM portaldocs WHERE codigo=? AND id<>?", q.get("codigo"), id) != null) {
            return ret("ri", "FAILURE", "msg", "Este código já está em uso.");
        }
        if (id.equals("0")) {
            id = String.valueOf(Db.exec(db, "INSERT INTO portaldocs (codcli, nome, codigo, senha, texto, lido, data) VALUES (?,?,?,?,?,'N',?)",
                    codcli, q.get("nome"), q.get("codigo"), q.get("senha"), q.get("texto"), hoje()));
        } else if (Db.exec(db, "UPDATE portaldocs SET nome=?, codigo=?, senha=?, texto=? WHERE id=? AND codcli=?",
                q.get("nome"), q.get("codigo"), q.get("senha"), q.get("texto"), id, codcli) == 0) {
            return ret("ri", "FAILURE", "msg", "Documento não encontrado.");
        }
        marcar(db, codcli, "pdoc", true);
        return ret("ri", "SUCCESS", "docid", id);
    }

    static Object docApagar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM portaldocs WHERE id=? AND codcli=?", q.get("docid"), q.get("codcli"));
        marcar(db, q.get("codcli"), "pdoc", Db.row(db, "SELECT 1 FROM portaldocs WHERE codcli=?", q.get("codcli")) != null);
        return ret("ri", n > 0 ? "SUCCESS" : "FAILURE", "msg", n > 0 ? "" : "Documento não encontrado.");
    }

    // ---------------------------------------------------------------- coupons

    static Object vouchers(Req q, Connection db) throws Exception {
        int of = inteiro(q.get("offset"), 0), n = inteiro(q.get("lb"), 10);
        List<Map<String, String>> vs = Db.rows(db, "SELECT * FROM vouchers WHERE codcli=? AND salvo='1' ORDER BY data DESC, id DESC LIMIT ? OFFSET ?", q.get("codcli"), n, of);
        String mi = "Toque aqui para voltar";
        if (vs.isEmpty()) return ret("ri", of == 0 ? "VAZIO" : "FAILURE", "mi", mi, "mv", "Crie cupons de desconto para seus clientes: toque em + e escolha um modelo.");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> v : vs) {
            Map<String, String> t = Db.row(db, "SELECT valor FROM voucher_campos WHERE docid=? AND campo='centrobig'", v.get("id"));
            out.add(one("offset", String.valueOf(of + vs.size()), "promolines", String.valueOf(vs.size()), "ecnome", t == null ? "Cupom " + v.get("id") : t.get("valor"),
                    "id", v.get("id"), "h", "Validade " + campo(db, v.get("id"), "validade"), "da", data(v.get("data"))));
        }
        out.get(0).putAll(one("ri", "SUCCESS", "mi", mi, "mv", ""));
        return Portal.retorno(out);
    }

    static Object voucherConfigLer(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM voucher_config WHERE codcli=?", q.get("codcli"));
        return ret("ri", "SUCCESS", "msgtexto", c == null ? "" : c.get("msgtexto"), "assinatura", c == null ? "" : c.get("assinatura"),
                "it", "Mensagem enviada junto com cada cupom.", "ia", "Assinatura impressa nos cupons (ex.: nome da loja).");
    }

    static Object voucherConfigGravar(Req q, Connection db) throws Exception {
        if (q.get("assinatura").trim().isEmpty()) return ret("ri", "FAILURE");
        Db.exec(db, "INSERT OR REPLACE INTO voucher_config (codcli, msgtexto, assinatura) VALUES (?,?,?)", q.get("codcli"),
                q.get("msgtexto").replace('´', '\''), q.get("assinatura").replace('´', '\''));
        return ret("ri", "SUCCESS");
    }

    /** The designer's fields with their defaults; voucher_campos holds what was saved (and a template's own values, docid 't'||id). */
    static final String[][] PADRAO = {
            {"imgfundoscale", "CENTER_CROP"}, {"imgfundomatrix", ""}, {"imgmatrixleft", "0"}, {"imgmatrixtop", "0"}, {"imgmatrixright", "0"},
            {"imgmatrixbottom", "0"}, {"brilho", "10"}, {"top1center", ""}, {"top2center", ""}, {"centrobig", ""}, {"bottom1left", ""},
            {"bottom1centro", ""}, {"bottomBigdireita", ""}, {"rodape1centro", ""}, {"incluir_assinatura", "Y"}, {"assestilo", "1"},
            {"incluir_codigo", "Y"}, {"codestilo", "1"}, {"incluir_validade", "Y"}, {"codigo_cupom", ""}, {"validade", ""}};
    static final String[] TEXTOS = {"codigo", "validade", "assinatura", "top1center", "top2center", "centrobig", "bottom1left", "bottom1centro",
            "bottomBigdireita", "rodape1centro"};

    static String campo(Connection db, String docid, String campo) throws Exception {
        Map<String, String> r = Db.row(db, "SELECT valor FROM voucher_campos WHERE docid=? AND campo=?", docid, campo);
        return r == null ? "" : r.get("valor");
    }

    static Map<String, String> campos(Connection db, String docid) throws Exception {
        Map<String, String> c = new LinkedHashMap<>();
        for (String[] p : PADRAO) c.put(p[0], p[1]);
        for (String t : TEXTOS) {
            c.put("FS" + t, t.equals("centrobig") ? "40" : "18");
            c.put("FC" + t, "#000000");
        }
        for (Map<String, String> r : Db.rows(db, "SELECT campo, valor FROM voucher_campos WHERE docid=?", docid)) c.put(r.get("campo"), r.get("valor"));
        return c;
    }

    /** Reads a coupon for the designer; docid "0" starts a new one from templateid (its background and texts). */
    static Object layoutLer(Req q, Connection db) throws Exception {
        String userid = q.get("userid"), docid = q.get("docid");
        Map<String, String> v = Db.row(db, "SELECT * FROM vouchers WHERE id=?", docid);
        if (v == null) {
            String codcli = q.get("entidadeid");
            if (anuncio(db, codcli, "") == null) return ret("ri", "FAILURE");
            Map<String, String> t = Db.row(db, "SELECT * FROM voucher_templates WHERE id=?", q.get("templateid"));
            docid = String.valueOf(Db.exec(db, "INSERT INTO vouchers (codcli, userid, imgfundo, tipofundo, nomexml, data, salvo) VALUES (?,?,?,?,?,?,'0')",
                    codcli, userid, t == null ? "" : t.get("img"), "templates", t == null ? "voucher_layout_5" : t.get("nomexml"), hoje()));
            if (t != null) Db.exec(db, "INSERT INTO voucher_campos (docid, campo, valor) SELECT ?, campo, valor FROM voucher_campos WHERE docid=?", docid, "t" + t.get("id"));
            v = Db.row(db, "SELECT * FROM vouchers WHERE id=?", docid);
        }
        Map<String, String> cfg = Db.row(db, "SELECT assinatura FROM voucher_config WHERE codcli=?", v.get("codcli"));
        Map<String, String> c = campos(db, docid);
        Map<String, Object> e = one("ri", "SUCCESS", "id", docid, "assinatura", cfg == null ? "" : cfg.get("assinatura"), "dadosdolayout", "Cupom " + docid,
                "padrao", "N", "nomexml", v.get("nomexml"), "imgfundo", v.get("imgfundo"),
                "URLimgfundo", v.get("imgfundo").isEmpty() ? "" : v.get("tipofundo") + "/imagem/" + v.get("imgfundo"));
        e.putAll(c);
        for (String t : new String[]{"top1center", "top2center", "centrobig", "bottom1left", "bottom1centro", "bottomBigdireita", "rodape1centro"}) {
            e.put("YN" + t, "Y");
        }
        return Portal.retorno(List.of(e));
    }

    static Object layoutGravar(Req q, Connection db) throws Exception {
        String docid = q.get("docid");
        if (Db.row(db, "SELECT 1 FROM vouchers WHERE id=?", docid) == null) return ret("ri", "FAILURE");
        Map<String, String> c = new LinkedHashMap<>();
        for (String[] p : PADRAO) if (q.params.containsKey(p[0])) c.put(p[0], q.get(p[0]));
        for (String t : TEXTOS) {
            if (q.params.containsKey("FS" + t)) c.put("FS" + t, q.get("FS" + t));
            if (q.params.containsKey("FC" + t)) c.put("FC" + t, q.get("FC" + t));
        }
        if (q.params.containsKey("ia")) c.put("incluir_assinatura", q.get("ia"));
        if (q.params.containsKey("ic")) c.put("incluir_codigo", q.get("ic"));
        if (q.params.containsKey("iv")) c.put("incluir_validade", q.get("iv"));
        for (Map.Entry<String, String> e : c.entrySet()) {
            Db.exec(db, "INSERT OR REPLACE INTO voucher_campos (docid, campo, valor) VALUES (?,?,?)", docid, e.getKey(), e.getValue().replace('´', '\''));
        }
        if (!q.get("imgfundo").isEmpty()) Db.exec(db, "UPDATE vouchers SET imgfundo=? WHERE id=?", q.get("imgfundo"), docid);
        Db.exec(db, "UPDATE vouchers SET salvo='1', data=? WHERE id=?", hoje(), docid);
        Map<String, String> v = Db.row(db, "SELECT codcli FROM vouchers WHERE id=?", docid);
        marcar(db, v.get("codcli"), "voucher", true);
        return ret("ri", "SUCCESS");
    }

    /** The finished coupon's picture (multipart "myFile"). */
    static Object voucherImagem(Req q, Connection db) throws Exception {
        byte[] f = q.files.get("myFile");
        if (f == null || Db.exec(db, "UPDATE vouchers SET imagem=? WHERE id=?", f.length, q.get("docid")) == 0) return ret("ri", "FAILURE");
        return ret("ri", "SUCCESS");
    }

    /** A picture of the user's own for backgrounds (tipo FUNDO): kept in the uploads and set as this coupon's background. */
    static Object voucherUpload(Req q, Connection db) throws Exception {
        byte[] f = q.files.get("myFile");
        if (f == null || f.length == 0) return ret("ri", "FAILURE");
        long id = Db.exec(db, "INSERT INTO voucher_uploads (userid, nome, img, tamanho) VALUES (?,?,'',?)", q.get("userid"), q.params.get("myFile"), f.length);
        String img = "u" + id + ".jpg";
        Db.exec(db, "UPDATE voucher_uploads SET img=? WHERE id=?", img, id);
        Db.exec(db, "UPDATE vouchers SET imgfundo=?, tipofundo='personal' WHERE id=?", img, q.get("docid"));
        return ret("ri", "SUCCESS");
    }

    /** The background templates, filtered by name; the first element carries the instructions. */
    static Object templates(Req q, Connection db) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> t : Db.rows(db, "SELECT * FROM voucher_templates WHERE nome LIKE ? ORDER BY id", "%" + q.get("filtro").trim() + "%")) {
            out.add(one("id", t.get("id"), "nome", t.get("nome"), "img", t.get("img"), "novo", t.get("novo")));
        }
        if (out.isEmpty()) return ret("ri", "VAZIO", "it", "Nenhum modelo encontrado.");
        out.get(0).putAll(one("ri", "SUCCESS", "it", "Toque num modelo para usá-lo."));
        return Portal.retorno(out);
    }

    static Object uploads(Req q, Connection db) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> u : Db.rows(db, "SELECT * FROM voucher_uploads WHERE userid=? ORDER BY id DESC", q.get("userid"))) {
            out.add(one("id", u.get("id"), "nome", u.get("nome"), "img", u.get("img"), "novo", "0"));
        }
        if (out.isEmpty()) return ret("ri", "VAZIO", "iu", "Envie suas fotos pela galeria.");
        out.get(0).putAll(one("ri", "SUCCESS", "iu", "Suas fotos enviadas."));
        return Portal.retorno(out);
    }

    static Object uploadApagar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM voucher_uploads WHERE img=? AND userid=?", q.get("arq"), q.get("userid"));
        return ret("ri", n > 0 ? "SUCCESS" : "FAILURE");
    }

    static Object uploadComoFundo(Req q, Connection db) throws Exception {
        if (Db.row(db, "SELECT 1 FROM voucher_uploads WHERE img=? AND userid=?", q.get("img"), q.get("userid")) == null) return ret("ri", "FAILURE");
        long n = Db.exec(db, "UPDATE vouchers SET imgfundo=?, tipofundo='personal' WHERE id=?", q.get("img"), q.get("docid"));
        return ret("ri", n > 0 ? "SUCCESS" : "FAILURE");
    }

    static Object voucherApagar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "DELETE FROM vouchers WHERE id=? AND codcli=?", q.get("docid"), q.get("codcli"));
        Db.exec(db, "DELETE FROM voucher_campos WHERE docid=?", q.get("docid"));
        marcar(db, q.get("codcli"), "voucher", Db.row(db, "SELECT 1 FROM vouchers WHERE codcli=? AND salvo='1'", q.get("codcli")) != null);
        return ret("ri", n > 0 ? "SUCCESS" : "FAILURE");
    }

    // ---------------------------------------------------------------- admin search

    /** Advertisers whose listing name holds the typed words (the app folds accents to capitals). */
    static Object busca(Req q, Connection db) throws Exception {
        String busca = sem(q.get("busca")).trim();
        List<Map<String, Object>> out = new ArrayList<>();
        if (busca.length() >= 2) {
            for (Map<String, String> a : Db.rows(db, "SELECT a.codigo, a.cto, a.edicao, c.nome, g.nome AS guia FROM anunciantes a JOIN cadastros c ON c.andautonum=a.andautonum "
                    + "LEFT JOIN guias g ON g.codguia=c.codguia WHERE c.codguia=? OR ?='' ORDER BY c.nome", q.get("codguia"), q.get("codguia"))) {
                if (sem(a.get("nome")).contains(busca)) {
                    out.add(one("nome", a.get("nome"), "codigo", a.get("codigo"), "cto", a.get("cto"), "guia", a.get("guia"), "edicao", a.get("edicao")));
                }
            }
        }
        if (out.isEmpty()) return ret("ri", "VAZIO", "msg_erro", "Nenhum anunciante encontrado.");
        out.get(0).putAll(one("ri", "SUCCESS", "msg_erro", ""));
        return Portal.retorno(out);
    }

    static String sem(String s) {
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }
}
