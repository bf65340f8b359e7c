package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * A disk-based cache of payload messages.
 */
public abstract class FileCache implements Uploader {
  /**
   * The padding to prepend to the UNIX timestamp so that all names have the same length and thus sort correctly.
   */
  private static final String padding = StringDecoder.toString("", 77);

  /**
   * The suffix appended to all upload files.
   */
  private static final String fileSuffix = StringDecoder.toString("", 14);

  /**
   * The prefix used in generating temporary file names.
   */
  private static final String tempPrefix = StringDecoder.toString("", 11);

  /**
   * The string written to upload files between the timestamp and destination in their filenames.
   */
  private static final String separator = "";

  /**
   * The name of the lock file to create in the cache's directory.
   */
  private static final String lockFileName = StringDecoder.toString("", 87);

  /**
   * A directory name constant for subclasses.
   */
  protected static final String dirName = StringDecoder.toString("", 53);

  /**
   * The mode to use when opening lock files.
   */
  private static final String accessMode = StringDecoder.toString("", 84);

  /**
   * A file-name filter used to select cache files.
   */
  private static final FileFilter fileFilter = new FileFilter() {
    public boolean accept(final File pathName) {
      return pathName.isFile()
          && pathName.canRead()
          && pathName.getName().endsWith(fileSuffix);
    }
  };

  /**
   * A comparator used to sort the list of cache files into order by name.
   */
  private static final Comparator nameComparator = new Comparator() {
    public int compare(final Object o1, final Object o2) {
      return ((File)o1).getName().compareTo(((File)o2).getName());
    }
  };

  /**
   * The error logger.
   */
  private final Logger logger;

  /**
   * The current cache name identifying a set of payload messages in the cache.
   */
  private String cacheName;

  /**
   * The directory in which payload messages are cached, or <code>null</code> if it is unavailable.
   */
  private File directory;

  /**
   * The lock file controlling access to the cache.
   */
  private FileLock lock;

  /**
   * The file channel for the lock file.
   */
  private FileChannel channel;

  /**
   * The flow controller.
   */
  protected FlowController flowController;

  /**
   * Creates and returns a file cache.
   *
   * @param controller The flow controller.
   */
  protected FileCache(FlowController controller) {
    flowController = controller;
    logger = PlatformFactory.getInstance().getLogger();
  }

  /**
   * Sets the cache name.
   *
   * @param value The new cache name.
   */
  protected void setCacheName(final String value) {
    if (value == null) {
      cacheName = null;
      directory = getBaseDirectory();
    }
    else {
      cacheName = value.toUpperCase();
      directory = resolveDir(cacheName);
    }

    if (directory == null) {
      logger.info(StringDecoder.toString("", 118));
    }
  }

  /**
   * Returns the current cache directory.
   *
   * @return The cache directory, or <code>null</code>.
   */
  public Object getSnapshot() {
    return directory;
  }

  /**
   * Indicates whether the cache directory is available.
   *
   * @return True if the cache directory is available.
   */
  public boolean hasPending() {
    return directory != null;
  }

