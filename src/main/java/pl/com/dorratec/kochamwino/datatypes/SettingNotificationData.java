package pl.com.dorratec.kochamwino.datatypes;

/**
 * One notification category of the settings list and whether the member wants it.
 */
public class SettingNotificationData {

    private String name;
    private boolean active;

    public SettingNotificationData(String name, boolean active) {
        this.name = name;
        this.active = active;
    }

    public String getName() { return name; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
