package com.pelvalia.core.media;

/**
 * Grouping of multimedia types.
 */
public enum MediaKind {
	ICON(100), GIF(100, "image/gif"), IMAGE(50, "image/vnd.layar.generic",
			"image/png", "image/jpeg"), MODEL(50, "model/vnd.layar.l3d"), HTML(
			3, "text/html"), VIDEO(1, "video/vnd.layar.generic",
			"video/mp4", "video/avi");

	private final int defaultPriority;
	final private String[] mimeTypes;

	private MediaKind(final int defaultPriority, final String... mimeTypes) {
		this.defaultPriority = defaultPriority;
		this.mimeTypes = mimeTypes;
	}

	/**
	 * Returns the first kind, in declaration order, whose MIME types contain the given type, or
	 * null when none matches. ICON lists no types, so it is never returned here.
	 */
	public static MediaKind fromMimeType(final String mimeType) {
		for (final MediaKind mediaType : MediaKind.values()) {
			if (mediaType.matchesMimeType(mimeType)) {
				return mediaType;
			}
		}
		return null;
	}

	/**
	 * @return true if and only if the given mimeType matches ANY one of the
	 *         MIME-types assigned to this {@link MediaKind}.
	 */
	public boolean matchesMimeType(final String mimeType) {
		boolean rc = false;
		for (final String myMimetype : this.mimeTypes) {
			// The given type is the receiver, so a null mimeType throws NullPointerException once
			// a kind has at least one type.
			if (mimeType.equalsIgnoreCase(myMimetype)) {
				rc = true;
				break;
			}
		}
		return rc;
	}
}
