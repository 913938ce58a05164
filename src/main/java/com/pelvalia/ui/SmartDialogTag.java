package com.pelvalia.ui;

/**
 * Marker for smart dialogs registered with a {@link DialogHost}.
 */
public interface SmartDialogTag {
}
