package br.com.miverio.app54on;

/**
 * Item of the store list (LojasAdapter): product title, product id (pid "0" is the entry that
 * opens the store), image url and price.
 */
public class LojaModel {
    /**
     * All four are kept as the strings received; preco is not parsed, so formatting is left to
     * whoever shows it.
     */
    private String title, pid, img, preco;

    public LojaModel(String title, String pid, String img, String preco) {
        this.title = title;
        this.pid = pid;
        this.img = img;
        this.preco = preco;
    }

    public String getTitle() {
        return title;
    }

    public String getPid() {
        return pid;
    }

    public String getImg() {
        return img;
    }

    public String getPreco() {
        return preco;
    }
}
