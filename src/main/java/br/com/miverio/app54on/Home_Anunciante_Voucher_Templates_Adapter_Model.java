package br.com.miverio.app54on;

/**
 * Item of Home_Anunciante_Voucher_Templates_Adapter: a coupon template (id "000" is the "new"
 * tile; novo other than "0" marks it as new), built like the other voucher models.
 */
public class Home_Anunciante_Voucher_Templates_Adapter_Model {
    /**
     * img has no getter, so only id, nome and novo are read. The blank tile is id "000" with novo
     * "0".
     */
    private String id, nome, img, novo;

    public Home_Anunciante_Voucher_Templates_Adapter_Model(String id, String nome, String img, String novo) {
        this.id = id;
        this.nome = nome;
        this.img = img;
        this.novo = novo;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getNovo() {
        return novo;
    }
}