  /**
   * Processes the upload queue.
   *
   * @param listener The object that receives status callbacks as the upload progresses.
   *
   * @return The status code: <code>1</code> The queue was processed and all messages were handled successfully; <code>0</code>
   * The cache could not be locked; <code>-1</code> There are no messages in the queue; <code>-2</code> At least one message was
   * not handled successfully or an I/O error occurred; <code>-3</code> A temporary file could not be prepared.
   */
  public int processQueue(ResultListener listener) {
    if (!acquireLock()) {
      return 0;
    }

    try {
      final File[] files = directory.listFiles(fileFilter);
      releaseLock();
      if (files == null || files.length <= 0) {
        return -1;
      }

      //
      // Sort the files into order by name.
      //
      Arrays.sort(files, nameComparator);

      boolean success = true;
      final int n = files.length;
      for (int i = 0; i < n; ++i) {
        final File file = files[i];
        try {
          //
          // Verify that we can get an exclusive lock on the cache before proceeding.
          //
          if (!acquireLock()) {
            return 0;
          }

          //
          // Create a temporary file name to hold this file while we deal with it.
          //
          final File tempFile = File.createTempFile(tempPrefix, null, directory);
          if (!deleteFile(tempFile)) {
            return -3;
          }

          if (renameFile(file, tempFile)) {
            releaseLock();
            lock = null;
            success &= processFile(tempFile, listener, file);
          }
        }
        catch (final IOException ioe) {
          return -2;
        }
        finally {
          releaseLock();
        }
      }

      return n > 0 ? success ? 1 : -2 : -1;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Inserts a message into the queue for later processing.
   *
   * @param destination The name of the destination.
   * @param timestamp   The timestamp when the message was generated.
   * @param content     The message content.
   *
   * @return <code>true</code> If the message was successfully added to the queue; <code>false</code> if an error occurred.
   */
  public boolean upload(final String destination, final long timestamp, final InputStream content) {
    File tempFile;
    OutputStream output;

    output = null;
    tempFile = null;

    try {
      directory = resolveDir(cacheName);
      if (!hasPending()) {
        return false;
      }
      final File file = new File(directory, encodeTimestamp(timestamp) + separator + destination + fileSuffix);

      //
      // Copy the content into a temporary file, then rename that temporary file once it's closed.
      //
      tempFile = File.createTempFile(tempPrefix, null, directory);
      output = new FileOutputStream(tempFile);

      final byte[] buffer = new byte[1024];
      for (int count = 0; (count = content.read(buffer)) >= 0;) {
        if (count > 0) {
          output.write(buffer, 0, count);
        }
      }

      //
      // Properly flush and close the temporary file before attempting to rename it.
      //
      output.close();
      output = null;
      if (renameFile(tempFile, file)) {
        tempFile = null;
        return true;
      }

      deleteFile(tempFile);
    }
    catch (final IOException ioe) {
      logger.info(ioe.getLocalizedMessage());
    }
    finally {
      release(content);
      release(output);
      if (tempFile != null) {
        deleteFile(tempFile);
      }
    }

    return false;
  }

  /**
   * Purges the oldest messages until the given number of bytes has been removed.
   *
   * @param size The number of bytes to purge.
   *
   * @return True if the requested number of bytes was purged before the last file was reached.
   */
  public boolean freeSpace(final long size) {
    long currentSize = size;
    if (!acquireLock()) {
      return false;
    }

    try {
      final File[] files = directory.listFiles(fileFilter);

      //
      // Release and clear the lock before sorting and manipulating.
      //
      releaseLock();
      lock = null;

      if (files != null && files.length > 0) {
        //
        // Sort the files into order by name. This ensures older files are purged first.
        //
        Arrays.sort(files, nameComparator);

        for (int i = 0, n = files.length; i < n; ++i) {
          if (currentSize < 1) {
            return true;
          }

          final File file = files[i];
          final long fileLength = file.length();

          if (deleteFile(file)) {
            currentSize -= fileLength;
          }
        }
      }

      return false;
    }
    finally {
      releaseLock();
    }
  }

  /**
   * Processes a cached message. This method deletes or recycles the message after calling the callback's {@link
   * ResultListener#onResult} method.
   *
   * @param source      The file containing the content of the message.
   * @param listener    The callback to notify.
   * @param destination The name under which to recycle the file, if appropriate.
   *
   * @return The result reported by the listener; <code>false</code> if the file could not be opened.
   */
  private boolean processFile(final File source, final ResultListener listener, final File destination) {
    InputStream input;

    try {
      input = new BufferedInputStream(new FileInputStream(source), 512);
    }
    catch (final FileNotFoundException fnfe) {
      return false;
    }

    PersistedSession state = null;
    try {
      state = new PersistedSession(input);
    }
    catch (final IOException ioe) {
      release(input);

      //
      // Set input to null so it does not get closed again in the finally block.
      //
      input = null;

      //
      // The session could not be read: keep the file for another attempt.
      //
      renameFile(source, destination);
      return false;
    }
    finally {
      release(input);
    }

    final boolean result = listener.onResult(state);
    state.incrementUpdateCount();
    if (result || flowController.hasBatchExpired(new Date(state.getTimestamp()), state.getUpdateCount())) {
      deleteFile(source);
      return result;
    }

    saveSession(source, state);
    renameFile(source, destination);
    return false;
  }

  /**
   * Saves a payload session to a file for later reprocessing.
   *
   * @param target The temporary file to update with the session.
   * @param state  The session to persist.
   */
  private void saveSession(final File target, final PersistedSession state) {
    try {
      state.save(target);
    }
    catch (final IOException ioe) {
      logger.info(StringDecoder.toString("", 16) + ioe.getMessage());
    }
  }

  /**
   * Renames a file.
   *
   * @param existing    The existing file.
   * @param destination The desired new filename.
   */
  private boolean renameFile(final File existing, final File destination) {
    if (!existing.renameTo(destination)) {
      logger.info(StringDecoder.toString("", 18) + existing.getPath() + StringDecoder.toString("", 17)
          + destination.getPath() + StringDecoder.toString("", 30));
      return false;
    }

    return true;
  }

  /**
   * Deletes a file from the disk.
   *
   * @param file The file to delete.
   */
  private boolean deleteFile(final File file) {
    if (!file.delete()) {
      logger.info(StringDecoder.toString("", 28) + file.getPath() + StringDecoder.toString("", 123));
      return false;
    }

    return true;
  }

  /**
   * Closes an open input stream, logging any exception that occurs.
   *
   * @param stream The stream to close.
   */
  private void release(final InputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      }
      catch (final IOException ioe) {
        logger.info(ioe.getMessage());
      }
    }
  }

