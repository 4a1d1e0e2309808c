package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;

/** R10 renewal, R11 paying a contract and its receipt, R12 the publisher's invoices. */
public class AdmVendaTest extends AdmTestBase {

    /** R10: the old contract's values come filled; without a new number nothing is sent; renewed, the listing opens. */
    @Test
    public void renewalClonesTheContract() throws Exception {
        admin();
        open(Adm_Renovar.class, "cto", "26-0453", "dadosclonado", "");
        // Waits for the old contract's authorizer, so the form is filled before it is submitted.
        runUntil(() -> "Ana Lima".equals(((android.widget.TextView) current().findViewById(R.id.autorizante)).getText().toString()), "the old values");
        click(R.id.buttonok);
        see("Informe o número do novo contrato.");
        answer("ok");
        type(R.id.cto, "6200");
        Intent detalhe = goStarts(R.id.buttonok, CadastroDetalhe2.class);
        // The listing that opens is identified by its cadastro_nome extra.
        assertEquals("0900001003", detalhe.getStringExtra("cadastro_nome"));
        // The old contract records the new number in renovado, and the new row carries the cloned
        // client, authorizer and value.
        assertEquals("6200", portalRow("SELECT renovado FROM adm_contratos WHERE cto='26-0453'").get("renovado"));
        Map<String, String> novo = portalRow("SELECT * FROM adm_contratos WHERE cto='6200'");
        assertEquals("00001003|Ana Lima|800.0", novo.get("andautonum") + "|" + novo.get("autorizante") + "|" + novo.get("valor"));
    }

    /** R10: a money field the user clears reads as zero; the screen stays open. */
    @Test
    public void renewalMoneyFieldCleared() throws Exception {
        admin();
        open(Adm_Renovar.class, "cto", "26-0453", "dadosclonado", "");
        runUntil(() -> "Ana Lima".equals(((android.widget.TextView) current().findViewById(R.id.autorizante)).getText().toString()), "the old values");
        type(R.id.desconto, "");
        assertTrue(current() instanceof Adm_Renovar);
        String desconto = ((android.widget.TextView) current().findViewById(R.id.desconto)).getText().toString();
        // Money is shown in Brazilian format, so zero reads 0,00.
        assertTrue(desconto, desconto.contains("0,00"));
    }

    /** R11: when confirming the offer fails, the button pressed again as the alert asks retries it. */
    @Test
    public void contractPaymentRetriedAfterFailure() throws Exception {
        oferta();
        // The contract is renamed so that confirming the offer fails on the server.
        portalExec("UPDATE adm_contratos SET cto='26-0452x' WHERE cto='26-0452'");
        click(R.id.bt_avancar);
        see("Houve um erro ao prosseguir");
        answer("ok");
        // Restored, so the second press can succeed.
        portalExec("UPDATE adm_contratos SET cto='26-0452' WHERE cto='26-0452x'");
        Intent form = goStarts(R.id.bt_avancar, PagtoOnlineForm.class);
        assertEquals(900, form.getIntExtra("lojaid", 0));
    }

    /** R11: the unpaid contract's pay button in its central: the offer, then the online payment form of the publisher's shop. */
    @Test
    public void contractPaidFromItsCentral() throws Exception {
        oferta();
        Intent form = goStarts(R.id.bt_avancar, PagtoOnlineForm.class);
        assertEquals(900, form.getIntExtra("lojaid", 0));
        // The local order is recorded with payment type CTO.
        assertEquals("CTO", appRow("MiveRio", "SELECT tipopagto FROM pedido_usuario").get("tipopagto"));
    }

    /** R11: a paid contract's button in its central shows the receipt and e-mails it. */
    @Test
    public void paidContractShowsItsReceipt() throws Exception {
        central("26-0451");
        click(R.id.bt_pagto);
        until(Adm_Contrato_Comprovante.class);
        see("Valor pago: R$ 1.200,00");
        click(R.id.buttonenviar);
        see("Email enviado para: pao@portal.example");
    }

    /** R12: this month's invoices with their state; one due today opened and paid online. */
    @Test
    public void invoicesListedOpenedAndPaid() throws Exception {
        admin();
        open(Adm_Faturamento.class);
        see("VENCE HOJE");
        assertTrue(shown(), shown().contains("PAGO"));
        // Taps the first invoice row containing "2".
        tap(R.id.listfeed, "2");
        until(Adm_Faturamento_Detalhe.class);
        see("Produto: GUIA");
        Intent form = goStarts(R.id.buttonPagto, PagtoOnlineForm.class);
        assertEquals(900, form.getIntExtra("lojaid", 0));
        assertEquals("120,00", form.getStringExtra("valor"));
    }

    /** The unpaid contract 26-0452's pay button in its central: the offer. */
    void oferta() throws Exception {
        central("26-0452");
        click(R.id.bt_pagto);
        until(Adm_Contrato_Pagar.class);
        see("Valor: R$ 2.400,00");
    }
}
