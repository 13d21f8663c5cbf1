/*
 * Accepts any JSON object and keeps none of its properties.
 */
package sk.quavania.android.purchase.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyObject {
}
