/*
 * Holds the app's loaded data in static collections and JSON holders shared by every caller, and
 * offers lookups over them. The wine lookups scan a list and return the index of the first match,
 * or -1. The article helpers read the shared articles list: getArticlesDashboard builds on
 * getLatestArticles and random, while getRandomArticle picks through DorratecUtils.getRandom.
 */
package pl.com.dorratec.kochamwino.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;

public class DataContainer {
    public static List<MojeWinaData> winesData = new ArrayList<MojeWinaData>(100);
    public static Set<String> countrySet = new TreeSet<String>();
    public static List<String> allCountries = new ArrayList<String>();
    public static Set<String> szczepSet = new TreeSet<String>();
    public static List<String> aListChars = new ArrayList<String>();

    public static List<KluboweZycieData> articles = new ArrayList<KluboweZycieData>(10);
    public static List<KluboweZycieData> promotions = new ArrayList<KluboweZycieData>(10);
    public static List<TermsAndUseData> options = new ArrayList<TermsAndUseData>(10);
    public static List<MojeWinaData> searchResultData = new ArrayList<MojeWinaData>(500);

    public static JSONObject userCardData = new JSONObject();
    public static JSONObject promoData = new JSONObject();
    public static JSONArray recommendedData = new JSONArray();
    public static JSONArray winePlaces = new JSONArray();
    public static JSONArray cardsProfitsData = new JSONArray();

    public static HashMap<String, String> userNotes = new HashMap<String, String>(10);

    /**
     * pos starts at -1 and is raised before each test, so the first wine is index 0. Each wine's
     * pim id must be non-null, since equals is called on it.
     */
    public static int findWineByPimId(List<MojeWinaData> toFind, String find) {
        int pos = -1;
        for (MojeWinaData wine : toFind) {
            pos++;
            if (wine.getPimId().equals(find)) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Ignores case and surrounding whitespace: " Merlot " matches "merlot". Both titles and find
     * must be non-null.
     */
    public static int findWineByTitle(List<MojeWinaData> toFind, String find) {
        int pos = -1;
        for (MojeWinaData wine : toFind) {
            pos++;
            if (wine.getTitle().toLowerCase().trim().equals(find.toLowerCase().trim())) {
                return pos;
            }
        }
        return -1;
    }


    public static List<KluboweZycieData> getLatestArticles(int howMany) {
        //sorts by date (getData), newest first, and returns at most howMany articles
        List<KluboweZycieData> dataSorted = new ArrayList<KluboweZycieData>(articles);
        // Sorts a copy, so the order of articles itself is untouched. The sort is stable, so
        // articles with equal dates keep their relative order.
        Collections.sort(dataSorted, new Comparator<KluboweZycieData>() {
            @Override
            public int compare(KluboweZycieData lhs, KluboweZycieData rhs) {
                return rhs.getData().compareTo(lhs.getData());
            }
        });
        // Returns a subList view of the sorted copy. With 3 articles and howMany 5 the end is 3.
        // howMany must not be negative, since subList rejects a negative end.
        dataSorted=dataSorted.subList(0,dataSorted.size()<howMany?dataSorted.size():howMany);

        return dataSorted;
    }

    /**
     * num falls in [0, size), and each step lowers it, so the element at position num in iteration
     * order is returned. For size 4 and a random value of 0.6, num is 2 and the third element is
     * returned. An empty collection reaches the AssertionError.
     */
    public static KluboweZycieData random(Collection<KluboweZycieData> coll) {
        int num = (int) (Math.random() * coll.size());
        for(KluboweZycieData t: coll) if (--num < 0) return t;
        throw new AssertionError();
    }

    public static List<KluboweZycieData> getArticlesDashboard(){
        //articles shown on the start dashboard:
        //the 2 latest articles plus random articles not already included
        List<KluboweZycieData> dashboard = new ArrayList<KluboweZycieData>();

        // With seven or fewer articles, returns up to the 5 newest ones and makes no random
        // picks.
        if(articles.size()<=7){
            return getLatestArticles(5);
        }

        dashboard = getLatestArticles(2);

        KluboweZycieData newArticle = null;

        //keeps adding random articles until at least 3 tries were made, gives up after 200 tries
        int randTries=0;
        // Each new article is added, and the loop stops at the first add on try 3 or later. If the
        // first three picks are all new, the result is 2 + 3 = 5 entries. If picks 1 and 2 are
        // duplicates, only the third adds, giving 3.
        while(true) {
            newArticle = random(articles);
            randTries++;
            if(randTries > 200) {
                Log.d("KWL", "getArticlesDashboard random error");
                return dashboard;
            }
            // contains relies on KluboweZycieData's equals to spot duplicates.
            if(dashboard.contains(newArticle)) {
                continue;
            }
            dashboard.add(newArticle);
            if(randTries >= 3) {
                break;
            }
        }

        return dashboard;
    }

    /**
     * Returns null when articles is null or empty. Otherwise the position comes from
     * DorratecUtils.getRandom with the list size.
     */
    public static KluboweZycieData getRandomArticle(){
        if(DataContainer.articles!=null && DataContainer.articles.size()>0){
            int randPos = DorratecUtils.getRandom(DataContainer.articles.size());
            return DataContainer.articles.get(randPos);
        }
        return null;
    }
}
