/*
 * Covers the inbox and replies, push notifications with token registration, and rating a card
 * purchase. Each test seeds portal tables with portalExec, opens a screen, waits for its
 * asynchronous load, then checks both the screen's text and the rows written back to the portal.
 * cardMenu and rating chain Home's card item to the purchases list and then to the rating screen,
 * so both rating tests start from the same purchase, 7002. portalRowQuiet lets polling conditions
 * read a row that may not exist yet.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;

/** A12-A14: messages and replies, push and token, rating a purchase. */
public class AccountMessagesTest extends AccountTestBase {

    /** A12: the inbox lists the device's messages; pausing is stored; a message is read and replied to (an empty reply is not sent). */
    @Test
    public void readsAndRepliesToMessages() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        portalExec("INSERT INTO mensagens (userid, titulo, texto, lida, data) VALUES (?, 'Boas-vindas', 'Seu anúncio está no ar.', 1, datetime('now','-2 days')), "
                + "(?, 'Renovação', 'Seu plano vence este mês.', 0, datetime('now','-1 hours'))", userid, userid);
        Mensagens inbox = open(Mensagens.class);
        ListView lv = inbox.findViewById(R.id.listfeed);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, "the inbox");
        String shown = String.join("\n", AccountSettingsTest.rows(lv));
        // The newer message must be listed before the older one.
        assertTrue(shown, shown.indexOf("Renovação") < shown.indexOf("Boas-vindas"));

        ((Switch) inbox.findViewById(R.id.switchstatus)).setChecked(true);
        // The pause row may not exist yet, so portalRowQuiet returns "" until it does and the wait
        // keeps polling instead of failing.
        waitFor(() -> portalRowQuiet("SELECT pn FROM mensagens_pausa WHERE userid=?", userid).equals("1"), "the pause");

        // Position 0 is the newest message, the unread Renovação.
        lv.performItemClick(null, 0, 0);
        MensagensEditar msg = (MensagensEditar) startNext();
        waitFor(() -> text(msg, R.id.interacoes).contains("Seu plano vence este mês."), "the message");
        // Opening the message marks it read on the portal.
        assertEquals("1", portalRow("SELECT lida FROM mensagens WHERE titulo='Renovação'").get("lida"));
        click(msg, R.id.btnEnviar);   // nothing typed: nothing sent
        type(msg, R.id.comentario, "Quero renovar por mais um ano");
        click(msg, R.id.btnEnviar);
        waitFor(() -> dialogText().contains("MENSAGEM ENVIADA"), "the reply");
        // A count of exactly 1 shows that the empty click sent nothing.
        assertEquals("1", portalRow("SELECT count(*) AS n FROM mensagens_respostas").get("n"));
        assertEquals("Quero renovar por mais um ano", portalRow("SELECT texto FROM mensagens_respostas").get("texto"));
    }

    /**
     * Returns the first column of the row portalRow gives, or "" when there is no row or the query
     * throws, so a missing row or table reads as empty during a wait.
     */
    String portalRowQuiet(String sql, Object... args) {
        try {
            java.util.Map<String, String> r = portalRow(sql, args);
            return r == null ? "" : r.values().iterator().next();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A13: Firebase hands the manifest's messaging service a new token, which reaches the stand-in for this user; a push
     * becomes a notification whose tap opens the message and marks the push read.
     */
    @Test
    public void pushOpensMessageAndTokenIsSent() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        // An intent with the NEW_TOKEN action and a token extra is handed to the messaging
        // service.
        messaging().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-account-1"));
        // Polls until the portal's usuarios row for this device holds the new token.
        runUntil(() -> portalRowQuiet("SELECT firebasetoken FROM usuarios WHERE id=?", userid).equals("tok-account-1"), "the token");

        portalExec("INSERT INTO mensagens (id, userid, titulo, texto, lida) VALUES (9001, ?, 'Aviso de pagamento', 'Recebemos seu pagamento.', 0)", userid);
        // The notification's cadastro 9001 points at the message inserted above.
        portalExec("INSERT INTO notificacoes (id, userid, tipo, cadastro, titulo, msg) VALUES (501, ?, 'notificacao', '9001', 'Nova mensagem', 'Aviso de pagamento')", userid);
        android.app.Notification n = notification("501", "notificacao", "9001", "Nova mensagem", "Aviso de pagamento");
        assertEquals("Aviso de pagamento", shadowOf(n).getContentText().toString());
        // The app is closed first, so the notification's tap has to open the message screen from a
        // closed app.
        closeApp();
        // The notification's content intent is started as a tap would start it.
        show(shadowOf(n.contentIntent).getSavedIntent());
        runUntil(() -> current() instanceof MensagensEditar, "the message screen");
        MensagensEditar msg = (MensagensEditar) current();
        waitFor(() -> text(msg, R.id.interacoes).contains("Recebemos seu pagamento."), "the message");
        // Opening through the push marks notification 501 read.
        assertEquals("1", portalRow("SELECT lida FROM notificacoes WHERE id=501").get("lida"));
    }

    /** A14: a card purchase (Home's card item, its purchases) is rated (stars are required); the stand-in keeps the rating and stops offering it. */
    @Test
    public void ratesCardPurchase() throws Exception {
        MenuCompras menu = cardMenu();
        Avaliar avaliar = rating(menu);
        // The purchase that offers a rating is order 7002.
        assertEquals("7002", avaliar.getIntent().getStringExtra("pedido_id"));
        click(avaliar, R.id.p1_1);
        click(avaliar, R.id.button);
        // Without stars the refusal appears at once, before any request is sent.
        assertTrue(dialogText(), dialogText().contains("Dê 1 a 5 estrelas"));
        press(DialogInterface.BUTTON_NEUTRAL);
        click(avaliar, R.id.estrela4);
        click(avaliar, R.id.ava09);
        type(avaliar, R.id.comentario, "Atendimento muito bom");
        click(avaliar, R.id.button);
        waitFor(() -> dialogText().contains("COMPRA AVALIADA"), "the thanks");
        java.util.Map<String, String> r = portalRow("SELECT * FROM avaliacoes WHERE pedido='7002' AND mk='2'");
        // The joined columns are stars, score, answer, buyer's card and comment, in that order.
        assertEquals("4|9|1|100200300401|Atendimento muito bom", String.join("|", r.get("estrelas"), r.get("nota"), r.get("resposta"), r.get("comprador"), r.get("comentario")));
        // The sale is flagged as rated, which is why the purchases list stops offering the rating.
        assertEquals("1", portalRow("SELECT avaliada FROM vendas WHERE autorizacao=7002").get("avaliada"));
        click(menu, R.id.buttonvendas);
        ListView again = startNext().findViewById(R.id.listfeed);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 2, "the purchases again");
        // No row of the reloaded list may still offer AVALIAR.
        assertFalse(String.join("", AccountSettingsTest.rows(again)).contains("AVALIAR"));
    }

    /** A14: a comment with an ampersand reaches the stand-in whole. */
    @Test
    public void ratingCommentKeepsAmpersand() throws Exception {
        Avaliar avaliar = rating(cardMenu());
        click(avaliar, R.id.p1_1);
        click(avaliar, R.id.estrela4);
        click(avaliar, R.id.ava09);
        type(avaliar, R.id.comentario, "Bom & barato");
        click(avaliar, R.id.button);
        waitFor(() -> dialogText().contains("COMPRA AVALIADA"), "the thanks");
        assertEquals("Bom & barato", portalRow("SELECT comentario FROM avaliacoes WHERE pedido='7002' AND mk='2'").get("comentario"));
    }

    /** The card menu whose balance can't be read (the stand-in answers 500) stops loading and warns. */
    @Test
    public void cardMenuBalanceUnavailable() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_cartao);
        // entidades is dropped before the card menu starts, so its balance lookup is the request
        // that fails.
        portalExec("DROP TABLE entidades");
        MenuCompras menu = (MenuCompras) startNext();
        waitFor(() -> dialogText().contains("Houve um erro ao buscar informações"), "the warning");
        // After the failure the loading bar must be hidden.
        assertEquals(android.view.View.GONE, menu.findViewById(R.id.loadingBar).getVisibility());
    }

    /** The associate's card menu, from Home's drawer. */
    private MenuCompras cardMenu() throws Exception {
        drawer(associate("100200300401", "4321"), R.id.nav_cartao);
        MenuCompras menu = (MenuCompras) startNext();
        // The purchases button becomes visible only once the card menu has loaded.
        waitFor(() -> menu.findViewById(R.id.buttonvendas).getVisibility() == android.view.View.VISIBLE, "the card's menu");
        return menu;
    }

    /** The rating screen of the purchase that offers it, from the card menu's purchases. */
    private Avaliar rating(MenuCompras menu) throws Exception {
        click(menu, R.id.buttonvendas);
        ConsultaCompras compras = (ConsultaCompras) startNext();
        ListView lv = compras.findViewById(R.id.listfeed);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2, "the purchases");
        // Extra settling time after the rows appear, before one is tapped.
        settle(500);
        tapRow(lv, "AVALIAR COMPRA");
        // Confirming the dialog starts the rating screen.
        press(DialogInterface.BUTTON_POSITIVE);
        return (Avaliar) startNext();
    }
}
