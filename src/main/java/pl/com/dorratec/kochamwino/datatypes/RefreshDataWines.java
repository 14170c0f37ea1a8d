package pl.com.dorratec.kochamwino.datatypes;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus event: wines for one section of the dashboard ("WYBRANE", "MOJEWINA") or one changed
 * wine ("REFRESH"). A single wine is held as a one-element list.
 */
public class RefreshDataWines {

    private String section;
    private List<MojeWinaData> wines;

    public RefreshDataWines(String section, MojeWinaData wine) {
        this(section, new ArrayList<MojeWinaData>(1));
        wines.add(wine);
    }

    public RefreshDataWines(String section, List<MojeWinaData> wines) {
        this.section = section;
        this.wines = wines;
    }

    public String getSection() { return section; }

    public List<MojeWinaData> getWines() { return wines; }
}
