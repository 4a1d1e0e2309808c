package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C2: a product's page from Home's post: no options shown for one without them, its details ("leia mais") and a question to its seller from a guest; the page of a product's App Link. */
public class ShopProductTest extends ShopBase {

    @Test
    public void detailsThenAGuestAsksTheSeller() throws Exception {
        produto();
        assertEquals(Collections.emptyList(), opcoes());   // Geleia de uva has no options
        click(R.id.buttonleiamais);
        runUntil(() -> current() instanceof EcomProdutoCheckDetails && shown().contains("Peso: 300 g"), "the details");
        click(R.id.button);
        fechou();

        // the page's contact button opens its actions: ask the seller
        assertFalse(current().findViewById(R.id.add_person_fab).isShown());
        perguntar();

        String antes = portalRow("SELECT COUNT(*) AS n FROM shop_mensagens").get("n");
        click(R.id.btnEnviar);   // nothing typed: nothing sent
        type(R.id.comentario, "Tem sem açúcar?");
        click(R.id.btnEnviar);
        comoVisitante();

        Map<String, String> m = portalRow("SELECT u.nome, m.texto, c.lojaid FROM shop_mensagens m JOIN shop_conversas c ON c.id=m.conversaid "
                + "JOIN shop_ecomusers u ON u.id=c.ecomuserid WHERE u.email='carla@exemplo.com.br' AND c.produtoid=4003");
        assertEquals("Tem sem açúcar?", m.get("texto"));
        assertEquals("Carla Souza", m.get("nome"));
        assertEquals("301", m.get("lojaid"));
        assertEquals(Integer.parseInt(antes) + 1, Integer.parseInt(portalRow("SELECT COUNT(*) AS n FROM shop_mensagens").get("n")));
        assertTrue(portalRow("SELECT ecomuserid FROM usuarios WHERE id=?", userid()).get("ecomuserid").matches("[1-9]\\d*"));
    }

    /** C2: the details closed by their back arrow before their answer, which fails (the product gone): no notice over the closed screen. */
    @Test
    public void detailsClosedBeforeTheirAnswer() throws Exception {
        produto();
        CountDownLatch ocupado = ocupado();   // a busy device: the details' request waits its turn
        click(R.id.buttonleiamais);
        runUntil(() -> current() instanceof EcomProdutoCheckDetails, "the details");
        portalExec("DELETE FROM shop_produtos WHERE id=4003");   // the seller removes the product meanwhile
        click(R.id.buttonvoltarpadrao);
        fechou();
        carrega(ocupado::countDown);
        settle(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(find(d.getWindow().getDecorView(), "características deste ítem"));
    }

    /** C2: a question holding "&" reaches the seller whole. */
    @Test
    public void aQuestionWithAnAmpersandArrivesWhole() throws Exception {
        produto();
        perguntar();
        type(R.id.comentario, "Tem de uva & morango?");
        click(R.id.btnEnviar);
        comoVisitante();
        assertEquals("Tem de uva & morango?", portalRow("SELECT m.texto FROM shop_mensagens m JOIN shop_conversas c ON c.id=m.conversaid "
                + "JOIN shop_ecomusers u ON u.id=c.ecomuserid WHERE u.email='carla@exemplo.com.br' AND c.produtoid=4003").get("texto"));
    }

    @Test
    public void appLinkPageShowsOnlyTheOptionsItHas() throws Exception {
        startApp(Home.class);
        assertEquals(Collections.emptyList(), link(4002, "SI-02"));   // Salame italiano: no options
        assertEquals(Arrays.asList("leg_opcoes", "buttonOpcao1"), link(4001, "QC-01"));   // Queijo colonial: its one set
    }

    /** The app started anew by a product's App Link (EcomProdutoCheck), until its page shows: the options shown. */
    List<String> link(int pid, String codigo) {
        closeApp();
        show(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example/marketplace/index.php?pid=" + pid)));
        runUntil(() -> current() instanceof EcomProdutoCheck && shown().contains("Código:" + codigo), "the linked product's page");
        return opcoes();
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The product page's contact button, then "ask the seller": the question's screen. */
    void perguntar() {
        click(R.id.add_fab);
        runUntil(() -> current().findViewById(R.id.add_person_fab).isShown(), "the ask-the-seller button");
        click(R.id.add_person_fab);
        runUntil(() -> current() instanceof EcomProdutoPerguntar && shown().contains("Geleia de uva"), "the question's screen");
    }

    /** A guest gives an e-mail and a name for the answer; the question is sent. */
    void comoVisitante() {
        ViewGroup campos = (ViewGroup) ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).getParent();
        ((EditText) campos.getChildAt(0)).setText("carla@exemplo.com.br");
        ((EditText) campos.getChildAt(1)).setText("Carla Souza");
        dialogo("Ok");
        runUntil(() -> shown().contains("Mensagem Enviada"), "the question sent");
    }
}
