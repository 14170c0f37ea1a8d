package pl.com.dorratec.kochamwino.datatypes;

/**
 * A member's comment on a wine, kept in MojeWinaData and carried with it as Gson JSON.
 */
public class MojeWinaComment {

    private String id;
    private String imie;
    private String komentarz;
    private int ocena;
    /** Local time, as DorratecUtils.convertFromUTCToLocal gives it. */
    private String data;

    public MojeWinaComment(String id, String imie, String komentarz, int ocena, String data) {
        this.id = id;
        this.imie = imie;
        this.komentarz = komentarz;
        this.ocena = ocena;
        this.data = data;
    }

    public String getImie() { return imie; }

    public String getKomentarz() { return komentarz; }

    public int getOcena() { return ocena; }

    public String getData() { return data; }
}
