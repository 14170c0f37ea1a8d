package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the main screen is to open the wine catalogue.
 */
public class EBSwitchToWineCatalog {
}
