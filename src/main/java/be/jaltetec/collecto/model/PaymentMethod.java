/*
 * Pairs each payment choice with the string the web service expects for it, read through
 * getWebServiceId.
 */
package be.jaltetec.collecto.model;

public enum PaymentMethod {
	CREDIT_CARD("IN-APP"), CASH("IMMEDIATE");
	
	private String webServiceId;
	
	PaymentMethod(String webServiceId) {
		this.webServiceId = webServiceId;
	}
	
	public String getWebServiceId() { return webServiceId; }
}
