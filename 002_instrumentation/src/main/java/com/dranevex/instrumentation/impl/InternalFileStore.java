package com.dranevex.instrumentation.impl;

import android.content.Context;

import com.dranevex.instrumentation.FlowController;

import java.io.File;

final class InternalFileStore extends FileCache {
    private final File filesDir;

    InternalFileStore(String destRoot, Context context, FlowController flowController) {
        super(flowController);
        this.filesDir = context != null ? context.getFilesDir() : null;
        initialize(destRoot);
    }

    @Override
    protected File resolveFile() {
        if (filesDir == null) {
            return null;
        }
        File root = filesDir;
        if (!root.isDirectory()) {
            return null;
        }
        return prepareFile(new File(root, FileCache.logTag));
    }
}
