package com.talbemex.resolver;

import android.util.Log;

/**
 * Logs how long the template downloads and unzips take, when the service was initialised with
 * debug on
 */
class Logger {

    private static final String TAG = "TalbemexResolver";
    /**
     * One shared instance, so the debug switch set by ResolverService.init holds for every caller.
     */
    private static final Logger instance = new Logger();

    private boolean mbEnabled = false;
    /**
     * One start time per kind: a second download started before the first ends replaces it, and
     * both ends measure from the later start.
     */
    private long mnTemplateDLStart;
    private long mnTemplateUnzipStart;

    static Logger getInstance() {
        return instance;
    }

    void setEnabled(boolean bEnabled) {
        mbEnabled = bEnabled;
    }

    /**
     * Start times are always taken; only the log line depends on the switch.
     */
    void startTemplateDL() {
        mnTemplateDLStart = System.currentTimeMillis();
    }

    void endTemplateDL() {
        log("Template download", mnTemplateDLStart);
    }

    void startTemplateUnzip() {
        mnTemplateUnzipStart = System.currentTimeMillis();
    }

    void endTemplateUnzip() {
        log("Template unzip", mnTemplateUnzipStart);
    }

    /**
     * A timing measured from a start that never ran counts from 0 and gives a huge figure.
     */
    private void log(String sWhat, long nStart) {
        if (mbEnabled)
            Log.d(TAG, sWhat + " took " + (System.currentTimeMillis() - nStart) + " ms");
    }
}
