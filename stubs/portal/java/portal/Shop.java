package portal;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The portal stand-in's shop, buyer side (stubs/, not the real portal): the marketplace feed, product
 * pages, the server-side basket (buybox) and its checkout, orders and their status, the buyer's
 * account, addresses and messages with the sellers. Its tables are in seed_shop.sql (shop_*).
 * Answers are {"retorno":[row, ...]} with the keys and status words each caller compares.
 */
public class Shop {

    static final int PAGINA = 10;

    static void register(Portal.Routes r) {
        r.add("services/ecom/v2/ret_ecom_mkt_feed_lojas_flow.php", (q, db) -> feed(q, db, false));
        r.add("services/ecom/v2/ret_ecom_mkt_feed_destaques_flow.php", (q, db) -> feed(q, db, false));
        r.add("services/ecom/v2/ret_ecom_mkt_feed_busca_usuario_flow.php", (q, db) -> feed(q, db, true));
        r.add("services/ecom/v2/ecombuyboxconferecesta.php", Shop::confereCesta);
        r.add("services/ecom/ret_ecom_marketfeed_loja_dados.php", Shop::lojaDados);
        r.add("services/ecom/v2/ecomproduto.php", (q, db) -> produto(q, db, "ri"));
        r.add("services/ecom/ret_produto_check.php", (q, db) -> produto(q, db, "r"));
        r.add("services/ecom/ret_produtos_quantidade.php", Shop::quantidade);
        r.add("services/ecom/ret_correios_frete_prazo.asp", Shop::fretePrazo);
        r.add("services/ecom/ret_pedido_check.php", Shop::pedidoCheck);
        r.add("services/ecom/ret_ecom_formapagto.php", (q, db) -> formasPagto(db, q.get("lojaid")));
        r.add("services/ecom/v2/ecomprodutofretes.php", Shop::produtoFretes);
        r.add("services/ecom/ret_produto_check_details.php", Shop::produtoDetalhes);
        r.add("services/ecom/v2/registra_click_ecom.php", Shop::click);
        r.add("services/ecom/v2/ecombuyboxprodutoopcao1ler.php", Shop::opcoes);
        r.add("services/ecom/ret_produto_opcoes1.php", Shop::opcoes);
        r.add("services/ecom/ret_produto_opcoes3.php", Shop::opcoes);
        r.add("services/ecom/v2/ecomprodutoaddbuybox.php", Shop::addBuybox);
        r.add("services/ecom/v2/ecombuybox.php", Shop::buybox);
        r.add("services/ecom/v2/ecombuyboxfretes.php", Shop::buyboxFretes);
        r.add("services/ecom/v2/ecombuyboxfreteseleciona.php", Shop::freteSeleciona);
        r.add("services/ecom/v2/ecombuyboxquantadd.php", (q, db) -> quant(q, db, 1));
        r.add("services/ecom/v2/ecombuyboxquantsub.php", (q, db) -> quant(q, db, -1));
        r.add("services/ecom/v2/ecombuyboxquantdel.php", (q, db) -> quant(q, db, 0));
        r.add("services/ecom/v2/ecombuyboxmetodopagto.php", Shop::metodosPagto);
        r.add("services/ecom/v2/ecombuyboxmetodopagtogravar.php", Shop::metodoPagtoGravar);
        r.add("services/ecom/v2/ecombuyboxecomusercards.php", Shop::cartoes);
        r.add("services/ecom/v2/ecombuyboxpedidoiduser.php", Shop::resumo);
        r.add("services/ecom/v2/ecombuyboxpedidoenviar.php", Shop::enviar);
        r.add("services/ecom/v2/ecombuyboxpedidoconfirmado.php", Shop::status);
        r.add("services/ecom/v2/ecompedidostatus.php", Shop::status);
        r.add("services/ecom/ret_pedido_status.php", Shop::status);
        r.add("services/ecom/ret_pedido_confirmado.php", Shop::status);
        r.add("services/ecom/ret_pedido_confirmado_visto.php", Shop::visto);
        r.add("services/ecom/ret_pedido_confirmado_enviar_emails.php", Shop::emails);
        r.add("services/ecom/v2/ecommeuspedidosflow.php", Shop::meusPedidos);
        r.add("services/ecom/ret_pedido_repetir.php", Shop::repetir);
        r.add("services/ecom/ret_pedido_enviar2.php", Shop::enviarCarrinho);
        r.add("services/ecom/ret_produtos_produtos.php", Shop::produtosLoja);
        r.add("services/ecom/ret_produtos_ecom_customs.php", Shop::customs);
        r.add("services/ecom/ret_produtos_ecom_customs_opcoes.php", Shop::customsOpcoes);
        r.add("services/ecom/ret_ecomuser.php", Shop::ecomuser);
        r.add("services/ecom/ret_ecomuser_login.php", Shop::login);
        r.add("services/ecom/ret_ecomuser_senha.php", Shop::senhaEmail);
        r.add("services/ecom/ret_ecomuser_newcad_email.php", Shop::novoEmail);
        r.add("services/ecom/ret_ecomuser_newcad.php", Shop::novoCadastro);
        r.add("services/ecom/ret_ecomuser_update.php", Shop::atualizaCadastro);
        r.add("services/ecom/ret_ecomuser_senha_alterar.php", Shop::senhaAlterar);
        r.add("services/ecom/ret_ecomuser_logoff.php", Shop::logoff);
        r.add("services/ecom/adm/ret_ecom_user_novo_login.php", Shop::loginGuia);
        r.add("services/ecom/adm/ret_ecom_user_novo_login_associado.php", Shop::loginAssociado);
        r.add("services/ecom/ret_ecom_cad_end_conf.php", Shop::endConf);
        r.add("services/ecom/ret_ecom_cad_end_conf_cont.php", Shop::endConfCont);
        r.add("services/ecom/ret_ecom_cad_end_conf_final.php", Shop::endConfFinal);
        r.add("services/ecom/ret_ecom_ends.php", Shop::enderecos);
        r.add("services/ecom/ret_ecom_end_deletar.php", Shop::enderecoDeletar);
        r.add("services/ecom/ret_ecom_entrega.php", Shop::entrega);
        r.add("services/ecom/ret_ecom_minhas_mensagens_flow.php", Shop::conversas);
        r.add("services/ecom/ret_ecom_minhas_mensagens_busca.php", Shop::conversa);
        r.add("services/ecom/ret_ecom_minhas_mensagens_resposta.php", Shop::responder);
        r.add("services/ecom/ret_ecom_produto_perguntar.php", Shop::perguntar);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> um(Object... kv) {
        return Portal.retorno(List.of(Json.obj(kv)));
    }

    static String dinheiro(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    static String agora() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The buyer (shop_ecomusers.id) of an app user, "0" when none. */
    static String ecomuserDe(Connection db, String userid) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT ecomuserid FROM usuarios WHERE id=?", userid);
        return u == null || u.get("ecomuserid").isEmpty() ? "0" : u.get("ecomuserid");
    }

    static Map<String, String> enderecoAtual(Connection db, String ecomuserid) throws Exception {
        return Db.row(db, "SELECT e.* FROM shop_enderecos e JOIN shop_ecomusers u ON u.endid=e.id WHERE u.id=? AND e.ativo='1'", ecomuserid);
    }

    static String enderecoTexto(Map<String, String> e) {
        if (e == null) return "";
        String s = (e.get("logra") + " " + e.get("logradouro")).trim() + ", " + e.get("numero");
        if (!e.get("complemento").isEmpty()) s += " " + e.get("complemento");
        return s + " - " + e.get("bairro") + ", " + e.get("cidade") + "/" + e.get("uf");
    }

    static Map<String, String> loja(Connection db, Object lojaid) throws Exception {
        return Db.row(db, "SELECT l.id AS lojaid, l.nome, s.* FROM lojas l JOIN shop_lojas s ON s.lojaid=l.id WHERE l.id=?", lojaid);
    }

    // ---------------------------------------------------------------- feed, store, product

    /**
     * The marketplace feed: stores (start LOJAS) or products (PROD_DSTKS) of the class asked, of one
     * store (lojaid) or all (then only the featured products unless searching), filtered by the
     * search text; PAGINA rows from offset "of".
     */
    static Object feed(Req q, Connection db, boolean busca) throws Exception {
        boolean lojas = q.get("start").equalsIgnoreCase("LOJAS");
        String classe = q.get("classe").isEmpty() ? "Standard" : q.get("classe");
        int lojaid = (int) num(q.get("lojaid"));
        int of = (int) num(q.get("of"));
        String termo = "%" + (busca ? q.get("busca").trim() : "") + "%";
        List<Map<String, String>> rows;
        if (lojas) {
            rows = Db.rows(db, "SELECT l.id AS lojaid, l.nome, s.* FROM lojas l JOIN shop_lojas s ON s.lojaid=l.id "
                    + "WHERE s.classe=? AND (?=0 OR l.id=?) AND (l.nome LIKE ? OR s.tipo LIKE ?) ORDER BY l.nome LIMIT ? OFFSET ?",
                    classe, lojaid, lojaid, termo, termo, PAGINA, of);
        } else {
            rows = Db.rows(db, "SELECT p.id AS pid, p.nome AS pnome, p.preco, p.precopromo, p.img, p.descricao, l.id AS lojaid, l.nome, s.* "
                    + "FROM shop_produtos p JOIN lojas l ON l.id=p.lojaid JOIN shop_lojas s ON s.lojaid=l.id "
                    + "WHERE p.ativo='1' AND s.classe=? AND (?=0 OR l.id=?) AND (p.nome LIKE ? OR p.descricao LIKE ?) "
                    + "AND (?='1' OR ?<>0 OR p.destaque='1') ORDER BY p.destaque DESC, p.nome LIMIT ? OFFSET ?",
                    classe, lojaid, lojaid, termo, termo, busca ? "1" : "0", lojaid, PAGINA, of);
        }
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        String entregarem = enderecoTexto(enderecoAtual(db, ecomuserid));
        Map<String, String> aloja = lojaid == 0 ? null : loja(db, lojaid);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            boolean promo = !lojas && !r.get("precopromo").isEmpty();
            out.add(Json.obj("ret_info", "Success", "msgs", 0, "ret_msg", "", "entregarem", entregarem, "classe", classe,
                    "ecomuserid", ecomuserid, "offset", String.valueOf(of + rows.size()), "promolines", String.valueOf(PAGINA),
                    "lojaid", r.get("lojaid"), "pid", lojas ? "0" : r.get("pid"), "pimg", lojas ? "" : r.get("img"),
                    "demo", r.get("demo"), "pnome", lojas ? "" : r.get("pnome"), "nome", r.get("nome"),
                    "preco", lojas ? "" : r.get("preco"), "pp", promo ? r.get("precopromo") : "",
                    "preco_medio", r.get("margem_telentrega"), "tipo", r.get("tipo"), "prazo", r.get("valorminimo"),
                    "sit", r.get("sit"), "dst", r.get("prazo_telentrega"), "desc", lojas ? r.get("dados") : r.get("descricao"),
                    "ig", "0", "apd", "0", "caption", "<b>" + r.get("nome") + "</b><br>" + r.get("tipo"),
                    "cartola", aloja == null ? "" : aloja.get("cartola"), "dadosloja", aloja == null ? "" : aloja.get("dados"),
                    "frete", r.get("telentrega").equals("OK") ? r.get("tx_telentrega") : ""));
        }
        if (out.isEmpty()) {
            out.add(Json.obj("ret_info", "Vazio", "msgs", 0, "ret_msg", busca ? "Nada encontrado para \"" + q.get("busca") + "\"." : "Nada mais para mostrar.",
                    "offset", String.valueOf(of)));
        }
        return Portal.retorno(out);
    }

