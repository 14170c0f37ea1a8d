package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the club-life articles are in DataContainer; the dashboard redraws its news.
 */
public class EBLoadModuleKZ {
}
