package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the main screen is to open My wines on the purchase history.
 */
public class EBSwitchToHistory {
}
