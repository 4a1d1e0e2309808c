/*
 * Holds the five text values of one item shown by UpdatesAdapter, with a getter and setter for
 * each; timing and andautonum are strings because the adapter compares them with text codes.
 */
package br.com.miverio.app54on;

public class UpdateModel {
    private String title;
    private String cidade,andautonum,imageurl;
    private String timing;

    /**
     * The parameters come in the order title, cidade, imageurl, andautonum, timing, which differs
     * from the order in which the fields are declared.
     */
    public UpdateModel(String title, String cidade, String imageurl, String andautonum, String timing) {
        this.title = title;
        this.cidade = cidade;
        this.imageurl = imageurl;
        this.andautonum = andautonum;
        this.timing = timing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getImageUrl() {
        return imageurl;
    }

    public void setImageUrl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getAndautonum() {
        return andautonum;
    }

    public void setAndautonum(String andautonum) {
        this.andautonum = andautonum;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }
}
