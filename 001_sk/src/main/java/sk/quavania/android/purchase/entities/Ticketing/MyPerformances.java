/*
 * Jackson target that fills future from the JSON "Actual" list and history from the "Passed" list;
 * either one stays null when its key is missing.
 */
package sk.quavania.android.purchase.entities.Ticketing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import sk.quavania.android.purchase.entities.Performance.Performance;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPerformances {

    @JsonProperty("Actual")
    private ArrayList<Performance> future;

    @JsonProperty("Passed")
    private ArrayList<Performance> history;

    public ArrayList<Performance> getFuture() {
        return future;
    }

    public ArrayList<Performance> getHistory() {
        return history;
    }
}
