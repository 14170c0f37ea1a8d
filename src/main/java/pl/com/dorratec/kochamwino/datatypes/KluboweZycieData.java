/*
 * Plain holder of an article's fields, filled with setters and carried between screens as Gson
 * JSON. Gson reads and writes the fields themselves, not the accessors, so a field with no getter
 * still travels in the JSON and the JSON keys follow the field names.
 */
package pl.com.dorratec.kochamwino.datatypes;

import java.util.List;

/**
 * A club-life article or a promotion shown as one. Passed to the details screen as Gson JSON.
 * Text fields start empty, so an article without images or a category name still shows.
 */
public class KluboweZycieData {

    private int id;
    /**
     * Has only a setter, so its value reaches another screen only inside the Gson JSON.
     */
    private String autor = "";
    private String kategoria = "";
    private String kategoriaName = "";
    private String tytul = "";
    private String tresc = "";
    private String headerTlo = "";
    private String headerButelka = "";
    private String data = "";
    /**
     * Has only a setter, like autor, and reaches other screens only inside the JSON.
     */
    private String opis = "";
    /**
     * punkty and cena start at 0 and stay 0 when not set or absent from the JSON.
     */
    private int punkty;
    private int cena;
    /**
     * Unlike the text fields, galeria starts null, so getGaleria returns null rather than an empty
     * list until setGaleria runs.
     */
    private List<String> galeria;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public void setAutor(String autor) { this.autor = autor; }

    public String getKategoria() { return kategoria; }
    public void setKategoria(String kategoria) { this.kategoria = kategoria; }

    public String getKategoriaName() { return kategoriaName; }
    public void setKategoriaName(String kategoriaName) { this.kategoriaName = kategoriaName; }

    public String getTytul() { return tytul; }
    public void setTytul(String tytul) { this.tytul = tytul; }

    public String getTresc() { return tresc; }
    public void setTresc(String tresc) { this.tresc = tresc; }

    public String getHeaderTlo() { return headerTlo; }
    public void setHeaderTlo(String headerTlo) { this.headerTlo = headerTlo; }

    public String getHeaderButelka() { return headerButelka; }
    public void setHeaderButelka(String headerButelka) { this.headerButelka = headerButelka; }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    public void setOpis(String opis) { this.opis = opis; }

    public int getPunkty() { return punkty; }
    public void setPunkty(int punkty) { this.punkty = punkty; }

    public int getCena() { return cena; }
    public void setCena(int cena) { this.cena = cena; }

    public List<String> getGaleria() { return galeria; }
    public void setGaleria(List<String> galeria) { this.galeria = galeria; }
}
