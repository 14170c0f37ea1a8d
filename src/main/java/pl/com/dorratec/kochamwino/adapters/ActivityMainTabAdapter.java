/*
 * Supplies the main screen's tab pager with its pages. Positions 0 to 4 each get a new fragment of
 * a different type, which is given the stored context and its own position through setContext. The
 * page count is whatever number the constructor received.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.com.dorratec.kochamwino.fragments.FragmentDashboard;
import pl.com.dorratec.kochamwino.fragments.FragmentKatalogWin;
import pl.com.dorratec.kochamwino.fragments.FragmentKluboweZycie;
import pl.com.dorratec.kochamwino.fragments.FragmentMojaKarta;
import pl.com.dorratec.kochamwino.fragments.FragmentMojeWina;

/**
 * Adapter for tabs menu on main activity
 */
public class ActivityMainTabAdapter extends FragmentPagerAdapter {
    /**
     * Context handed to every fragment this adapter creates, kept for the adapter's whole life.
     */
    private Context myContext;
    /**
     * Reported as the page count, so the pager asks getItem only for positions from 0 to totalTabs
     * minus 1.
     */
    int totalTabs;

    public ActivityMainTabAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
        myContext = context;
        this.totalTabs = totalTabs;
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and passes it the same number as the position it fills.
        // Any position past 4 returns null, so a totalTabs above 5 would make the pager ask for
        // pages this switch cannot build.
        switch (position) {
            case 0:
                FragmentDashboard dashboard = new FragmentDashboard();
                dashboard.setContext(myContext, 0);
                return dashboard;
            case 1:
                FragmentKluboweZycie kluboweZycie = new FragmentKluboweZycie();
                kluboweZycie.setContext(myContext, 1);
                return kluboweZycie;
            case 2:
                FragmentMojeWina mojeWina= new FragmentMojeWina();
                mojeWina.setContext(myContext, 2);
                return mojeWina;
            case 3:
                FragmentMojaKarta mojaKarta= new FragmentMojaKarta();
                mojaKarta.setContext(myContext, 3);
                return mojaKarta;
            case 4:
                FragmentKatalogWin katalogWin = new FragmentKatalogWin();
                katalogWin.setContext(myContext, 4);
                return katalogWin;
            default:
                return null;
        }
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }
}
