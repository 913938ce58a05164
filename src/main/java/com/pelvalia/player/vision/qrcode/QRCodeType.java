/*
 * Classifies scanned text into a content type, and each type carries the MIME type used when that
 * content is dispatched. fromContent tests its rules in a fixed order and the first match wins, so
 * the file-extension checks take precedence over the URL schemes.
 */
package com.pelvalia.player.vision.qrcode;

import android.net.Uri;

import java.net.URI;

public enum QRCodeType {
    VIDEO("video/mp4"),
    AUDIO("audio/mp3"),
    LINK("text/html"),
    VCARD("text/vcard"),
    GIF("image/gif"),
    SMS("application/vnd.3gpp.sms"),
    TEL("application/vnd.layar.tel"),
    EMAIL("message/rfc822"),
    LAYAR("application/vnd.layar.internal"),
    GEO("application/vnd.layar.geo"),
    L3D("model/vnd.layar.l3d"), // link to a 3D model
    UNKNOWN("application/vnd.layar.external"),
    TEXT("text/plain"),
    MARKET("application/vnd.layar.external");

    /**
     * This is the MIME type attached to the dispatched action. UNKNOWN and MARKET share the same
     * value.
     */
    public final String mimeType;

    private QRCodeType(String mimetype) {
        mimeType = mimetype;
    }

    public static QRCodeType fromContent(String content) {
        QRCodeType type;
        String lowercase = content.toLowerCase();
        if (lowercase.endsWith(".mp4") || lowercase.endsWith(".m4v")) {
            type = VIDEO;
        } else if (lowercase.endsWith(".mp3")) {
            type = AUDIO;
        } else if (lowercase.endsWith(".l3d")) {
            type = L3D;
        } else if (lowercase.endsWith(".gif")) {
            type = GIF;
        } else if (lowercase.startsWith("http://") || lowercase.startsWith("https://")) {
            Uri uri = Uri.parse(content);
            if (uri.getHost().equals("m.player.example") && uri.getPath().startsWith("/open/")) {
                type = LAYAR;
            } else {
                type = LINK;
            }
        } else if (content.startsWith("BEGIN:VCARD")) {
            type = VCARD;
        } else if (lowercase.startsWith("sms:") || lowercase.startsWith("smsto:")) {
            type = SMS;
        } else if (lowercase.startsWith("tel:")) {
            type = TEL;
        } else if (lowercase.startsWith("mailto:")) {
            type = EMAIL;
        } else if (content.startsWith("layar://")) {
            type = LAYAR;
        } else if (lowercase.startsWith("geo:")) {
            type = GEO; // geo:<lat>,<lng>
        } else if (lowercase.startsWith("market://")) {
            type = MARKET;
        } else {
            try {
                // Any text that parses as a URI becomes UNKNOWN. "hello" parses as a relative URI
                // and is UNKNOWN, while "hello world" fails on the space and becomes TEXT.
                URI.create(content);
                type = UNKNOWN;
            } catch (IllegalArgumentException e) {
                type = TEXT;
            }
        }
        return type;
    }
}