    /** How many items the app user's open basket holds (of the store asked, or of any when 0). */
    static Object confereCesta(Req q, Connection db) throws Exception {
        int lojaid = (int) num(q.get("lojaid"));
        Map<String, String> r = Db.row(db, "SELECT COALESCE(SUM(i.quantidade),0) AS n FROM shop_buybox b JOIN shop_buybox_itens i ON i.buyboxid=b.id "
                + "WHERE b.userid=? AND b.status='aberta' AND (?=0 OR b.lojaid=?)", q.get("userid"), lojaid, lojaid);
        return um("ri", "SUCCESS", "totalcesta", Integer.parseInt(r.get("n")));
    }

    /** A store's data and its payment methods (EcomLojaInfo). */
    static Object lojaDados(Req q, Connection db) throws Exception {
        Map<String, String> l = loja(db, q.get("lojaid"));
        if (l == null) return um("maxregativ", "0", "formapagto", "0", "ret_info", "FAILURE", "nome", "", "fone", "", "endereco", "", "dados", "",
                "comodidade", "", "codigo", "", "cat", "");
        List<Map<String, String>> fp = Db.rows(db, "SELECT * FROM shop_formaspagto WHERE lojaid=? ORDER BY id", l.get("lojaid"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> f : fp) {
            out.add(Json.obj("maxregativ", String.valueOf(fp.size()), "formapagto", "1", "ret_info", "SUCCESS", "nome", l.get("nome"),
                    "fone", l.get("fone"), "endereco", l.get("endereco"), "dados", l.get("dados"),
                    "comodidade", f.get("comodidade"), "codigo", f.get("codigo"), "cat", f.get("cat")));
        }
        return Portal.retorno(out);
    }

    /** A product page: the product, its store and the delivery terms; the older page (ret_produto_check) names its status key "r", the newer "ri". */
    static Object produto(Req q, Connection db, String chave) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=? AND ativo='1'", q.get("pid"));
        if (p == null) return um(chave, "VAZIO", "ljid", "0");
        Map<String, String> l = loja(db, p.get("lojaid"));
        Map<String, String> end = enderecoAtual(db, ecomuserDe(db, q.get("userid")));
        boolean tele = l.get("telentrega").equals("OK");
        Map<String, Object> o = Json.obj(chave, "SUCCESS", "ljid", p.get("lojaid"), "nm", p.get("nome"),
                "ecomuserendid", end == null ? "0" : end.get("id"), "cd", p.get("codigo"), "id", p.get("id"),
                "ds", p.get("descricao"), "btlm", p.get("caracteristicas").isEmpty() ? "0" : "1", "pr", p.get("preco"),
                "pp", p.get("precopromo"), "ppd", "", "ct", "0", "dt", p.get("destaque"), "pc", "",
                "tipo1", p.get("tipo1"), "tipo2", p.get("tipo2"), "tipo3", p.get("tipo3"),
                "i1", p.get("titulo1").isEmpty() ? "0" : "1", "i2", p.get("titulo2").isEmpty() ? "0" : "2", "i3", p.get("titulo3").isEmpty() ? "0" : "3",
                "e1", p.get("tipo1"), "e2", p.get("tipo2"), "e3", p.get("tipo3"), "to", "",
                "c1", p.get("titulo1"), "c2", p.get("titulo2"), "c3", p.get("titulo3"),
                "x1", p.get("max1"), "x2", p.get("max2"), "x3", p.get("max3"), "i", "0", "ao", p.get("obs"), "sq", "0",
                "img", p.get("img"), "sush", "0", "sushev", "0", "sushtm", "0",
                "f1", "1", "f2", "0", "f3", "0", "f4", "0", "f1arq", p.get("img"), "f2arq", "", "f3arq", "", "f4arq", "",
                "shcnt", p.get("shares"), "ret_entrega", "SUCCESS", "msg_erro", "", "demo", l.get("demo"), "vitrine", "False",
                "lojanome", l.get("nome"), "social4", l.get("social4"), "email", l.get("email"), "fn", l.get("fone"),
                "ed", l.get("endereco"), "mg", l.get("msg"), "estoque", "True", "qt", Integer.parseInt(p.get("estoque")),
                "px3", p.get("preco3max"), "classe", l.get("classe"), "sit", l.get("sit"), "sitobs", l.get("sitobs"),
                "cat", "0", "tx_res", "OK", "tx_res_correios", l.get("correios"), "tx_res_transportadora", "NOK",
                "tx_res_telentrega", tele ? "OK" : "NOK");
        if (tele) {
            o.put("tx_telentrega", l.get("tx_telentrega"));
            o.put("prazo_telentrega", l.get("prazo_telentrega"));
            o.put("margem_telentrega", l.get("margem_telentrega"));
        }
        o.put("valorminimo", l.get("valorminimo"));
        o.put("avisogeral", "");
        return Portal.retorno(List.of(o));
    }

    /** A store's delivery options for the given number of items: {name, time, price}. */
    static List<String[]> fretes(Map<String, String> l, int quant) {
        List<String[]> f = new ArrayList<>();
        if (l.get("telentrega").equals("OK")) f.add(new String[]{"Telentrega", l.get("prazo_telentrega") + " min", dinheiro(num(l.get("tx_telentrega")))});
        if (l.get("correios").equals("OK")) {
            f.add(new String[]{"Correios PAC", "8 dias úteis", dinheiro(18.50 + 2.0 * Math.max(0, quant - 1))});
            f.add(new String[]{"Correios SEDEX", "3 dias úteis", dinheiro(29.90 + 3.0 * Math.max(0, quant - 1))});
        }
        return f;
    }

