package br.com.miverio.app54on;

/**
 * Item of the entity and similar-business lists (Entidades passes nome, sigla, descricao, id as
 * title, genre, year, andautonum).
 */
public class MovieModel {
    /**
     * Set only in the constructor and without setters, so an item changes only by building a new
     * one.
     */
    private String title, genre, year, andautonum;

    public MovieModel(String title, String genre, String year, String andautonum) {
        this.title = title;
        this.genre = genre;
        this.year = year;
        this.andautonum = andautonum;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getAndautonum() {
        return andautonum;
    }
}
