package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

/** L5, L6, L18: the buyers' reviews and messages, and the seller's help. */
public class ShopAdmClientesTest extends ShopAdmBase {

    /** L5: the shop's reviews, unread first marked; one is read and answered, and the list marks it read. */
    @Test
    public void reviewsAreReadAndAnswered() {
        signedIn();
        EcomAdmAvaliacoes a = tap(R.id.b1, EcomAdmAvaliacoes.class);
        runUntil(() -> a.autonum.contains("851") && a.autonum.contains("852") && listed(a, 2), "the reviews");
        // The index is taken once and reused after back, so the list has to keep its order while
        // the review is open.
        int i = a.autonum.indexOf("851");
        // The seeded review 851 starts with lido "2"; after it is answered and left, the same list
        // object must read "1" at the same index.
        assertEquals("2", a.lido.get(i));
        clickRow(a, i);
        runUntil(() -> current() instanceof EcomAdmAvaliacoesEditar && shows("Queijo ótimo"), "the review");
        Activity e = current();
        type(e, R.id.comentario, "Obrigado! Já reforçamos a entrega.");
        click(e, R.id.button);
        waitFor(() -> dialogShows("MENSAGEM ENVIADA."), "the answer sent");
        assertEquals("Obrigado! Já reforçamos a entrega.", store("SELECT texto FROM shopadm_avaliacoes_msgs WHERE avaliacaoid=851 AND en='0'"));
        back();
        assertEquals("1", a.lido.get(i));
    }

    /** L6: the buyers' threads; a too short answer is refused, an answer is stored and the thread is read. */
    @Test
    public void messagesAreAnswered() {
        signedIn();
        EcomAdmMensagens m = tap(R.id.b2, EcomAdmMensagens.class);
        runUntil(() -> m.autonum.contains("801") && m.autonum.contains("802") && listed(m, 2), "the threads");
        clickRow(m, m.autonum.indexOf("801"));
        runUntil(() -> current() instanceof EcomAdmMensagensEditar && shows("O queijo é de leite cru?"), "the thread");
        Activity e = current();
        // "ok" is the too short answer. It is sent by the keyboard's search action rather than the
        // send button, so the refusal is checked on that path.
        type(e, R.id.comentario, "ok");
        ((EditText) e.findViewById(R.id.comentario)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(dialogShows("Digite algo para responder"));
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        type(e, R.id.comentario, "Temos também o curado, de leite cru.");
        click(e, R.id.btnEnviar);
        // The answer is matched by its start in shop_mensagens for thread 801.
        waitFor(() -> "1".equals(store("SELECT count(*) FROM shop_mensagens WHERE conversaid=801 AND en='0' AND texto LIKE 'Temos também%'")), "the answer stored");
        // Answering also marks the thread read.
        assertEquals("1", store("SELECT lida FROM shop_conversas WHERE id=801"));
    }

    /** L18: seller help: typed words suggest topics; a topic opens with its "see also". */
    @Test
    public void helpSuggestsAndShowsTopics() {
        signedIn();
        Activity s = tap(R.id.d2, EcomAdmSuporte.class);
        type(s, R.id.busca, "status pedido");
        runUntil(() -> shows("Mudar o status do pedido") && listed(s, 1), "the suggestion");
        // Suggestions are filtered by the typed words, so a topic without them must not be listed.
        assertTrue(!shows("Cadastrar produtos"));
        clickRow(s, 0);
        runUntil(() -> current() instanceof EcomAdmSuporteTopico && shows("recebe um e-mail a cada mudança"), "the topic");
        // This is the topic's "see also" entry, shown on the topic's own screen.
        assertTrue(shows("Como aceitar um pedido"));
    }
}
