/*
 * Keeps FileCache data under the app's private files directory. getBaseDirectory returns null
 * without a context or when that directory is missing.
 */
package com.dranevex.instrumentation.impl;

import android.content.Context;

import com.dranevex.instrumentation.FlowController;

import java.io.File;

final class InternalFileStore extends FileCache {
    private final File filesDir;

    InternalFileStore(String destRoot, Context context, FlowController flowController) {
        super(flowController);
        // Captured once here, so a context set later has no effect.
        this.filesDir = context != null ? context.getFilesDir() : null;
        setCacheName(destRoot);
    }

    @Override
    protected File getBaseDirectory() {
        if (filesDir == null) {
            return null;
        }
        if (!filesDir.isDirectory()) {
            return null;
        }
        return ensureDirectory(new File(filesDir, FileCache.dirName));
    }
}
