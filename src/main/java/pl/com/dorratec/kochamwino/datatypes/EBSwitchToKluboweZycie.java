package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the main screen is to open the club-life tab.
 */
public class EBSwitchToKluboweZycie {
}
