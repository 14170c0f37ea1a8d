package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: posted with EBLoadModuleKZ once the club-life articles are loaded.
 */
public class EBLoadModuleClubLife {
}
