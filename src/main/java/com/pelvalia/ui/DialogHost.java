/*
 * Contract for a context that SmartDialog attaches to when it is constructed and detaches from
 * when it stops.
 */
package com.pelvalia.ui;

public interface DialogHost {
    public void attachDialog(SmartDialogTag dialog);
    public void detachDialog(SmartDialogTag dialog);
}
