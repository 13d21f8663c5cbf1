/*
 * Lists the sale states a performance can be in, each paired with a short and a long string
 * resource for display. Performance maps the server's CurrentState name onto these constants by
 * exact name, falls back to Unknown, and writes the ordinal into a Parcel. Renaming a constant
 * therefore breaks the JSON mapping, and reordering the constants changes what a parcelled ordinal
 * means.
 */
package sk.quavania.android.purchase.entities.Performance;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import sk.quavania.android.purchase.R;

/**
 * Výčet všech stavů představení
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum PerformanceCurrentState {
    /**
     * Stav nemusí vzhledem k verzi apky být znám, takže řešíme odchylky výčtem Unknown.
     */
    Unknown(R.string.performance_current_state_unknown_short, R.string.performance_current_state_unknown),

    /**
     * Normální probíhající stav umožňující prodej vstupenek.
     */
    Normal(R.string.performance_current_state_normal_short, R.string.performance_current_state_normal),

    /**
     * Vyprodáno.
     */
    SoldOut(R.string.performance_current_state_sold_out_short, R.string.performance_current_state_sold_out),

    /**
     * Prodej zatím nezahájen.
     */
    NoSalesStill(R.string.performance_current_state_no_sales_still_short, R.string.performance_current_state_no_sales_still),

    /**
     * Prodej dočasně nedostupný.
     */
    NoSalesTemporary(R.string.performance_current_state_no_sales_temporary_short, R.string.performance_current_state_no_sales_temporary),

    /**
     * Nelze rezervovat.
     */
    CannotReserve(R.string.performance_current_state_cannot_reserve_short, R.string.performance_current_state_cannot_reserve),

    /**
     * Prodej ukončen.
     */
    EndSales(R.string.performance_current_state_end_sales_short, R.string.performance_current_state_end_sales),

    /**
     * Představení zrušeno.
     */
    Canceled(R.string.performance_current_state_canceled_short, R.string.performance_current_state_canceled),

    /**
     * Definitivně vyprodáno.
     */
    FinallySoldOut(R.string.performance_current_state_finally_sold_out_short, R.string.performance_current_state_finally_sold_out),

    /**
     * Připravujeme.
     */
    WePrepare(R.string.performance_current_state_we_prepare_short, R.string.performance_current_state_we_prepare);

    private int descriptionResId;

    private int descriptionShortResId;

    /**
     * Each constant passes the short resource first, while the fields are declared the other way
     * round; swapping the arguments would swap the two texts.
     */
    PerformanceCurrentState(int descriptionShortResId, int descriptionResId){
        this.descriptionShortResId = descriptionShortResId;
        this.descriptionResId = descriptionResId;
    }

    public int getDescriptionResId(){
        return descriptionResId;
    }

    public int getDescriptionShortResId(){
        return descriptionShortResId;
    }

    public String getDescription(Context context){
        // Resolves the resource through the given Context, so the text follows the app's current
        // locale; the Context must be non-null.
        return context.getResources().getString(getDescriptionResId());
    }

    /**
     * Same lookup as getDescription, but for the short variant.
     */
    public String getDescriptionShort(Context context){
        return context.getResources().getString(getDescriptionShortResId());
    }
}
