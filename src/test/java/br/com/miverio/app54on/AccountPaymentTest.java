/*
 * Pays through the online card form: an offer or an unpaid contract leads to PagtoOnlineForm, a
 * valid card leads to the PedidoIdUser summary, and sending it ends on PedidoConfirmado. Each test
 * then reads the portal's order from shop_pedidos, waits until its payment row is booked, and
 * checks what the payment refers to. card() fills the new-card form that both tests use, and
 * portalRowOr lets the booking waits poll a column that is still null.
 */
package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

import org.junit.Test;

/** A19 and A18: the advertiser offer, and an advertiser's unpaid contract, paid online by card (Moip checks), sent, booked and confirmed. */
public class AccountPaymentTest extends AccountTestBase {

    /** A19: the offer is shown and subscribed; a bad card number is refused; the valid card's payment is stored, booked and shown as approved. */
    @Test
    public void offerPaidOnlineByCard() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        // The offer is opened with its code in the codgra extra.
        OfertaAssinante oferta = open(OfertaAssinante.class, "codgra", "GRA50");
        View assinar = oferta.findViewById(R.id.buttoassinar);
        waitFor(() -> assinar.getVisibility() == View.VISIBLE, "the offer");
        assertTrue(screenText(), screenText().contains("Assine, pague com cartão"));
        assinar.performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the subscription");
        PagtoOnlineForm form = (PagtoOnlineForm) startNext();
        card(form, "4111111111111112");
        click(form, R.id.button);
        // The card number is refused at once on the form, with no screen change.
        assertTrue(dialogText(), dialogText().contains("O número do cartão informado não é válido."));
        press(DialogInterface.BUTTON_NEUTRAL);
        // Only the number is retyped; the holder and other fields typed by card() are kept.
        type(form, R.id.cartaonumero, "4111111111111111");
        click(form, R.id.button);
        PedidoIdUser resumo = (PedidoIdUser) startNext();
        // of the card only the first and last 4 digits are kept, and no CVV
        assertEquals("4111********1111|", appRow("MiveRio", "SELECT cartaonumber || '|' || cartaocvv AS c FROM pedido_usuario").get("c"));
        View enviar = resumo.findViewById(R.id.button);
        waitFor(() -> enviar.getVisibility() == View.VISIBLE, "the summary");
        assertTrue(screenText(), screenText().contains("Anúncio Destaque 12 meses"));
        enviar.performClick();
        runUntil(() -> current() instanceof PedidoConfirmado, "the confirmation");
        PedidoConfirmado confirmado = (PedidoConfirmado) current();
        Map<String, String> p = portalRow("SELECT * FROM shop_pedidos WHERE userid=?", userid);
        // Store 900 and the online-payment form mark the order as paid online.
        assertEquals("900|PAGAMENTO ONLINE", p.get("lojaid") + "|" + p.get("formapagto"));
        // contabilizado_em stays null until the payment is booked; portalRowOr maps null to "",
        // and the id is concatenated into the SQL because portalRowOr takes no arguments.
        waitFor(() -> portalRowOr("SELECT contabilizado_em FROM pagamentos WHERE pedidoid=" + p.get("id")).length() > 0, "the booking");
        Map<String, String> g = portalRow("SELECT * FROM pagamentos WHERE pedidoid=?", p.get("id"));
        // The payment type and offer id tie the booked payment to the subscribed offer.
        assertEquals("PROMOGRA|31", g.get("tipopagto") + "|" + g.get("ofertaid"));
        assertEquals("299.00", portalRow("SELECT valor FROM shop_pedidos WHERE id=?", p.get("id")).get("valor"));
        assertEquals("ROSA LIMA", portalRow("SELECT nome FROM shop_ecomusers WHERE id=?", p.get("ecomuserid")).get("nome"));
        // Only the card's last four digits are stored with the saved card.
        assertEquals("1111", portalRow("SELECT last4 FROM cartoes_online WHERE ecomuserid=?", p.get("ecomuserid")).get("last4"));
        waitFor(() -> String.join("\n", texts(confirmado)).contains("CONTABILIZADO"), "the booking shown");
    }

    /** Types a new card and its holder's data into the payment form. */
    void card(PagtoOnlineForm form, String numero) {
        View novo = form.findViewById(R.id.nometitular);
        // The holder field is shown only when there is no saved card, so the wait fails if one is
        // already saved.
        waitFor(() -> novo.getVisibility() == View.VISIBLE, "the new card's form (no saved card)");
        type(form, R.id.nometitular, "Rosa Lima");
        type(form, R.id.cartaonumero, numero);
        type(form, R.id.datanasc, "01031980");
        type(form, R.id.expirationmonth, "12");
        type(form, R.id.expirationyear, "2030");
        type(form, R.id.cvv, "123");
        click(form, R.id.checkBoxCPF);
        type(form, R.id.documento, "12345678909");
        type(form, R.id.email, "rosa@lojarosa.example");
        type(form, R.id.ddd, "51");
        type(form, R.id.fone, "999887766");
    }

    /**
     * A18: on an SDK 35 device (https server address) the advertiser's unpaid contract is paid from Home_Anunciante's pay
     * button: the contract's price, the card, the summary, sent and booked; the stand-in then has the contract paid.
     */
    @Test
    @org.robolectric.annotation.Config(sdk = 35)
    public void paysUnpaidContractFromDashboard() throws Exception {
        start();
        String userid = appRow("Usuario", "SELECT free1 FROM login").get("free1");
        // The login starts from Home's drawer, as a user would on this SDK 35 device.
        drawer((Home) current(), R.id.nav_login);
        Login login = loaded((Login) startNext());
        type(login, R.id.codigo, "4502");
        type(login, R.id.senha, "massa22");
        click(login, R.id.button2);
        waitFor(() -> dialogText().contains("você fez seu login com sucesso"), "the welcome");
        press(DialogInterface.BUTTON_POSITIVE);
        Home_Anunciante painel = (Home_Anunciante) startNext();
        View pagar = painel.findViewById(R.id.bt_pagto);
        waitFor(() -> pagar.getVisibility() == View.VISIBLE, "the pay button");
        click(painel, R.id.bt_pagto);
        Adm_Contrato_Pagar contrato = (Adm_Contrato_Pagar) startNext();
        View avancar = contrato.findViewById(R.id.bt_avancar);
        waitFor(() -> avancar.getVisibility() == View.VISIBLE, "the contract's price");
        // The price is shown in Brazilian format; the portal stores it below as 2400.00.
        assertTrue(screenText(), screenText().contains("Contrato 26-0452") && screenText().contains("Valor: R$ 2.400,00"));
        avancar.performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "the payment form");
        PagtoOnlineForm form = (PagtoOnlineForm) startNext();
        card(form, "4111111111111111");
        click(form, R.id.button);
        PedidoIdUser resumo = (PedidoIdUser) startNext();
        View enviar = resumo.findViewById(R.id.button);
        waitFor(() -> enviar.getVisibility() == View.VISIBLE, "the summary");
        enviar.performClick();
        runUntil(() -> current() instanceof PedidoConfirmado, "the confirmation");
        Map<String, String> p = portalRow("SELECT * FROM shop_pedidos WHERE userid=?", userid);
        assertEquals("900|PAGAMENTO ONLINE|2400.00", p.get("lojaid") + "|" + p.get("formapagto") + "|" + p.get("valor"));
        waitFor(() -> portalRowOr("SELECT contabilizado_em FROM pagamentos WHERE pedidoid=" + p.get("id")).length() > 0, "the booking");
        // The payment refers to the contract by type CTO and the contract's number.
        assertEquals("CTO|26-0452", portalRow("SELECT tipopagto || '|' || idrefpagto AS t FROM pagamentos WHERE pedidoid=?", p.get("id")).get("t"));
        assertEquals("True", portalRow("SELECT pago FROM adm_contratos WHERE cto='26-0452'").get("pago"));
        // Paying the contract also sets the advertiser's payment flag for 4502.
        assertEquals("True", portalRow("SELECT pagto FROM anunciantes WHERE codigo='4502'").get("pagto"));
    }

    /**
     * Returns the first column of the row, or "" when there is no row, that value is null, or the
     * query throws.
     */
    String portalRowOr(String sql) {
        try {
            Map<String, String> r = portalRow(sql);
            return r == null || r.values().iterator().next() == null ? "" : r.values().iterator().next();
        } catch (Exception e) {
            return "";
        }
    }
}
