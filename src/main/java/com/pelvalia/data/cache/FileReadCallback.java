/*
 * Receives a cached file's open stream and path, or a failure.
 */
package com.pelvalia.data.cache;

import java.io.FileInputStream;

interface FileReadCallback {
    void onFailure(String uri);

    void onFile(String uri, FileInputStream fileInputStream, String path);
}
