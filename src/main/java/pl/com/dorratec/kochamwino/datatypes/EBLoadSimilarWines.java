package pl.com.dorratec.kochamwino.datatypes;

/**
 * EventBus event: the catalogue is to show the wines similar to this one.
 */
public class EBLoadSimilarWines {

    private MojeWinaData wine;

    public EBLoadSimilarWines(MojeWinaData wine) {
        this.wine = wine;
    }

    public MojeWinaData getWine() { return wine; }
}
