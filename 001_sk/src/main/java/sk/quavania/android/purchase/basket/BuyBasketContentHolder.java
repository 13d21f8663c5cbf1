/*
 * Collects the buyer's email, card pay option id, pickup type id and special-terms entries, then
 * fills them into a JSON template to produce a purchase request body.
 */
package sk.quavania.android.purchase.basket;

public class BuyBasketContentHolder {
	/**
	 * Placeholders in braces are replaced literally. CardPayOptionId and PickupTypeId sit
	 * unquoted, so their values must be valid JSON literals such as numbers, and the special-terms
	 * value sits inside an object, so it must be comma-separated "key": value members.
	 */
	private static final String CONTENT_BASKET_BUY = "{\"Email\": \"{Email}\", " +
			"\"ID_CardpayOption\": {CardPayOptionId}, " +
			"\"PickupType\": { " +
			"\"ID\": {PickupTypeId}, " +
			"\"PickupTypeViewForm\": \"HomeTicket\", " +
			"\"Type\":\"PickupTypeHomeTicketDTO\"" +
			"}, " +
			"\"SpecialTermsAcceptElements\": { {SpecialTermsAcceptElementsValues} } " +
			"}";

	String email;
	String cardPayOptionId;
	String pickupTypeId;
	String specialTermsAcceptElementsValues;


	public void setEmail(String email) {
		this.email = email;
	}

	public void setCardPayOptionId(String cardPayOptionId) {
		this.cardPayOptionId = cardPayOptionId;
	}

	public void setPickupTypeId(String pickupTypeId) {
		this.pickupTypeId = pickupTypeId;
	}

	public void setSpecialTermsAcceptElementsValues(String specialTermsAcceptElementsValues) {
		this.specialTermsAcceptElementsValues = specialTermsAcceptElementsValues;
	}


	/**
	 * Every field must be set first: String.replace rejects a null replacement, and a null email
	 * fails during escaping.
	 */
	public String getContent(){
		// email is user input placed inside a JSON string, escape it
		String escapedEmail = email.replace("\\", "\\\\").replace("\"", "\\\"");
		return CONTENT_BASKET_BUY
				.replace("{Email}", escapedEmail)
				.replace("{CardPayOptionId}", cardPayOptionId)
				.replace("{PickupTypeId}", pickupTypeId)
				.replace("{SpecialTermsAcceptElementsValues}", specialTermsAcceptElementsValues);
	}

	public String getEmail() {
		return email;
	}
}
