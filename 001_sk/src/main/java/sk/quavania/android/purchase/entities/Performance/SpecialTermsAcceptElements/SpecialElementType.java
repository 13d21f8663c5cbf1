package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

/**
 * Kind of a special terms element, bound by its name from the JSON "Type" string. Every element
 * is shown as a checkbox to tick. Parcels store the ordinal, so the order of constants is fixed.
 */
public enum SpecialElementType {
    Checkbox
}
