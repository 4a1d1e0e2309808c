package br.com.miverio.app54on;

/**
 * Item of Home_Anunciante_Voucher_Layout: an image the advertiser uploaded, as the server lists it
 * (id, nome, img, novo).
 */
public class Home_Anunciante_Voucher_Uploads_Adapter_Model {
    /**
     * Only img is read back; id, nome and novo are stored but have no getter.
     */
    private String id, nome, img, novo;

    public Home_Anunciante_Voucher_Uploads_Adapter_Model(String id, String nome, String img, String novo) {
        this.id = id;
        this.nome = nome;
        this.img = img;
        this.novo = novo;
    }

    public String getImg() {
        return img;
    }
}
