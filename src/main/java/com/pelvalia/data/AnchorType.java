package com.pelvalia.data;

/**
 * Enumeration describing the possible Anchor types.
 * 
 * 
 */
public enum AnchorType {
	/**
	 * The label is the JSON member key for that anchor kind.
	 */
	REFERENCE_IMAGE(AnchorReferenceImage.class, "referenceImageKey"),
	GEOLOCATION(AnchorGeolocation.class, "geolocation"), 
	POI(AnchorPoi.class, "poi");

	private Class javaClass;
	private String label;

	/**
	 * Constructor stores the specific class and the JSON member key label.
	 * 
	 * @param javaClass
	 *            Corresponding Java class for this anchor.
	 * @param label
	 *            JSON label for this anchor.
	 */
	AnchorType(Class javaClass, String label) {
		this.javaClass = javaClass;
		this.label = label;
	}
}
