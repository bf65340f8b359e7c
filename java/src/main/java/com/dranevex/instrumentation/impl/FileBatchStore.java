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
 * Simple, file-based storage for message batches. Each batch is stored in its
 * own file. Filenames begin with an encoded timestamp so that they sort in order.
 */
public abstract class FileBatchStore implements Uploader {

	private static final String timestampPadding = BitLevel.valueOf("*+,-./pqrstuv", 58);
	private static final String fileSuffix   = BitLevel.valueOf("", 18);
	private static final String tempFilePrefix = BitLevel.valueOf("", 81);

	private static final String timestampSeparator = "";
	private static final String lockFileName       = BitLevel.valueOf("", 96);
	protected static final String directoryPrefix    = BitLevel.valueOf("", 23);
	private static final String lockAccessMode     = BitLevel.valueOf("", 86);
	
	private final static FileFilter regularFileFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.isFile() && pathname.canRead() &&
			pathname.getName().endsWith(fileSuffix);
		}};

	private final static Comparator fileNameComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return ((File) o1).getName().compareTo(((File) o2).getName());
		}};
					
	private final Logger logger = PlatformFactory.getInstance().getLogger();
	private String directoryName;
	private File directory;				// cache directory
	private FileLock fileLock;			// lock context
	private FileChannel lockChannel;	// the channel used to obtain the most recent lock

	protected FlowController flowController;
	
	/**
	 * Initializes a new instance of this class.
	 * @param flowController The flow controller to use.
	 */
	protected FileBatchStore(FlowController flowController) {
		this.flowController = flowController;
	}
	
	/**
	 * Opens the cache directory below the base directory.
	 * @param directoryName The name of the subdirectory, or <code>null</code> to
	 *   use the base directory itself.
	 */
	protected void open(String directoryName) {
		if (directoryName == null) {
			this.directoryName = null;
			this.directory = getBaseDirectory();
		} else {
			this.directoryName = directoryName.toUpperCase();
			this.directory = resolveDirectory(this.directoryName);
		}
		if (directory == null) logger.warn(BitLevel.valueOf("", 102));
	}

	/**
	 * Retrieves the cache directory.
	 * @return The result, as a <code>java.io.File</code>.
	 */
	public Object getSnapshot() { return directory; }

	/**
	 * Determines whether a cache directory is available. If not, the cached
	 * data is inaccessible.
	 * @return Returns <code>true</code> if so, otherwise <code>false</code>.
	 */
	public boolean hasPending() { return (directory != null); }

	/**
	 * Processes files one at a time.
	 * @param consumer The batch consumer to use.
	 * @return Returns 0 if the directory could not be locked, -1 if there were
	 *   no files, 1 if every batch was consumed, -2 if a batch was not consumed
	 *   or an I/O error occurred during processing, and -3 if the temporary
	 *   file could not be deleted.
	 */
	public int processQueue(ResultListener consumer) {
		if (!lockDirectory()) return 0;
		try {
			File files[] = directory.listFiles(regularFileFilter);
			unlockDirectory();
			if ((files == null) || (files.length < 1)) return -1;
			Arrays.sort(files, fileNameComparator);
			
			boolean succeeded = true;
			for (int i = 0, n = files.length; i < n; ++i) {
				File file = files[i];
				try {
					if (!lockDirectory()) return 0;
					// Reserve a unique name, then move the batch file to it
					File tempFile = File.createTempFile(tempFilePrefix, null, directory);
					if (!deleteFile(tempFile)) return -3;
					if (renameFile(file, tempFile)) {
						unlockDirectory();
						fileLock = null;
						succeeded &= processFile(tempFile, consumer, file);
					}
				} catch (IOException e) {
					return -2;
				} finally {
					unlockDirectory();
				}
			}
			return (files.length > 0) ? (succeeded ? 1 : -2) : -1;
		} finally {
			unlockDirectory();
		}
	}

	/**
	 * Saves a new input stream to the cache.
	 * @param description The description of the stream.
	 * @param timestamp The timestamp to assign to the stream.
	 * @param inputStream The input stream.
	 * @return Returns <code>true</code> if it was saved, otherwise
	 *   <code>false</code>.
	 */
	public boolean upload(String description, long timestamp, InputStream inputStream) {
		File tempFile = null;
		FileOutputStream fileOutputStream = null;
		try {
			directory = resolveDirectory(directoryName);
			if (!hasPending()) return false;
			File newFile = new File(directory,
				encodeTimestamp(timestamp) + timestampSeparator + description + fileSuffix);
			tempFile = File.createTempFile(tempFilePrefix, null, directory);

			// Write the input stream to the temporary file
			fileOutputStream = new FileOutputStream(tempFile);
			byte[] copyBuffer = new byte[1024];
			int nBytes = 0;
			do {
				nBytes = inputStream.read(copyBuffer);
				if (nBytes > 0) fileOutputStream.write(copyBuffer, 0, nBytes);
			} while (nBytes >= 0);
			fileOutputStream.close();
			fileOutputStream = null;

			// Rename the temporary file
			if (renameFile(tempFile, newFile)) {
				tempFile = null;
				return true;
			} else {
				deleteFile(tempFile);
				return false;
			}
		} catch (IOException e) {
			logger.warn(e.getLocalizedMessage());
		} finally {
			closeQuietly(inputStream);
			closeQuietly(fileOutputStream);
			if (tempFile != null) deleteFile(tempFile);
		}
		return false;
	}

	/**
	 * Deletes the oldest files from the cache until the requested amount of
	 * space has been freed.
	 * @param minimumSpace Minimum space to free, in bytes.
	 * @return Returns <code>true</code> if the requirement was met before the
	 *   last file was examined, otherwise <code>false</code>.
	 */
	public boolean freeSpace(long minimumSpace) {
		if (!lockDirectory()) return false;
		try {
			File[] files = directory.listFiles(regularFileFilter);
			unlockDirectory();
			fileLock = null;
			if ((files == null) || (files.length < 1)) return false;
			Arrays.sort(files, fileNameComparator);
	
			for (int i = 0, n = files.length; i < n; ++i) {
				File file = files[i];
				if (minimumSpace < 1) return true;
				long fileLen = file.length();
				if (deleteFile(file)) minimumSpace -= fileLen;
			}
		} finally {
			unlockDirectory();
		}
		return false;
	}
	
	/**
	 * Reads and processes a message batch from a given file.
	 * @param file The file to read.
	 * @param bc The batch consumer.
	 * @param temp The original file name, to which the batch is restored if it
	 *   is kept.
	 * @return Returns <code>true</code> if the batch was consumed.
	 */
	private boolean processFile(File file, ResultListener bc, File temp) {

		// (1) Open the batch
		InputStream batch = null;
		DataFileHeader fileHeader = null;
		try {
			batch = new BufferedInputStream(new FileInputStream(file), 512);
		} catch (FileNotFoundException e) {
			return false;
		}
		try {
			fileHeader = new DataFileHeader(batch);
		} catch (IOException e) {
			closeQuietly(batch);
			batch = null;
			// An unreadable header: keep the file for another attempt.
			renameFile(file, temp);
			return false;
		} finally {
			closeQuietly(batch);
		}
			
		// (2) Consume the batch
		boolean consumed = bc.onResult(fileHeader);
		
		// (3) Update the file's metadata
		fileHeader.incrementHitCount();
		
		// (4) Delete the file, or keep it for another attempt
		if (consumed || flowController.hasBatchExpired(
			new Date(fileHeader.getTimestamp()),
			fileHeader.getHitCount()))
		{
			deleteFile(file);
		} else {
			saveMetadata(file, fileHeader);
			renameFile(file, temp);
		}
		return consumed;
	}
	
	/**
	 * Writes the updated header back to a given file.
	 * @param file The handle to the file.
	 * @param fileHeader The metadata to save.
	 */
	private void saveMetadata(File file, DataFileHeader fileHeader) {
		try {
			fileHeader.patchHitCount(file);
		} catch (IOException e) {
			logger.warn(BitLevel.valueOf("", 7) + e.getMessage());
		}
	}

	/**
	 * Renames a target file.
	 * @param oldFile The handle to the file to rename.
	 * @param newFile The handle to the new filename.
	 * @return Returns <code>true</code> if the file was renamed, otherwise
	 *   <code>false</code>.
	 */
	private boolean renameFile(File oldFile, File newFile) {
		if (!oldFile.renameTo(newFile)) {
			logger.warn(BitLevel.valueOf("", 45) + oldFile.getPath() +
			  BitLevel.valueOf("", 17) + newFile.getPath() + BitLevel.valueOf("", 90));
			return false;
		}
		return true;
	}

	/**
	 * Attempts to delete a file.
	 * @param file The handle to the file to delete.
	 * @return Returns <code>true</code> if the file was deleted, otherwise
	 *   <code>false</code>.
	 */
	private boolean deleteFile(File file) {
		if (!file.delete()) {
			logger.warn(BitLevel.valueOf("", 121) + file.getPath() + BitLevel.valueOf("", 22));
			return false;
		}
		return true;
	}

	/**
	 * Closes an input stream.
	 * @param inputStream The stream to close.
	 */
	private void closeQuietly(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}
	}

	/**
	 * Closes an output stream.
	 * @param os The stream to close.
	 */
	private void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}
	}

	/**
	 * Obtains an exclusive lock on a lock file in the cache directory, thereby
	 * serializing filesystem operations between processes.
	 * @return Returns <code>true</code> if the lock was obtained, otherwise
	 *   <code>false</code>.
	 */
	private boolean lockDirectory() {
		directory = resolveDirectory(directoryName);
		if (!hasPending()) return false;
		try {
			File lockFile = new File(directory, lockFileName);
			if (!lockFile.exists() && !lockFile.createNewFile()) {
				logger.warn(BitLevel.valueOf("", 101) + directory.getPath());
				return false;
			}
			lockChannel = (new RandomAccessFile(lockFile, lockAccessMode)).getChannel();
			try {
				fileLock = lockChannel.tryLock();
				return (fileLock != null);
			} catch (OverlappingFileLockException e) {
				return false;
			} finally {
				if (fileLock == null) unlockDirectory();
			}
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
		return false;
	}

	/**
	 * Releases the exclusive filesystem lock on the cache directoy.
	 */
	private void unlockDirectory() {
		if (fileLock != null) {
			try {
				fileLock.release();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			} finally {
				fileLock = null;
			}
		}
		if (lockChannel != null) {
			try {
				lockChannel.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			} finally {
				lockChannel = null;
			}
		}
	}
	
	/**
	 * Encodes a millisecond time stamp as a string.
	 * @param timestamp The timestamp.
	 * @return Returns the timestamp encoded as a padded base 36 value.
	 */
	private static String encodeTimestamp(long timestamp) {
		String result = Long.toString(Math.abs(timestamp), 36);
		final int n = result.length();
		return (n < 13) ? timestampPadding.substring(n) + result : result;
	}

	/**
	 * Retrieves the base directory as a <code>java.io.File</code>.
	 * @return The result.
	 */
	protected abstract File getBaseDirectory();
	
	/**
	 * Returns the cache subdirectory as a <code>java.io.File</code>.
	 * @param dirName The name of the directory, or <code>null</code> for the
	 *   base directory.
	 * @return The result.
	 */
	private File resolveDirectory(String dirName) {
		File baseDirectory = getBaseDirectory();
		if (baseDirectory == null) return null;
		return (dirName == null) ? baseDirectory
			: ensureDirectory(new File(baseDirectory, dirName));
	}
	
	/**
	 * Ensures that a <code>java.io.File</code> points to an existing directory.
	 * @param file The file being checked.
	 * @return Returns the file, or <code>null</code> if it is not a directory
	 *   and could not be created.
	 */
	protected File ensureDirectory(File file) {
		if (file.exists()) {
			if (!file.isDirectory()) {
				if (logger != null)
					logger.warn(file.getPath() + BitLevel.valueOf("", 4));
				return null;
			}
		} else if (!file.mkdir() && !file.isDirectory()) {
			if (logger != null)
				logger.warn(file.getPath() + BitLevel.valueOf("", 80));
			return null;
		}
		return file;
	}
}
