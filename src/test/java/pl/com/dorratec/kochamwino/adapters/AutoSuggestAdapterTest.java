/*
 * Checks the word suggestions that AutoSuggestAdapter builds from wine titles. findWines splits
 * each title into words and ignores case when matching the typed text. It returns every lowercased
 * word that contains the text, labelled with how many times that word occurs. setData then loads
 * such a result into the adapter, where getCount and getItem read it. The results are compared as
 * sets, so the order of suggestions does not matter.
 */
package pl.com.dorratec.kochamwino.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The catalogue's phrase search: suggestions count the words that hold the typed text. */
@RunWith(RobolectricTestRunner.class)
public class AutoSuggestAdapterTest {

    @Test
    public void suggestsMatchingWordsWithTheirCounts() {
        AutoSuggestAdapter adapter = new AutoSuggestAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1);
        List<String> titles = Arrays.asList("Rioja Reserva Tinto", "Rioja Crianza", "Prosecco Rosé");
        // The upper-case "RIOJ" still matches, and the word appears in two of the three titles, so
        // its count is 2.
        assertEquals(new HashSet<>(Arrays.asList("rioja (2)")),
                new HashSet<>(adapter.findWines(titles, "RIOJ")));
        // The text may sit anywhere inside a word, not only at its start, so two different words
        // match "se" once each.
        assertEquals(new HashSet<>(Arrays.asList("reserva (1)", "prosecco (1)")),
                new HashSet<>(adapter.findWines(titles, "se")));
        assertTrue(adapter.findWines(titles, "malbec").isEmpty());

        // A result list from findWines can be handed straight to setData; here it holds one word,
        // so the adapter shows one row.
        adapter.setData(adapter.findWines(titles, "crian"));
        assertEquals(1, adapter.getCount());
        assertEquals("crianza (1)", adapter.getItem(0));
    }
}
