/*
 * Lets the user choose which wines are listed. loadFilters reads fifteen boolean flags from Prefs:
 * "all", new, bestseller, four categories, four colours and four price bands. onCreate styles each
 * toggle button from its flag and wires it to flip that flag. setButtonState turns "all" off
 * whenever a specific filter is shown as selected, and the "all" button clears every specific flag
 * through resetFilter. The result button saves the flags with setFilters and returns code 101; the
 * close icon leaves without saving.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_MojeWina_Filter extends DorratecActivity {

    private Context ctx;
    private List<String> options = new ArrayList<>();
    /**
     * Defaults to true, and loadFilters overwrites it from the MW_FILTER_ALL key before any button
     * is styled.
     */
    private boolean filterAll = true;
    private boolean filterNew = false;
    private boolean filterBestseller = false;
    private boolean filterCat1 = false;
    private boolean filterCat2 = false;
    private boolean filterCat3 = false;
    private boolean filterCat4 = false;
    private boolean filterColor1 = false;
    private boolean filterColor2 = false;
    private boolean filterColor3 = false;
    private boolean filterColor4 = false;
    private boolean filterPrice1 = false;
    private boolean filterPrice2 = false;
    private boolean filterPrice3 = false;
    private boolean filterPrice4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moje_wina_filter);
        ctx = this;
        // Must run before the buttons are looked up, so each button's first style reflects the
        // saved choice.
        loadFilters();

        ImageView ivClose = findViewById(R.id.ivClose);
        // Closing calls finish without setFilters or setResult, so the toggles made here are
        // dropped and the caller gets the default cancelled result.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A stored "all" value is overridden whenever any specific flag is set; for example, saved
        // ALL true and COLOR2 true give filterAll false. With no specific flag set, filterAll
        // keeps its stored value.
        if (filterNew || filterBestseller || filterColor1 || filterColor2 || filterColor3 || filterColor4 || filterCat1 || filterCat2 ||
                filterCat3 || filterCat4 ||filterPrice1 || filterPrice2 || filterPrice3 || filterPrice4) filterAll = false;
        Button bntFilter = findViewById(R.id.bntFilterAll);

        // When "all" is active, every specific flag is cleared and its button restyled as off
        // before the "all" button's own state is drawn.
        if (filterAll) resetFilter();
        setButtonState(bntFilter, filterAll);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styling "all" as selected does not touch the other flags, because of the id
                // check in setButtonState, so resetFilter does the clearing.
                filterAll = true;
                resetFilter();
                setButtonState(v, filterAll);

            }
        });

        bntFilter = findViewById(R.id.bntFilterNew);
        setButtonState(bntFilter, filterNew);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each specific button follows this pattern: flip the flag, then restyle. Turning
                // a flag on also turns "all" off through setButtonState, but turning the last one
                // off does not turn "all" back on.
                filterNew = !filterNew;
                setButtonState(v, filterNew);

            }
        });

        bntFilter = findViewById(R.id.bntFilterBestseller);
        setButtonState(bntFilter, filterBestseller);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBestseller = !filterBestseller;
                setButtonState(v, filterBestseller);

            }
        });
        bntFilter = findViewById(R.id.bntFilterBiale);
        setButtonState(bntFilter, filterColor1);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterColor1 = !filterColor1;
                setButtonState(v, filterColor1);

            }
        });
        bntFilter = findViewById(R.id.bntFilterCzerwone);
        setButtonState(bntFilter, filterColor2);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterColor2 = !filterColor2;
                setButtonState(v, filterColor2);

            }
        });
        bntFilter = findViewById(R.id.bntFilterRozowe);
        setButtonState(bntFilter, filterColor3);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterColor3 = !filterColor3;
                setButtonState(v, filterColor3);

            }
        });
        bntFilter = findViewById(R.id.bntFilterNiebieskie);
        setButtonState(bntFilter, filterColor4);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterColor4 = !filterColor4;
                setButtonState(v, filterColor4);

            }
        });

        bntFilter = findViewById(R.id.bntFilterSpokojne);
        setButtonState(bntFilter, filterCat1);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCat1 = !filterCat1;
                setButtonState(v, filterCat1);

            }
        });
        bntFilter = findViewById(R.id.bntFilterMusujace);
        setButtonState(bntFilter, filterCat2);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCat2 = !filterCat2;
                setButtonState(v, filterCat2);

            }
        });
        bntFilter = findViewById(R.id.bntFilterWzmocnione);
        setButtonState(bntFilter, filterCat3);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCat3 = !filterCat3;
                setButtonState(v, filterCat3);

            }
        });
        bntFilter = findViewById(R.id.bntFilterOwocowe);
        setButtonState(bntFilter, filterCat4);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCat4 = !filterCat4;
                setButtonState(v, filterCat4);

            }
        });

        bntFilter = findViewById(R.id.bntFilterCena1);
        setButtonState(bntFilter, filterPrice1);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPrice1 = !filterPrice1;
                setButtonState(v, filterPrice1);

            }
        });
        bntFilter = findViewById(R.id.bntFilterCena2);
        setButtonState(bntFilter, filterPrice2);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPrice2 = !filterPrice2;
                setButtonState(v, filterPrice2);

            }
        });
        bntFilter = findViewById(R.id.bntFilterCena3);
        setButtonState(bntFilter, filterPrice3);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPrice3 = !filterPrice3;
                setButtonState(v, filterPrice3);

            }
        });
        bntFilter = findViewById(R.id.bntFilterCena4);
        setButtonState(bntFilter, filterPrice4);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPrice4 = !filterPrice4;
                setButtonState(v, filterPrice4);

            }
        });


        // The flags are written to Prefs before finishing, and the result Intent is empty, so the
        // caller must read the choice from Prefs after receiving code 101.
        bntFilter = findViewById(R.id.btnShowResult);
        bntFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilters();
                setResult(101, new Intent());
                finish();
            }
        });



    }

    /**
     * Filled by getAllButtons and then walked by resetFilter.
     */
    List<Button> mButtons = new ArrayList<>();
    /**
     * Selected buttons get red_purple text on the white drawable, and unselected ones get white
     * text on the black drawable. For a specific button turned on, it clears filterAll and
     * restyles the "all" button. That inner call passes false and takes the else branch, so the
     * recursion stops after one level.
     */
    private void setButtonState(View v, boolean state){

        Button btn = (Button) v;
        if (state){
            btn.setTextColor(getResources().getColor(R.color.red_purple));
            btn.setBackground(getResources().getDrawable(R.drawable.dorratec_button_white));
            // selecting any specific filter deselects "all"
            if (v.getId()!= R.id.bntFilterAll){
                filterAll = false;
                setButtonState(findViewById(R.id.bntFilterAll), filterAll);
            }
        } else {
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setBackground(getResources().getDrawable(R.drawable.dorratec_button_black));
        }
    }

    /**
     * Walks the view tree depth first, recursing into each ViewGroup and appending every Button it
     * meets to mButtons.
     */
    void getAllButtons(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                getAllButtons((ViewGroup) view);
            } else if (view instanceof Button) {
                mButtons.add((Button) view);
            }
        }
    }

    /**
     * Clears the fourteen specific flags but leaves filterAll for the caller to set. It restyles
     * every collected button except "all" and the result button as off; styling with false never
     * changes filterAll.
     */
    private void resetFilter(){
        filterNew = false;
        filterBestseller = false;
        filterCat1 = false;
        filterCat2 = false;
        filterCat3 = false;
        filterCat4 = false;
        filterColor1 = false;
        filterColor2 = false;
        filterColor3 = false;
        filterColor4 = false;
        filterPrice1 = false;
        filterPrice2 = false;
        filterPrice3 = false;
        filterPrice4 = false;

        // Uses findViewById, so setContentView must already have run, as it has in onCreate.
        ConstraintLayout layoutMWF = findViewById(R.id.layoutMWF);
        getAllButtons(layoutMWF);
        for (Button btn : mButtons){
            if ((btn.getId() != R.id.bntFilterAll) && (btn.getId()!=R.id.btnShowResult)) setButtonState(btn, false);
        }
    }

    /**
     * On first use, the defaults give "all" true and every specific flag false, so the screen
     * opens with only "all" selected.
     */
    private void loadFilters(){
        filterAll = Prefs.getBoolean("MW_FILTER_ALL", true);
        filterNew = Prefs.getBoolean("MW_FILTER_NEW", false);
        filterBestseller = Prefs.getBoolean("MW_FILTER_BESTSELLER", false);
        filterCat1 = Prefs.getBoolean("MW_FILTER_CAT1", false);
        filterCat2 = Prefs.getBoolean("MW_FILTER_CAT2", false);
        filterCat3 = Prefs.getBoolean("MW_FILTER_CAT3", false);
        filterCat4 = Prefs.getBoolean("MW_FILTER_CAT4", false);
        filterColor1 = Prefs.getBoolean("MW_FILTER_COLOR1", false);
        filterColor2 = Prefs.getBoolean("MW_FILTER_COLOR2", false);
        filterColor3 = Prefs.getBoolean("MW_FILTER_COLOR3", false);
        filterColor4 = Prefs.getBoolean("MW_FILTER_COLOR4", false);
        filterPrice1 = Prefs.getBoolean("MW_FILTER_PRICE1", false);
        filterPrice2 = Prefs.getBoolean("MW_FILTER_PRICE2", false);
        filterPrice3 = Prefs.getBoolean("MW_FILTER_PRICE3", false);
        filterPrice4 = Prefs.getBoolean("MW_FILTER_PRICE4", false);
    }

    /**
     * Writes under exactly the keys loadFilters reads, so adding or renaming a filter means
     * changing both methods together.
     */
    private void setFilters(){
        Prefs.putBoolean("MW_FILTER_ALL", filterAll);
        Prefs.putBoolean("MW_FILTER_NEW", filterNew);
        Prefs.putBoolean("MW_FILTER_BESTSELLER", filterBestseller);
        Prefs.putBoolean("MW_FILTER_CAT1", filterCat1);
        Prefs.putBoolean("MW_FILTER_CAT2", filterCat2);
        Prefs.putBoolean("MW_FILTER_CAT3", filterCat3);
        Prefs.putBoolean("MW_FILTER_CAT4", filterCat4);
        Prefs.putBoolean("MW_FILTER_COLOR1", filterColor1);
        Prefs.putBoolean("MW_FILTER_COLOR2", filterColor2);
        Prefs.putBoolean("MW_FILTER_COLOR3", filterColor3);
        Prefs.putBoolean("MW_FILTER_COLOR4", filterColor4);
        Prefs.putBoolean("MW_FILTER_PRICE1", filterPrice1);
        Prefs.putBoolean("MW_FILTER_PRICE2", filterPrice2);
        Prefs.putBoolean("MW_FILTER_PRICE3", filterPrice3);
        Prefs.putBoolean("MW_FILTER_PRICE4", filterPrice4);

    }



}
