package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the notification bell is to be redrawn; state true when a push has just come.
 */
public class EBCleanNotification {

    private boolean state;

    public EBCleanNotification(boolean state) {
        this.state = state;
    }

    public boolean isState() { return state; }
}
