/*
 * Callback ItemRegistry invokes on commits and on listener registration.
 */
package com.pelvalia.util;

public interface ChangeListener {

    public void onChanged();

}
