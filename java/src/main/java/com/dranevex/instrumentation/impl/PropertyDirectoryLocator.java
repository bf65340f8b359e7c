/*
 * Chooses the base directory for a FileCache. The first choice is a directory from a system
 * property, then one from an environment variable, then the FileCache.dirName subdirectory under
 * the directory another system property names. All of these values are read once, when the class
 * loads.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.File;

final class PropertyDirectoryLocator extends FileCache {

    private static final String homeDir = System.getProperty(Base64Codec.valueOf("",46));
    private static final String overrideDir;
    static {
        String dir = System.getProperty(Base64Codec.valueOf("",122));
        if (dir == null) {
            try {
                // getenv can throw SecurityException, and in that case there is no override
                // directory.
                dir = System.getenv(Base64Codec.valueOf("",45));
            } catch (SecurityException e) {
                // ignore and leave dir null
            }
        }
        overrideDir = dir;
    }

    PropertyDirectoryLocator(String name, FlowController flowController) {
        super(flowController);

        setCacheName(name);
    }

    @Override
    protected File getBaseDirectory() {
        File dir;
        // An empty override is treated as absent.
        if (overrideDir != null && overrideDir.length() > 0) {
            dir = new File(overrideDir);
            return ensureDirectory(dir);
        } else if (homeDir == null || homeDir.length() == 0) {
            return null;
        } else {
            File baseDir = new File(homeDir);
            // The home directory must already exist. Only the cache subdirectory is handed to
            // ensureDirectory.
            if (!baseDir.isDirectory()) {
                return null;
            }
            dir = new File(baseDir, FileCache.dirName);
            return ensureDirectory(dir);
        }
    }
}