    static Object produtoFretes(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=?", q.get("produtoid"));
        if (p == null) return um("ri", "FAILURE", "ret_msg", "Produto não encontrado.", "ret_frete_opcoes", "");
        StringBuilder s = new StringBuilder();
        for (String[] f : fretes(loja(db, p.get("lojaid")), Math.max(1, (int) num(q.get("quant"))))) {
            s.append(f[0]).append(": R$ ").append(f[2]).append(" (").append(f[1]).append(")<br>");
        }
        return um("ri", "SUCCESS", "ret_msg", "", "ret_frete_opcoes", s.toString());
    }

    /** The stock left of a product. */
    static Object quantidade(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT estoque FROM shop_produtos WHERE id=?", q.get("produtoid"));
        return p == null ? um("ret_info", "FAILURE", "quantidade", "0") : um("ret_info", "SUCCESS", "quantidade", p.get("estoque"));
    }

    /** PAC and SEDEX price and days for a quantity of a product (the older cart asks per cart item). */
    static Object fretePrazo(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT lojaid FROM shop_produtos WHERE id=?", q.get("produtoid"));
        Map<String, String> l = p == null ? null : loja(db, p.get("lojaid"));
        Map<String, Object> o = Json.obj("valorpac", "0", "prazopac", "0", "erropac", "1", "msgerropac", "Entrega pelos Correios indisponível.",
                "valorsedex", "0", "prazosedex", "0", "errosedex", "1", "msgerrosedex", "Entrega pelos Correios indisponível.",
                "ret_info", l == null ? "Failure" : "Success", "item", q.get("item") == null ? "0" : q.get("item"));
        for (String[] f : l == null ? List.<String[]>of() : fretes(l, Math.max(1, (int) num(q.get("quant"))))) {
            String k = f[0].equals("Correios PAC") ? "pac" : f[0].equals("Correios SEDEX") ? "sedex" : null;
            if (k == null) continue;
            o.put("valor" + k, f[2]);
            o.put("prazo" + k, f[1].split(" ")[0]);
            o.put("erro" + k, "0");
            o.put("msgerro" + k, "");
        }
        return Portal.retorno(List.of(o));
    }

    static Object produtoDetalhes(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=?", q.get("id"));
        if (p == null) return um("ret_info", "FAILURE", "caracteristicas", "", "descricao", "", "nome", "");
        return um("ret_info", "SUCCESS", "caracteristicas", p.get("caracteristicas").replace("<br>", "iBRi"),
                "descricao", p.get("descricao"), "nome", p.get("nome"));
    }

    static Object click(Req q, Connection db) throws Exception {
        Db.exec(db, "UPDATE shop_produtos SET shares=shares+1 WHERE id=?", q.get("pid"));
        return um("r", "SUCCESS");
    }

