/*
 * Jackson-bound sector with an id, a name taken from "Sec" and its price categories from "Cat",
 * forming the sector → category → row → seat tree of a venue layout.
 */
package sk.quavania.android.purchase.entities.basket.ResponsePackObjects.VenueLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VenueLayoutSector {

    @JsonProperty("Id")
    public int id;

    @JsonProperty("Sec")
    public String name;

    @JsonProperty("Cat")
    public ArrayList<VenueLayoutPriceCategory> priceCategories;
}
