/*
 * Plain holder of one wine's fields, filled with setters or by Gson from JSON. Gson reads and
 * writes the fields themselves, not the accessors, so fields with no getter (id, buyed) still
 * travel in the JSON, and year, which has no setter, is filled only from JSON. The JSON keys
 * follow the field names, whatever the accessors are called.
 */
package pl.com.dorratec.kochamwino.datatypes;

import java.util.List;

/**
 * One wine as the catalogue, My wines and the dashboard show it. Passed between screens as Gson
 * JSON (extra WINE_DATA) and posted on the EventBus after a like, note or score changes it.
 * Text fields start empty, so a wine built from a partial response can be shown and sorted.
 */
public class MojeWinaData {

    /**
     * No getter reads id; pimId is a separate identifier that has one.
     */
    private String id = "";
    private String pimId = "";
    private String title = "";
    private String capacity = "";
    private String color = "";
    private String country = "";
    private String imageUrl = "";
    private String description = "";
    /** The grape (szczep); the similar-wines lookup reads it as the family. */
    private String category = "";
    private String taste = "";
    private String aroma = "";
    private String note = "";
    /** When the wine was liked, noted or bought, or added to the catalogue: the sort key. */
    private String date = "";
    private String prize = "";
    /**
     * price and priceOryginal start at 0.0; no setter checks or links the two.
     */
    private double price;
    private double priceOryginal;
    /**
     * score is a double while stars is an int; the two are set separately and nothing derives one
     * from the other.
     */
    private double score;
    private int stars;
    /**
     * Starts at 0 and changes only through setScoreAmount or the JSON.
     */
    private int scoreAmount;
    /**
     * aromaty, tanicznosc and kwasowosc start at 0, and their setters store any int without a
     * range check.
     */
    private int aromaty;
    private int tanicznosc;
    private int kwasowosc;
    /**
     * With no setter, year is 0 for a wine built with setters and only gets a value when Gson
     * fills it from JSON.
     */
    private int year;
    private boolean liked;
    /**
     * Only setBuyed writes it and no getter reads it, so it is seen only in the JSON.
     */
    private boolean buyed;
    private boolean commented;
    private boolean scored;
    private boolean newest;
    private boolean bestseller;
    private boolean withdrawn;
    /**
     * spokojne, wzmocnione, musujace and owocowe are independent flags; nothing keeps more than
     * one of them from being true.
     */
    private boolean spokojne;
    private boolean wzmocnione;
    private boolean musujace;
    private boolean owocowe;
    /**
     * Starts false and changes only through setRefreshData or the JSON.
     */
    private boolean refreshData;
    /**
     * Starts null, not empty; Gson leaves a null list out of the JSON, so a wine without comments
     * arrives with a null list.
     */
    private List<MojeWinaComment> comments;

    public void setId(String id) { this.id = id; }

    public String getPimId() { return pimId; }
    public void setPimId(String pimId) { this.pimId = pimId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getCapacity() { return capacity; }
    public void setCapacity(String capacity) { this.capacity = capacity; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getCategory() { return category; }
    /**
     * Reads the same field as getCategory, so setCategory changes what both return.
     */
    public String getFamily() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getTaste() { return taste; }
    public void setTaste(String taste) { this.taste = taste; }

    public String getAroma() { return aroma; }
    public void setAroma(String aroma) { this.aroma = aroma; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public String getDate() { return date; }
    /**
     * Writes the date field despite its name; the JSON key is still "date", taken from the field.
     */
    public void setData(String date) { this.date = date; }

    /**
     * prize is a string kept apart from the numeric price and priceOryginal.
     */
    public String getPrize() { return prize; }
    public void setPrize(String prize) { this.prize = prize; }

    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }

    public double getPriceOryginal() { return priceOryginal; }
    public void setPriceOryginal(double priceOryginal) { this.priceOryginal = priceOryginal; }

    public double getScore() { return score; }
    public void setScore(double score) { this.score = score; }

    public int getStars() { return stars; }
    public void setStars(int stars) { this.stars = stars; }

    public int getScoreAmount() { return scoreAmount; }
    public void setScoreAmount(int scoreAmount) { this.scoreAmount = scoreAmount; }

    public int getAromaty() { return aromaty; }
    public void setAromaty(int aromaty) { this.aromaty = aromaty; }

    public int getTanicznosc() { return tanicznosc; }
    public void setTanicznosc(int tanicznosc) { this.tanicznosc = tanicznosc; }

    public int getKwasowosc() { return kwasowosc; }
    public void setKwasowosc(int kwasowosc) { this.kwasowosc = kwasowosc; }

    public int getYear() { return year; }

    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }

    public void setBuyed(boolean buyed) { this.buyed = buyed; }

    public boolean isCommented() { return commented; }
    public void setCommented(boolean commented) { this.commented = commented; }

    public boolean isScored() { return scored; }
    public void setScored(boolean scored) { this.scored = scored; }

    public boolean isNewest() { return newest; }
    public void setNewest(boolean newest) { this.newest = newest; }

    public boolean isBestseller() { return bestseller; }
    public void setBestseller(boolean bestseller) { this.bestseller = bestseller; }

    public boolean isWithdrawn() { return withdrawn; }
    public void setWithdrawn(boolean withdrawn) { this.withdrawn = withdrawn; }

    public boolean isSpokojne() { return spokojne; }
    public void setSpokojne(boolean spokojne) { this.spokojne = spokojne; }

    public boolean isWzmocnione() { return wzmocnione; }
    public void setWzmocnione(boolean wzmocnione) { this.wzmocnione = wzmocnione; }

    public boolean isMusujace() { return musujace; }
    public void setMusujace(boolean musujace) { this.musujace = musujace; }

    public boolean isOwocowe() { return owocowe; }
    public void setOwocowe(boolean owocowe) { this.owocowe = owocowe; }

    public boolean isRefreshData() { return refreshData; }
    public void setRefreshData(boolean refreshData) { this.refreshData = refreshData; }

    /**
     * Returns the stored list itself, so changes made through it show in this wine.
     */
    public List<MojeWinaComment> getComments() { return comments; }
    public void setComments(List<MojeWinaComment> comments) { this.comments = comments; }
}
