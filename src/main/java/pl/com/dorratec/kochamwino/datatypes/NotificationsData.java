package pl.com.dorratec.kochamwino.datatypes;

/**
 * One notification of the list. active marks one newer than the last time the list was seen.
 */
public class NotificationsData {

    private String id = "";
    private String category = "";
    private String date = "";
    private String message = "";
    private boolean active;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