    /** The options of one slot (custom) of a product. */
    static Object opcoes(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=?", q.get("produtoid"));
        String c = q.get("custom");
        List<Map<String, String>> os = Db.rows(db, "SELECT * FROM shop_opcoes WHERE produtoid=? AND custom=? ORDER BY id", q.get("produtoid"), c);
        if (p == null || os.isEmpty()) return um("maxregativ", "0", "tipo", "", "ret_info", "VAZIO", "classe", "", "estoque", "0",
                "custom3max", "0", "opcao", "", "id", "", "valor", "", "codigo", "", "imagem", "0", "descricao", "");
        String classe = loja(db, p.get("lojaid")).get("classe");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> o : os) {
            out.add(Json.obj("maxregativ", String.valueOf(os.size()), "tipo", p.get("tipo" + c), "ret_info", "SUCCESS", "classe", classe,
                    "estoque", p.get("estoque"), "custom3max", p.get("max" + c), "opcao", o.get("opcao"), "id", o.get("id"),
                    "valor", o.get("valor"), "codigo", o.get("codigo"), "imagem", o.get("imagem"), "descricao", o.get("descricao")));
        }
        return Portal.retorno(out);
    }

    /** A store's products for the local cart screens (Ecom loader). */
    static Object produtosLoja(Req q, Connection db) throws Exception {
        Map<String, String> l = loja(db, q.get("lojaid"));
        List<Map<String, String>> ps = Db.rows(db, "SELECT * FROM shop_produtos WHERE lojaid=? AND ativo='1' ORDER BY nome", q.get("lojaid"));
        if (l == null || ps.isEmpty()) return um("r", "Vazio", "demo", "False");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : ps) {
            Map<String, Object> o = Json.obj("r", "SUCCESS", "demo", l.get("demo"), "nm", p.get("nome"), "cd", p.get("codigo"), "id", p.get("id"),
                    "ds", p.get("descricao"), "pr", p.get("preco"), "ct", "0", "dt", p.get("destaque"), "pc", "", "to", "", "i", "0",
                    "ao", p.get("obs"), "sq", "0", "qt", p.get("estoque"), "px3", p.get("preco3max"), "img", p.get("img"),
                    "f1", "1", "f2", "0", "f3", "0", "f4", "0");
            for (int c = 1; c <= 3; c++) {
                o.put("i" + c, p.get("titulo" + c).isEmpty() ? "0" : String.valueOf(Long.parseLong(p.get("id")) * 10 + c));
                o.put("e" + c, p.get("tipo" + c));
                o.put("c" + c, p.get("titulo" + c));
                o.put("x" + c, p.get("max" + c));
            }
            out.add(o);
        }
        return Portal.retorno(out);
    }

    /** The option slots of a store's products (id = product id * 10 + slot). */
    static Object customs(Req q, Connection db) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : Db.rows(db, "SELECT * FROM shop_produtos WHERE lojaid=? AND ativo='1' ORDER BY id", q.get("lojaid"))) {
            for (int c = 1; c <= 3; c++) {
                if (p.get("titulo" + c).isEmpty()) continue;
                out.add(Json.obj("r", "SUCCESS", "id", String.valueOf(Long.parseLong(p.get("id")) * 10 + c), "li", p.get("lojaid"),
                        "t", p.get("tipo" + c), "m", p.get("titulo" + c), "c", "1", "e", p.get("max" + c), "o", "0"));
            }
        }
        return out.isEmpty() ? um("r", "Vazio") : Portal.retorno(out);
    }

    static Object customsOpcoes(Req q, Connection db) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> o : Db.rows(db, "SELECT o.*, p.lojaid FROM shop_opcoes o JOIN shop_produtos p ON p.id=o.produtoid WHERE p.lojaid=? ORDER BY o.id",
                q.get("lojaid"))) {
            String v = o.get("valor");
            out.add(Json.obj("r", "SUCCESS", "id", o.get("id"), "li", o.get("lojaid"), "ci", String.valueOf(Long.parseLong(o.get("produtoid")) * 10
                    + Long.parseLong(o.get("custom"))), "cd", o.get("codigo"), "nm", o.get("opcao"), "qt", "99", "ds", o.get("descricao"),
                    "v1", v, "v2", v, "v3", v, "v4", v, "v5", v, "va", v, "img", o.get("imagem")));
        }
        return out.isEmpty() ? um("r", "Vazio") : Portal.retorno(out);
    }

    // ---------------------------------------------------------------- basket (buybox)

    /** Puts a product (with its chosen options "slot:optionid:1:valor;") into the user's basket of its store. */
    static Object addBuybox(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=? AND ativo='1'", q.get("pid"));
        int qtd = (int) num(q.get("qtd"));
        if (p == null || qtd < 1) return um("ri", "FAILURE", "ljid", "0", "buyboxid", "0");
        if (qtd > Integer.parseInt(p.get("estoque"))) return um("ri", "FAILURE", "ljid", p.get("lojaid"), "buyboxid", "0");
        double preco = num(p.get("preco"));
        List<String> nomes = new ArrayList<>();
        for (String o : q.get("opcoes").split(";")) {
            String[] f = o.split(":");
            if (f.length < 4) continue;
            preco += num(f[3]);
            // the app sends the chosen option's id (or, from older screens, the product's) with its price
            List<Map<String, String>> m = Db.rows(db, "SELECT opcao FROM shop_opcoes WHERE produtoid=? AND custom=? AND (id=? OR "
                    + "(?=produtoid AND CAST(valor AS REAL)=?))", p.get("id"), f[0], f[1], f[1], num(f[3]));
            nomes.add(m.size() == 1 ? m.get(0).get("opcao") : p.get("titulo" + f[0]) + " + R$ " + dinheiro(num(f[3])));
        }
        Map<String, String> b = Db.row(db, "SELECT * FROM shop_buybox WHERE userid=? AND lojaid=? AND status='aberta'", q.get("userid"), p.get("lojaid"));
        long id = b != null ? Long.parseLong(b.get("id"))
                : Db.exec(db, "INSERT INTO shop_buybox (userid, ecomuserid, lojaid) VALUES (?,?,?)", q.get("userid"), ecomuserDe(db, q.get("userid")), p.get("lojaid"));
        // a new item changes the freight: the delivery is chosen again
        Db.exec(db, "UPDATE shop_buybox SET entregametodo='', entregavalor='0', entregaprazo='' WHERE id=?", id);
        Db.exec(db, "INSERT INTO shop_buybox_itens (buyboxid, produtoid, nome, opcoes, codigo, preco, quantidade, obs, img) VALUES (?,?,?,?,?,?,?,?,?)",
                id, p.get("id"), p.get("nome"), String.join(", ", nomes), p.get("codigo"), dinheiro(preco), qtd, q.get("obs"), p.get("img"));
        return um("ri", "SUCCESS", "ljid", p.get("lojaid"), "buyboxid", String.valueOf(id));
    }

    /** The user's open basket with the most recent item (the one the basket screen shows). */
    static Map<String, String> cesta(Connection db, String userid) throws Exception {
        return Db.row(db, "SELECT b.* FROM shop_buybox b JOIN shop_buybox_itens i ON i.buyboxid=b.id WHERE b.userid=? AND b.status='aberta' "
                + "ORDER BY i.id DESC LIMIT 1", userid);
    }

    static double subtotal(Connection db, Object buyboxid) throws Exception {
        return num(Db.row(db, "SELECT COALESCE(SUM(CAST(preco AS REAL)*quantidade),0) AS s FROM shop_buybox_itens WHERE buyboxid=?", buyboxid).get("s"));
    }

    static int itens(Connection db, Object buyboxid) throws Exception {
        return Integer.parseInt(Db.row(db, "SELECT COALESCE(SUM(quantidade),0) AS n FROM shop_buybox_itens WHERE buyboxid=?", buyboxid).get("n"));
    }

    static Object buybox(Req q, Connection db) throws Exception {
        Map<String, String> b = cesta(db, q.get("gsosuserid"));
        if (b == null) return um("ri", "VAZIO");
        Map<String, String> l = loja(db, b.get("lojaid"));
        String ecomuserid = ecomuserDe(db, q.get("gsosuserid"));
        Db.exec(db, "UPDATE shop_buybox SET ecomuserid=? WHERE id=?", ecomuserid, b.get("id"));
        Map<String, String> end = enderecoAtual(db, ecomuserid);
        double sub = subtotal(db, b.get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> i : Db.rows(db, "SELECT * FROM shop_buybox_itens WHERE buyboxid=? ORDER BY id", b.get("id"))) {
            out.add(Json.obj("ri", "SUCCESS", "sitobs", l.get("sitobs"), "sit", l.get("sit"), "classe", l.get("classe"),
                    "ecomuserid", ecomuserid, "ecomuserconfere", end == null ? "0" : "1", "buyboxid", b.get("id"),
                    "entregarem", enderecoTexto(end), "subtotal", dinheiro(sub), "valortotal", dinheiro(sub + num(b.get("entregavalor"))),
                    "entregametodo", b.get("entregametodo"), "valorminimoOK", sub >= num(l.get("valorminimo")) ? "True" : "False",
                    "pedidoitemid", i.get("id"), "nome", i.get("nome"), "opcoes", i.get("opcoes"), "codigo", i.get("codigo"),
                    "preco", i.get("preco"), "quantidade", i.get("quantidade"), "img", i.get("img")));
        }
        return Portal.retorno(out);
    }

    static Map<String, String> buyboxDe(Connection db, Req q) throws Exception {
        return Db.row(db, "SELECT * FROM shop_buybox WHERE id=? AND status='aberta'", q.get("buyboxid"));
    }

    static Object buyboxFretes(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        if (b == null) return um("ri", "FAILURE");
        List<Object> out = new ArrayList<>();
        for (String[] f : fretes(loja(db, b.get("lojaid")), itens(db, b.get("id")))) {
            out.add(Json.obj("ri", "SUCCESS", "status", "OK", "serviconome", f[0], "prazo", f[1], "valor", f[2],
                    "textobotao", f[0] + " - R$ " + f[2].replace('.', ',') + " (" + f[1] + ")"));
        }
        return out.isEmpty() ? um("ri", "FAILURE") : Portal.retorno(out);
    }

    static Object freteSeleciona(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        if (b == null) return um("ri", "FAILURE");
        for (String[] f : fretes(loja(db, b.get("lojaid")), itens(db, b.get("id")))) {
            if (f[0].equals(q.get("opcaoentrega"))) {
                Db.exec(db, "UPDATE shop_buybox SET entregametodo=?, entregavalor=?, entregaprazo=? WHERE id=?", f[0], f[2], f[1], b.get("id"));
                return um("ri", "SUCCESS");
            }
        }
        return um("ri", "FAILURE");
    }

    /** +1 (add), -1 (sub, not below 1) or removal (del) of a basket line; the delivery is chosen again. */
    static Object quant(Req q, Connection db, int passo) throws Exception {
        Map<String, String> i = Db.row(db, "SELECT i.*, p.estoque FROM shop_buybox_itens i JOIN shop_produtos p ON p.id=i.produtoid "
                + "WHERE i.id=? AND i.buyboxid=?", q.get("item"), q.get("buyboxid"));
        if (i == null) return um("ri", "FAILURE", "ret_msg", "Item não encontrado.");
        int n = Integer.parseInt(i.get("quantidade")) + passo;
        if (passo == 0) {
            Db.exec(db, "DELETE FROM shop_buybox_itens WHERE id=?", i.get("id"));
        } else if (n < 1) {
            return um("ri", "FAILURE", "ret_msg", "A quantidade mínima é 1.");
        } else if (n > Integer.parseInt(i.get("estoque"))) {
            return um("ri", "FAILURE", "ret_msg", "Estoque insuficiente.");
        } else {
            Db.exec(db, "UPDATE shop_buybox_itens SET quantidade=? WHERE id=?", n, i.get("id"));
        }
        Db.exec(db, "UPDATE shop_buybox SET entregametodo='', entregavalor='0', entregaprazo='' WHERE id=?", q.get("buyboxid"));
        return um("ri", "SUCCESS", "ret_msg", "");
    }

    static Object metodosPagto(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        return formasPagto(db, b == null ? null : b.get("lojaid"));
    }

    /** A store's payment methods (the basket's and the older cart's list). */
    static Object formasPagto(Connection db, Object lojaid) throws Exception {
        List<Map<String, String>> fp = Db.rows(db, "SELECT * FROM shop_formaspagto WHERE lojaid=? ORDER BY id", lojaid);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> f : fp) {
            out.add(Json.obj("maxregativ", String.valueOf(fp.size()), "ret_info", "SUCCESS",
                    "textodica", "No pagamento online o cartão é cobrado ao confirmar o pedido.",
                    "comodidade", f.get("comodidade"), "codigo", f.get("codigo"), "cat", f.get("cat"), "parcelasmax", f.get("parcelasmax")));
        }
        return out.isEmpty() ? um("maxregativ", "0", "ret_info", "FAILURE", "textodica", "", "comodidade", "", "codigo", "", "cat", "", "parcelasmax", "1")
                : Portal.retorno(out);
    }

    static Object metodoPagtoGravar(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        Map<String, String> f = b == null ? null
                : Db.row(db, "SELECT * FROM shop_formaspagto WHERE lojaid=? AND comodidade=?", b.get("lojaid"), q.get("formapagto"));
        if (f == null) return um("ri", "FAILURE", "ret_msg", "Forma de pagamento não aceita.");
        Db.exec(db, "UPDATE shop_buybox SET formapagto=?, parcelasmax=? WHERE id=?", f.get("comodidade"), f.get("parcelasmax"), b.get("id"));
        return um("ri", "SUCCESS", "ret_msg", "");
    }

    /** The buyer's data for the card form; this stand-in keeps no saved cards (regs 0). */
    static Object cartoes(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        Map<String, String> u = b == null ? null : Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", b.get("ecomuserid"));
        if (u == null) return um("ret_info", "FAILURE", "regs", "0");
        return um("moip_id_cliente", u.get("moip_id"), "phonecountrycode", "55", "phoneareacode", u.get("ddd"), "phonenumber", u.get("fone"),
                "email", u.get("email"), "nome", u.get("nome"), "birthdate", u.get("birthday"), "ecomuserid", u.get("id"),
                "avisogeral", "", "demo", "False", "dica", "Os dados do cartão vão direto à operadora.", "documentnumber", u.get("document"),
                "documenttype", u.get("documenttype"), "regs", "0", "ret_info", "SUCCESS");
    }

    static String resumoTexto(Connection db, Object buyboxid) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map<String, String> i : Db.rows(db, "SELECT * FROM shop_buybox_itens WHERE buyboxid=? ORDER BY id", buyboxid)) {
            s.append(i.get("quantidade")).append(" x ").append(i.get("nome"));
            if (!i.get("opcoes").isEmpty()) s.append(" (").append(i.get("opcoes")).append(")");
            s.append(" R$ ").append(dinheiro(num(i.get("preco")) * Integer.parseInt(i.get("quantidade")))).append("<br>");
        }
        return s.toString();
    }

    /** The order's summary before it is sent. */
    static Object resumo(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        if (b == null) return um("ret_info", "FAILURE", "ret_msg", "Cesta não encontrada.");
        Map<String, String> l = loja(db, b.get("lojaid"));
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE id=?", b.get("ecomuserid"));
        Map<String, String> f = Db.row(db, "SELECT * FROM shop_formaspagto WHERE lojaid=? AND comodidade=?", b.get("lojaid"), b.get("formapagto"));
        double sub = subtotal(db, b.get("id")), frete = num(b.get("entregavalor"));
        String resumo = resumoTexto(db, b.get("id")) + "Entrega: " + b.get("entregametodo") + " R$ " + dinheiro(frete)
                + "<br><b>Total: R$ " + dinheiro(sub + frete) + "</b>";
        return um("lojanome", l.get("nome"), "classe", l.get("classe"), "valortotal", dinheiro(sub + frete),
                "parcelasmax", b.get("parcelasmax"), "instrucoesdepagamento", f == null ? "" : f.get("instrucoes"),
                "ret_info", u == null || f == null ? "FAILURE" : "SUCCESS", "ret_msg", u == null ? "Faça seu cadastro." : f == null ? "Escolha a forma de pagamento." : "",
                "endentrega", enderecoTexto(enderecoAtual(db, b.get("ecomuserid"))), "cad_nome", u == null ? "" : u.get("nome"),
                "cad_fone", u == null ? "" : "(" + u.get("ddd") + ") " + u.get("fone"), "dadosbancarios", "", "resumodopedido", resumo,
                "pagamentometodo", b.get("formapagto"), "img", f == null ? "cfp000" : f.get("img"), "lojaendereco", l.get("endereco"),
                "lojafone", l.get("fone"), "lojamsg", l.get("msg"));
    }

    /** Sends the basket as an order: complete, above the store's minimum, and the store open. */
    static Object enviar(Req q, Connection db) throws Exception {
        Map<String, String> b = buyboxDe(db, q);
        if (b == null) return um("ret_info", "FAILURE", "sit", "", "sitobs", "Esta cesta já foi enviada.", "pedidoid", "0");
        Map<String, String> l = loja(db, b.get("lojaid"));
        double sub = subtotal(db, b.get("id"));
        String erro = b.get("ecomuserid").equals("0") ? "Faça seu cadastro antes de enviar o pedido."
                : b.get("entregametodo").isEmpty() ? "Escolha a forma de entrega."
                : b.get("formapagto").isEmpty() ? "Escolha a forma de pagamento."
                : sub < num(l.get("valorminimo")) ? "O pedido mínimo desta loja é R$ " + l.get("valorminimo") + "." : "";
        if (!erro.isEmpty()) return um("ret_info", "FAILURE", "sit", l.get("sit"), "sitobs", erro, "pedidoid", "0");
        if (!l.get("sit").equals("OPEN")) return um("ret_info", "SUCCESS", "sit", l.get("sit"), "sitobs", l.get("sitobs"), "pedidoid", "0");
        String cartao = q.get("cartaobrand").isEmpty() ? "" : q.get("cartaobrand") + " " + q.get("cartaofirst4") + "..." + q.get("cartaolast4");
        long id = Db.exec(db, "INSERT INTO shop_pedidos (buyboxid, userid, ecomuserid, lojaid, valor, frete, formapagto, parcelas, docnotafiscal, cartao, "
                        + "entregametodo, endentrega, resumo, pedido_em) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                b.get("id"), b.get("userid"), b.get("ecomuserid"), b.get("lojaid"), dinheiro(sub + num(b.get("entregavalor"))), b.get("entregavalor"),
                b.get("formapagto"), q.get("parcelas").isEmpty() ? "1" : q.get("parcelas"), q.get("docnotafiscal"), cartao, b.get("entregametodo"),
                enderecoTexto(enderecoAtual(db, b.get("ecomuserid"))), resumoTexto(db, b.get("id")), agora());
        Db.exec(db, "UPDATE shop_buybox SET status='fechada' WHERE id=?", b.get("id"));
        for (Map<String, String> i : Db.rows(db, "SELECT * FROM shop_buybox_itens WHERE buyboxid=?", b.get("id"))) {
            Db.exec(db, "UPDATE shop_produtos SET estoque=MAX(0, estoque-?) WHERE id=?", i.get("quantidade"), i.get("produtoid"));
        }
        return um("ret_info", "SUCCESS", "sit", "OPEN", "sitobs", "", "pedidoid", String.valueOf(id));
    }

    /**
     * Sends an order built in the app's local cart (EcomPedidoEnviar, PedidoEnviar): txtpedido holds its
     * lines "-001;lojaid;item;nome;descricao;produtoid;complemento;valor;quantidade;codigo;obs!", and txtpedidoitem
     * the rows priced for each "-001;lojaid;item;item_opcao;produtoid;descricao;complemento;valor;codigo;obs;nome!",
     * both kept so the order can be repeated. A shop must be open; a payment to the guide
     * itself (no shop) is taken as it comes.
     */
    static Object enviarCarrinho(Req q, Connection db) throws Exception {
        Map<String, String> l = loja(db, q.get("lojaid"));
        String erro = q.get("ecomuserid").isEmpty() || q.get("ecomuserid").equals("0") ? "Faça seu cadastro antes de enviar o pedido."
                : q.get("txtpedido").replace("*", "").trim().isEmpty() ? "O pedido está vazio." : "";
        if (!erro.isEmpty()) return um("ret_info", "Failure", "sit", "", "sitobs", erro, "pedidoid", "0");
        if (l != null && !l.get("sit").equals("OPEN")) return um("ret_info", "Success", "sit", l.get("sit"), "sitobs", l.get("sitobs"), "pedidoid", "0");
        StringBuilder resumo = new StringBuilder();
        double valor = 0;
        Map<String, Double> itens = new HashMap<>();   // each item's priced rows, summed
        for (String item : q.get("txtpedidoitem").split("!")) {
            String[] g = item.substring(item.indexOf('-') + 1).split(";", -1);
            if (g.length > 7) itens.merge(g[2], num(g[7]), Double::sum);
        }
        for (String linha : q.get("txtpedido").split("!")) {
            String[] f = linha.substring(linha.indexOf('-') + 1).split(";", -1);
            if (f.length < 10) continue;
            double unidade = num(f[7]) + itens.getOrDefault(f[2], 0.0);   // the line's own price (0 in the app's cart) and its rows'
            valor += unidade * num(f[8]);
            resumo.append(f[8]).append(" x ").append(f[3].trim());
            if (!f[4].trim().isEmpty()) resumo.append(" (").append(f[4].trim()).append(")");
            resumo.append(" R$ ").append(dinheiro(unidade * num(f[8]))).append("<br>");
        }
        Map<String, String> e = Db.row(db, "SELECT * FROM shop_enderecos WHERE id=?", q.get("ecomuserendid"));
        long id = Db.exec(db, "INSERT INTO shop_pedidos (buyboxid, userid, ecomuserid, lojaid, valor, frete, formapagto, parcelas, docnotafiscal, cartao, "
                        + "entregametodo, endentrega, resumo, pedido_em, txtpedido, txtpedidoitem) VALUES (0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                q.get("userid"), q.get("ecomuserid"), q.get("lojaid"), dinheiro(valor + num(q.get("ped_frete"))), dinheiro(num(q.get("ped_frete"))),
                q.get("formapagto"), q.get("parcelas"), q.get("docnotafiscal"), q.get("dadoscartao"), q.get("formaentrega"),
                e == null ? q.get("dicaentrega") : enderecoTexto(e), resumo.toString() + (q.get("troco").isEmpty() ? "" : q.get("troco") + "<br>"), agora(),
                q.get("txtpedido"), q.get("txtpedidoitem"));
        return um("ret_info", "Success", "sit", "OPEN", "sitobs", "", "pedidoid", String.valueOf(id));
    }

    // ---------------------------------------------------------------- orders

    static String[] dataHora(String em) {
        if (em == null || em.length() < 16) return new String[]{"", ""};
        return new String[]{em.substring(8, 10) + "/" + em.substring(5, 7) + "/" + em.substring(0, 4), em.substring(11, 16)};
    }

    /** An order's status timeline (EcomBuyBoxPedidoConfirmado, EcomPedidoConfirmadoP/D, EcomPedidoStatus, PedidoConfirmado). */
    static Object status(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_pedidos WHERE id=?", q.get("pedidoid"));
        if (p == null) return Portal.retorno(List.of());
        Map<String, String> l = loja(db, p.get("lojaid"));
        Map<String, Object> o = Json.obj("ret_info", "SUCCESS", "sit_obs", p.get("sit_obs"));
        for (String fase : new String[]{"pedido", "aceito", "preparo", "despacho", "entregue", "cancelado"}) {
            String[] dh = dataHora(p.get(fase + "_em"));
            if (!fase.equals("pedido")) o.put(fase, p.get(fase + "_em").isEmpty() ? "False" : "True");
            o.put(fase + "_data", dh[0]);
            o.put(fase + "_horario", dh[1]);
        }
        o.put("pedido", ("Pedido " + p.get("id") + "<br>" + p.get("resumo") + "Entrega: " + p.get("entregametodo") + " R$ " + p.get("frete")
                + "<br>Total: R$ " + p.get("valor") + "<br>Pagamento: " + p.get("formapagto") + "<br>Entregar em: " + p.get("endentrega")).replace("<br>", "iBRi"));
        o.put("classe", l.get("classe"));
        o.put("sd", p.get("entregametodo").isEmpty() ? "0" : "1");
        o.put("rastreio", p.get("rastreio"));
        o.put("lojaid", p.get("lojaid"));
        o.put("fone", l.get("fone"));
        o.put("nome", l.get("nome"));
        o.put("emailcac", p.get("emailcac"));
        o.put("emailvac", p.get("emailvac"));
        o.put("sit_obs2", p.get("visto").equals("True") ? "visto" : "False");
        o.put("aceito_visto", p.get("visto"));
        o.put("id_ref_pagto", "0");
        return Portal.retorno(List.of(o));
    }

    /** The buyer has seen the store's acceptance. */
    static Object visto(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE shop_pedidos SET visto='True' WHERE id=? AND aceito_em<>''", q.get("pedidoid"));
        return um("ret_info", n > 0 ? "SUCCESS" : "FAILURE", "ret_info2", n > 0 ? "SUCCESS" : "FAILURE", "sit_obs2", n > 0 ? "visto" : "");
    }

    /** The order's e-mails to buyer and seller: marked as sent (this stand-in sends no mail). */
    static Object emails(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE shop_pedidos SET emailcac='True', emailvac='True' WHERE id=?", q.get("pedidoid"));
        return um("ret_info", n > 0 ? "SUCCESS" : "FAILURE");
    }

    /** The app user's orders, newest first, promolines of them from offset; avaliar "0" = delivered and not yet rated. */
    static Object meusPedidos(Req q, Connection db) throws Exception {
        int of = (int) num(q.get("offset"));
        int n = Math.max(1, (int) num(q.get("promolines")));
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        List<Map<String, String>> ps = Db.rows(db, "SELECT p.*, l.nome, s.tipo, s.demo FROM shop_pedidos p JOIN lojas l ON l.id=p.lojaid "
                + "JOIN shop_lojas s ON s.lojaid=l.id WHERE p.userid=? OR (p.ecomuserid=? AND p.ecomuserid<>'0') ORDER BY p.id DESC LIMIT ? OFFSET ?",
                q.get("userid"), ecomuserid, n, of);
        if (ps.isEmpty()) return um("ri", of == 0 ? "Vazio" : "Failure");   // Vazio: no orders at all ("você ainda não tem pedidos")
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : ps) {
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(of + ps.size()), "promolines", String.valueOf(n), "autonum", p.get("id"),
                    "data", dataHora(p.get("pedido_em"))[0], "nome", p.get("nome"), "atividade", p.get("tipo"), "lojaid", p.get("lojaid"),
                    "valor", p.get("valor"), "c", p.get("cancelado_em").isEmpty() ? "0" : "1",
                    "avaliar", p.get("entregue_em").isEmpty() || p.get("avaliado").equals("1") ? "1" : "0",
                    "moipconta", "PRODUCAO", "demo", p.get("demo").equals("True") ? "1" : "0"));
        }
        return Portal.retorno(out);
    }

    /** An order's lines in the app's local cart format (txtpedido / txtpedidoitem), to order it again. */
    static Object repetir(Req q, Connection db) throws Exception {
        Map<String, String> p = Db.row(db, "SELECT p.*, s.classe FROM shop_pedidos p JOIN shop_lojas s ON s.lojaid=p.lojaid WHERE p.id=?", q.get("pedido"));
        if (p == null || p.get("txtpedido").isEmpty()) return um("ret_info", "Failure", "txtpedido", "", "txtpedidoitem", "", "classe", "");
        return um("ret_info", "Success", "txtpedido", p.get("txtpedido"), "txtpedidoitem", p.get("txtpedidoitem"), "classe", p.get("classe"));
    }

    // ---------------------------------------------------------------- buyer account

    static Object ecomuser(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT e.* FROM shop_ecomusers e JOIN usuarios s ON s.ecomuserid=e.id WHERE s.id=?", q.get("userid"));
        if (u == null) return um("ret_info", "Failure", "ret_erro", "NoCad", "id", "0", "nome", "", "email", "", "ddd", "", "fone", "",
                "birthdayday", "", "birthdaymonth", "", "birthdayyear", "", "document", "", "documenttype", "");
        String[] b = u.get("birthday").split("-");
        return um("ret_info", "Success", "ret_erro", "", "id", u.get("id"), "nome", u.get("nome"), "email", u.get("email"),
                "ddd", u.get("ddd"), "fone", u.get("fone"), "birthdayday", b.length == 3 ? b[2] : "", "birthdaymonth", b.length == 3 ? b[1] : "",
                "birthdayyear", b.length == 3 ? b[0] : "", "document", u.get("document"), "documenttype", u.get("documenttype"));
    }

    /** Buyer login: the stored password must match; the app user then has that buyer. */
    static Object login(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT * FROM shop_ecomusers WHERE lower(email)=lower(?) AND senha=? AND senha<>''",
                q.get("email").trim(), q.get("acs"));
        if (u == null) return um("ret_info", "Failure", "ecomuserid", "0", "cidade", "", "bairro", "", "estado", "");
        Db.exec(db, "UPDATE usuarios SET ecomuserid=? WHERE id=?", u.get("id"), q.get("sosuserid"));
        Map<String, String> e = enderecoAtual(db, u.get("id"));
        return um("ret_info", "Success", "ecomuserid", u.get("id"), "cidade", e == null ? "" : e.get("cidade"),
                "bairro", e == null ? "" : e.get("bairro"), "estado", e == null ? "" : e.get("uf"));
    }

    /** The password e-mail: ec "0" when the e-mail is a buyer's (this stand-in sends no mail). */
    static Object senhaEmail(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?)", q.get("email").trim());
        return um("r", "1", "ec", u == null ? "1" : "0");
    }

    static Object novoEmail(Req q, Connection db) throws Exception {
        Map<String, String> u = Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?)", q.get("email").trim());
        return um("ret_info", "SUCCESS", "ret_erro", u == null ? "" : "E-mail já cadastrado.", "ec", u == null ? "0" : "1");
    }

    /** A new buyer, with the app user's own address (usuarios) as the first delivery address. */
    static Object novoCadastro(Req q, Connection db) throws Exception {
        String email = q.get("email").trim();
        String erro = q.get("nome").trim().isEmpty() || email.isEmpty() ? "Preencha nome e e-mail."
                : !q.get("senha").equals(q.get("senha2")) ? "As senhas não conferem."
                : Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?)", email) != null ? "E-mail já cadastrado." : "";
        Map<String, Object> o = Json.obj("ret_info", "FAILURE", "ret_erro", erro, "ecomuserid", "0", "ecomuserendid", "0", "ec", erro.isEmpty() ? "0" : "1");
        Map<String, String> s = Db.row(db, "SELECT * FROM usuarios WHERE id=?", q.get("sosuserid"));
        if (erro.isEmpty()) {
            long id = Db.exec(db, "INSERT INTO shop_ecomusers (nome, email, senha, ddd, fone) VALUES (?,?,?,?,?)",
                    q.get("nome").trim(), email, q.get("senha"), q.get("ddd"), q.get("fone"));
            long end = 0;
            if (s != null && !s.get("logradouro").isEmpty()) {
                end = Db.exec(db, "INSERT INTO shop_enderecos (ecomuserid, pais, uf, cidade, bairro, cep, logra, logradouro, numero, complemento, "
                                + "sem_complemento, referencia, lat, lng) VALUES (?,?,?,?,?,?,'',?,?,'','False','',?,?)", id, s.get("pais"), s.get("uf"),
                        s.get("cidade"), s.get("bairro"), s.get("cep"), s.get("logradouro"), s.get("numero"), s.get("lat"), s.get("lng"));
                Db.exec(db, "UPDATE shop_ecomusers SET endid=? WHERE id=?", end, id);
            }
            if (s != null) Db.exec(db, "UPDATE usuarios SET ecomuserid=? WHERE id=?", id, s.get("id"));
            o.put("ret_info", "SUCCESS");
            o.put("ecomuserid", String.valueOf(id));
            o.put("ecomuserendid", String.valueOf(end));
        }
        for (String k : new String[]{"pais", "uf", "cidade", "bairro", "cep", "logradouro", "numero", "lat", "lng"}) {
            o.put("cad_" + k, s == null ? "" : s.get(k));
        }
        o.put("cad_complemento", "");
        return Portal.retorno(List.of(o));
    }

    static Object atualizaCadastro(Req q, Connection db) throws Exception {
        Map<String, String> outro = Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?) AND id<>?", q.get("email").trim(), q.get("ecomuserid"));
        if (outro != null) return um("ret_info", "Failure", "rc", "1", "ecomuserid", q.get("ecomuserid"));
        long n = Db.exec(db, "UPDATE shop_ecomusers SET nome=?, ddd=?, fone=?, email=?, birthday=?, document=?, documenttype=? WHERE id=?",
                q.get("nome"), q.get("ddd"), q.get("fone"), q.get("email").trim(), q.get("birthday"), q.get("document"), q.get("documenttype"),
                q.get("ecomuserid"));
        return um("ret_info", n > 0 ? "Success" : "Failure", "rc", "0", "ecomuserid", q.get("ecomuserid"));
    }

    static Object senhaAlterar(Req q, Connection db) throws Exception {
        String s = q.get("ns1");
        if (s.length() < 6 || s.length() > 8) return um("ret_info", "Failure", "rc", "A senha deve ter de 6 a 8 caracteres.");
        long n = Db.exec(db, "UPDATE shop_ecomusers SET senha=? WHERE id=?", s, q.get("ecomuserid"));
        return um("ret_info", n > 0 ? "Success" : "Failure", "rc", n > 0 ? "Senha alterada." : "Cadastro não encontrado.");
    }

    static Object logoff(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE usuarios SET ecomuserid='0' WHERE id=?", q.get("userid"));
        return um("ret_info", n > 0 ? "Success" : "Failure");
    }

    /** A guide user already logged in (advertiser): the buyer the app user has, if any. */
    static Object loginGuia(Req q, Connection db) throws Exception {
        String ecomuserid = ecomuserDe(db, q.get("gsosuserid"));
        if (ecomuserid.equals("0")) return um("ri", "FAILURE", "ecomuserid", "0", "ret_erro", "Informe seu e-mail.");
        return um("ri", "SUCCESS", "ecomuserid", ecomuserid, "ret_erro", "");
    }

    /** A member logged in to the guide gives an e-mail: the buyer with it (made when new) becomes the app user's. */
    static Object loginAssociado(Req q, Connection db) throws Exception {
        String email = q.get("email").trim();
        if (!email.contains("@")) return um("ri", "FAILURE", "ecomuserid", "0", "ret_erro", "E-mail inválido.");
        Map<String, String> u = Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?)", email);
        String id = u != null ? u.get("id")
                : String.valueOf(Db.exec(db, "INSERT INTO shop_ecomusers (nome, email, senha, ddd, fone) VALUES ('',?,'','','')", email));
        Db.exec(db, "UPDATE usuarios SET ecomuserid=? WHERE id=?", id, q.get("gsosuserid"));
        return um("ri", "SUCCESS", "ecomuserid", id, "ret_erro", "");
    }

    // ---------------------------------------------------------------- delivery addresses

    static Map<String, Object> endObj(Map<String, String> e, String ecomuserid) {
        return Json.obj("ret_info", "Success", "ret_erro", "", "cad_pais", e.get("pais"), "cad_uf", e.get("uf"), "cad_cep", e.get("cep"),
                "cad_cidade", e.get("cidade"), "cad_logra", e.get("logra"), "cad_logradouro", e.get("logradouro"), "cad_numero", e.get("numero"),
                "cad_complemento", e.get("complemento"), "cad_sem_complemento", e.get("sem_complemento"), "cad_bairro", e.get("bairro"),
                "cad_referencia", e.get("referencia"), "ecomuserendid", e.get("id"), "ecomuserid", ecomuserid);
    }

    /** The buyer's current delivery address. */
    static Object endConf(Req q, Connection db) throws Exception {
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        Map<String, String> e = enderecoAtual(db, ecomuserid);
        if (e == null) return um("ret_info", "Failure", "ret_erro", ecomuserid.equals("0") ? "NoCad" : "NoEnd");
        return Portal.retorno(List.of(endObj(e, ecomuserid)));
    }

    /** Completes the current address (number, complement, reference). */
    static Object endConfCont(Req q, Connection db) throws Exception {
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        boolean sem = q.get("semcomplemento").equalsIgnoreCase("True");
        if (q.get("numero").trim().isEmpty()) return um("ret_info", "Failure", "ret_erro", "Informe o número.");
        Db.exec(db, "UPDATE shop_enderecos SET numero=?, complemento=?, referencia=?, sem_complemento=? WHERE id=? AND ecomuserid=?",
                q.get("numero").trim(), sem ? "" : q.get("complemento"), q.get("ref"), sem ? "True" : "False", q.get("ecomuserendid"), ecomuserid);
        Map<String, String> e = Db.row(db, "SELECT * FROM shop_enderecos WHERE id=? AND ecomuserid=?", q.get("ecomuserendid"), ecomuserid);
        if (e == null) return um("ret_info", "Failure", "ret_erro", "Endereço não encontrado.");
        return Portal.retorno(List.of(endObj(e, ecomuserid)));
    }

    /** Saves an address (an unknown endid = a new one) and makes it the current one. */
    static Object endConfFinal(Req q, Connection db) throws Exception {
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        if (ecomuserid.equals("0")) return um("ret_info", "Failure", "novo", "0", "ecomuserendid", "0");
        boolean sem = q.get("semcomp").equalsIgnoreCase("True");
        Object[] v = {q.get("pais"), q.get("uf"), q.get("cidade"), q.get("bairro"), q.get("cep"), q.get("logradouro"), q.get("numero"),
                sem ? "" : q.get("comp"), sem ? "True" : "False", q.get("ref"), num(q.get("lat")), num(q.get("lng"))};
        Map<String, String> e = Db.row(db, "SELECT id FROM shop_enderecos WHERE id=? AND ecomuserid=? AND ativo='1'", q.get("endid"), ecomuserid);
        long id;
        if (e == null) {
            Object[] a = new Object[v.length + 1];
            a[0] = ecomuserid;
            System.arraycopy(v, 0, a, 1, v.length);
            id = Db.exec(db, "INSERT INTO shop_enderecos (ecomuserid, pais, uf, cidade, bairro, cep, logra, logradouro, numero, complemento, "
                    + "sem_complemento, referencia, lat, lng) VALUES (?,?,?,?,?,?,'',?,?,?,?,?,?,?)", a);
        } else {
            id = Long.parseLong(e.get("id"));
            Object[] a = new Object[v.length + 1];
            System.arraycopy(v, 0, a, 0, v.length);
            a[v.length] = id;
            Db.exec(db, "UPDATE shop_enderecos SET pais=?, uf=?, cidade=?, bairro=?, cep=?, logradouro=?, numero=?, complemento=?, "
                    + "sem_complemento=?, referencia=?, lat=?, lng=? WHERE id=?", a);
        }
        Db.exec(db, "UPDATE shop_ecomusers SET endid=? WHERE id=?", id, ecomuserid);
        return um("ret_info", "Success", "novo", e == null ? "1" : "0", "ecomuserendid", String.valueOf(id));
    }

    static Object enderecos(Req q, Connection db) throws Exception {
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        Map<String, String> u = Db.row(db, "SELECT endid FROM shop_ecomusers WHERE id=?", ecomuserid);
        List<Map<String, String>> es = Db.rows(db, "SELECT * FROM shop_enderecos WHERE ecomuserid=? AND ativo='1' ORDER BY id", ecomuserid);
        if (es.isEmpty()) return um("maxregativ", "0", "ret_info", "FAILURE", "ret_sit", u == null ? "NoCad" : "NoEnd");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> e : es) {
            Map<String, Object> o = endObj(e, ecomuserid);
            o.put("maxregativ", String.valueOf(es.size()));
            o.put("ret_info", "SUCCESS");
            o.put("ret_sit", "");
            o.put("idatual", u.get("endid"));
            out.add(o);
        }
        return Portal.retorno(out);
    }

    /** Deletes an address, unless it is someone's current one. */
    static Object enderecoDeletar(Req q, Connection db) throws Exception {
        long n = Db.exec(db, "UPDATE shop_enderecos SET ativo='0' WHERE id=? AND id NOT IN (SELECT endid FROM shop_ecomusers)", q.get("endid"));
        return um("ret_info", n > 0 ? "SUCCESS" : "FAILURE");
    }

    /** Whether a store delivers to the buyer's current address (within its radius), with its terms. */
    static Object entrega(Req q, Connection db) throws Exception {
        Map<String, String> l = loja(db, q.get("lojaid"));
        if (l == null) return um("ret_info", "FAILURE");
        Map<String, String> e = enderecoAtual(db, ecomuserDe(db, q.get("userid")));
        boolean tele = l.get("telentrega").equals("OK");
        Map<String, String> c = Db.row(db, "SELECT lat, lng FROM cadastros WHERE endereco=?", l.get("endereco").split(" - ")[0]);
        if (tele && e != null && c != null) {
            double dlat = (num(e.get("lat")) - num(c.get("lat"))) * 111, dlng = (num(e.get("lng")) - num(c.get("lng"))) * 96;
            tele = Math.sqrt(dlat * dlat + dlng * dlng) <= num(l.get("margem_telentrega"));
        }
        Map<String, Object> o = Json.obj("ret_info", "SUCCESS", "tx_res", tele || l.get("correios").equals("OK") ? "OK" : "NOK",
                "tx_res_correios", l.get("correios"), "tx_res_transportadora", "NOK", "tx_res_telentrega", tele ? "OK" : "NOK");
        if (tele) {
            o.put("tx_telentrega", l.get("tx_telentrega"));
            o.put("prazo_telentrega", l.get("prazo_telentrega"));
            o.put("margem_telentrega", l.get("margem_telentrega"));
        }
        String[][] mais = {{"demo", l.get("demo")}, {"lojanome", l.get("nome")}, {"fn", l.get("fone")}, {"ed", l.get("endereco")},
                {"mg", l.get("msg")}, {"estoque", "True"}, {"classe", l.get("classe")}, {"sit", l.get("sit")}, {"sitobs", l.get("sitobs")},
                {"cat", "0"}, {"valorminimo", l.get("valorminimo")}, {"msg_erro", ""}, {"vitrine", "False"}, {"avisogeral", ""}};
        for (String[] kv : mais) o.put(kv[0], kv[1]);
        return Portal.retorno(List.of(o));
    }

    /** The older cart's check: the store open, the buyer, whether he has a delivery address, the ways it delivers there. */
    @SuppressWarnings("unchecked")
    static Object pedidoCheck(Req q, Connection db) throws Exception {
        Map<String, String> l = loja(db, q.get("lojaid"));
        if (l == null) return um("ret_info", "Failure", "msg_erro", "Loja não encontrada.", "sitobs", "", "sit", "");
        Map<String, Object> o = ((List<Map<String, Object>>) ((Map<String, Object>) entrega(q, db)).get("retorno")).get(0);
        String ecomuserid = ecomuserDe(db, q.get("userid"));
        String end = enderecoTexto(enderecoAtual(db, ecomuserid));
        o.put("ret_info", "Success");
        o.put("ecomuserid", ecomuserid);
        o.put("ecomuserconfere", end.isEmpty() ? "0" : "1");
        o.put("entregarem", end);
        if (!l.get("sit").equals("OPEN")) o.put("msg_erro", "A loja está fechada no momento.");
        return Portal.retorno(List.of(o));
    }

    // ---------------------------------------------------------------- messages with sellers

    static Object conversas(Req q, Connection db) throws Exception {
        int of = (int) num(q.get("offset"));
        int n = Math.max(1, (int) num(q.get("promolines")));
        List<Map<String, String>> cs = Db.rows(db, "SELECT c.*, p.nome AS produto, l.nome AS loja, "
                + "(SELECT texto FROM shop_mensagens m WHERE m.conversaid=c.id ORDER BY m.id DESC LIMIT 1) AS txt, "
                + "(SELECT em FROM shop_mensagens m WHERE m.conversaid=c.id ORDER BY m.id DESC LIMIT 1) AS em "
                + "FROM shop_conversas c JOIN shop_produtos p ON p.id=c.produtoid JOIN lojas l ON l.id=c.lojaid "
                + "WHERE c.ecomuserid=? ORDER BY em DESC LIMIT ? OFFSET ?", ecomuserDe(db, q.get("gsosuserid")), n, of);
        if (cs.isEmpty()) return um("ri", of == 0 ? "Vazio" : "Failure");   // Vazio: no threads at all; past the last page, nothing more
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : cs) {
            String[] dh = dataHora(c.get("em"));
            out.add(Json.obj("ri", "Success", "offset", String.valueOf(of + cs.size()), "promolines", String.valueOf(n), "id", c.get("id"),
                    "pid", c.get("produtoid"), "ecnome", c.get("loja") + " - " + c.get("produto"), "txt", c.get("txt"), "li", c.get("lida"),
                    "da", dh[0], "h", dh[1], "cl", "Standard"));
        }
        return Portal.retorno(out);
    }

    static Object conversa(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT c.*, p.nome AS produto, l.nome AS loja, s.fone, s.email FROM shop_conversas c "
                + "JOIN shop_produtos p ON p.id=c.produtoid JOIN lojas l ON l.id=c.lojaid JOIN shop_lojas s ON s.lojaid=l.id WHERE c.id=?", q.get("cad"));
        if (c == null) return um("ri", "Failure");
        Db.exec(db, "UPDATE shop_conversas SET lida='1' WHERE id=?", c.get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : Db.rows(db, "SELECT * FROM shop_mensagens WHERE conversaid=? ORDER BY id", c.get("id"))) {
            String[] dh = dataHora(m.get("em"));
            out.add(Json.obj("ri", "Success", "ecomlojaid", c.get("lojaid"), "ecomlojanome", c.get("loja"), "ecomlojafone", c.get("fone"),
                    "ecomlojaemail", c.get("email"), "produtonome", c.get("produto"), "produtoid", c.get("produtoid"),
                    "id", m.get("id"), "li", "1", "en", m.get("en"), "da", dh[0], "h", dh[1], "txt", m.get("texto")));
        }
        return Portal.retorno(out);
    }

    static Object responder(Req q, Connection db) throws Exception {
        Map<String, String> c = Db.row(db, "SELECT * FROM shop_conversas WHERE id=?", q.get("cad"));
        if (c == null || q.get("co").trim().isEmpty()) return um("ri", "Failure");
        Db.exec(db, "INSERT INTO shop_mensagens (conversaid, en, texto, em) VALUES (?,?,?,?)", c.get("id"), "1", q.get("co").trim(), agora());
        return um("ri", "Success");
    }

    /** A buyer's question about a product: a message in its thread (made when new); a guest gives e-mail and name. */
    static Object perguntar(Req q, Connection db) throws Exception {
        String ecomuserid = q.get("ecuid");
        if ((ecomuserid.isEmpty() || ecomuserid.equals("0")) && !q.get("email").trim().isEmpty()) {
            Map<String, String> u = Db.row(db, "SELECT id FROM shop_ecomusers WHERE lower(email)=lower(?)", q.get("email").trim());
            ecomuserid = u != null ? u.get("id") : String.valueOf(Db.exec(db, "INSERT INTO shop_ecomusers (nome, email, senha, ddd, fone) VALUES (?,?,'','','')",
                    q.get("nome"), q.get("email").trim()));
            Db.exec(db, "UPDATE usuarios SET ecomuserid=? WHERE id=?", ecomuserid, q.get("gsosuserid"));
        }
        Map<String, String> p = Db.row(db, "SELECT * FROM shop_produtos WHERE id=?", q.get("pid"));
        if (p == null || ecomuserid.isEmpty() || ecomuserid.equals("0") || q.get("co").trim().isEmpty()) {
            return um("ri", "FAILURE", "mr", "", "ecomuserid", ecomuserid);
        }
        Map<String, String> c = Db.row(db, "SELECT id FROM shop_conversas WHERE ecomuserid=? AND produtoid=?", ecomuserid, p.get("id"));
        long cid = c != null ? Long.parseLong(c.get("id"))
                : Db.exec(db, "INSERT INTO shop_conversas (ecomuserid, lojaid, produtoid, lida) VALUES (?,?,?,'1')", ecomuserid, p.get("lojaid"), p.get("id"));
        Db.exec(db, "INSERT INTO shop_mensagens (conversaid, en, texto, em) VALUES (?,?,?,?)", cid, "1", q.get("co").trim(), agora());
        return um("ri", "SUCCESS", "mr", "WIN", "ecomuserid", ecomuserid);
    }
}