  /**
   * Closes an open output stream, logging any exception that occurs.
   *
   * @param stream The stream to close.
   */
  private void release(final OutputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      }
      catch (final IOException ioe) {
        logger.info(ioe.getMessage());
      }
    }
  }

  /**
   * Acquires a lock on the file cache; {@link #releaseLock} releases it.
   *
   * @return <code>true</code> If the caller now has the exclusive lock on the payload cache; <code>false</code> if the caller
   * does not have the exclusive lock.
   */
  private boolean acquireLock() {
    directory = resolveDir(cacheName);
    if (!hasPending()) {
      return false;
    }

    try {
      final File lockFile = new File(directory, lockFileName);
      if (!lockFile.exists() && !lockFile.createNewFile()) {
        logger.info(StringDecoder.toString("", 99) + directory.getPath());
        return false;
      }

      channel = new RandomAccessFile(lockFile, accessMode).getChannel();
      try {
        lock = channel.tryLock();
        return lock != null;
      }
      catch (final OverlappingFileLockException e) {
        return false;
      }
      finally {
        //
        // Close the channel unless it holds the lock.
        //
        if (lock == null) {
          releaseLock();
        }
      }
    }
    catch (final IOException ioe) {
      logger.info(ioe.getMessage());
      return false;
    }
  }

  /**
   * Releases the lock on the file cache.
   */
  private void releaseLock() {
    if (lock != null) {
      try {
        lock.release();
      }
      catch (final IOException ioe) {
        logger.info(ioe.getMessage());
      }
      finally {
        lock = null;
      }
    }

    if (channel != null) {
      try {
        channel.close();
      }
      catch (final IOException ioe) {
        logger.info(ioe.getMessage());
      }
      finally {
        channel = null;
      }
    }
  }

  /**
   * Encodes a UNIX timestamp into a string such that the encoded result will sort in order of increasing timestamp value.
   *
   * @param timestamp The UNIX timestamp in milliseconds.
   *
   * @return The encoded timestamp.
   */
  private static String encodeTimestamp(final long timestamp) {
    final String basic = Long.toString(Math.abs(timestamp), 36);
    final int n = basic.length();

    return n < 13 ? padding.substring(n) + basic : basic;
  }

  /**
   * Returns the base directory in which the cache instance should create its subdirectory and other files. It is legal for
   * this method to return <code>null</code> if no directory is available.
   *
   * @return The base directory, or <code>null</code>.
   */
  protected abstract File getBaseDirectory();

  /**
   * Returns the subdirectory of the base directory for the specified cache name, creating it if necessary.
   *
   * @param name The cache name for which to resolve the directory, or <code>null</code> for the base directory.
   *
   * @return The directory, or <code>null</code> if it is unavailable.
   */
  private File resolveDir(final String name) {
    final File baseDir = getBaseDirectory();

    return baseDir == null ? null : name == null ? baseDir : ensureDirectory(new File(baseDir, name));
  }

  /**
   * Ensures that the given directory exists, creating it if necessary.
   *
   * @param dir The directory.
   *
   * @return The specified directory if it exists or was successfully created; <code>null</code> if the specified directory was
   * not created and does not exist.
   */
  protected File ensureDirectory(final File dir) {
    if (dir.exists()) {
      if (!dir.isDirectory()) {
        if (logger != null) {
          logger.info(dir.getPath() + StringDecoder.toString("", 91));
        }
        return null;
      }
    }
    else if (!dir.mkdir() && !dir.isDirectory()) {
      if (logger != null) {
        logger.info(dir.getPath() + StringDecoder.toString("", 36));
      }
      return null;
    }

    return dir;
  }
}
