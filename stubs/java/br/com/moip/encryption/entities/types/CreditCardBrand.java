/*
 * Stand-in for CreditCardBrand of the Moip card-encryption SDK (br.com.moip.encryption), which no
 * package registry serves. Written from the app's callers (PagtoOnlineForm, EcomPagtoOnlineForm,
 * EcomBuyBoxPagtoOnlineForm): they only call toString() and compare its upper-cased text with
 * "CREDITCARDBRAND{DESCRIPTION='VISA'}" and the like, so toString() gives that form.
 */
package br.com.moip.encryption.entities.types;

public enum CreditCardBrand {
    VISA("Visa"),
    MASTERCARD("Mastercard"),
    AMEX("Amex"),
    DINERS("Diners"),
    ELO("Elo"),
    HIPERCARD("Hipercard"),
    HIPER("Hiper"),
    UNKNOWN("Unknown");

    private final String description;

    CreditCardBrand(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "CreditCardBrand{description='" + description + "'}";
    }
}
