package com.pelvalia.player.events;

/**
 * Posted with the content of a QR code the AR view recognized.
 */
public class QRCodeRecognizedEvent {
    private final String content;

    /**
     * The content is stored as given, without any check or parsing.
     */
    public QRCodeRecognizedEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
