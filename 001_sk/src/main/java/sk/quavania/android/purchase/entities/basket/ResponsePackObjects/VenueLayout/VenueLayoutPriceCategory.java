/*
 * Jackson-bound price category that holds its id and the list of seat rows parsed from the
 * server's "Rows" array, while unknown JSON keys are skipped.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutPriceCategory {

    @JsonProperty("Id")
    public int id;
    @JsonProperty("Rows")
    public ArrayList<VenueLayoutRow> rows;

}
