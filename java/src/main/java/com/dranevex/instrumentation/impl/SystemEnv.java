package com.dranevex.instrumentation.impl;

/**
 * Static methods for getting environment information
 */
public final class SystemEnv {

	private final static String osNameKey = Base64Codec.valueOf("",
			35);
	private final static String vmNameKey = Base64Codec.valueOf("",
			45);
	private final static String vmPrefix = Base64Codec.valueOf("", 84);
	private final static String windowsToken = Base64Codec.valueOf("", 8);
	private final static String linuxToken = Base64Codec.valueOf(
			"", 113);

	private static Boolean cachedWindows;
	private static Boolean cachedWindowsJvm;
	private static Boolean cachedLinux;

	/**
	 * Determine if the operating system name contains the Windows token.
	 */
	public static boolean isWindows() {
		if (cachedWindows == null) {
			String osName = System.getProperty(osNameKey);
			cachedWindows = osName != null
					&& osName.toLowerCase().indexOf(windowsToken) != -1 ? Boolean.TRUE
					: Boolean.FALSE;
		}
		return cachedWindows;
	}

	/**
	 * Determine if the operating system is Windows and the VM name starts
	 * with the expected prefix.
	 */
	public static boolean isWindowsJvm() {
		if (cachedWindowsJvm == null) {
			String osName = System.getProperty(osNameKey);
			String vmName = System.getProperty(vmNameKey);
			cachedWindowsJvm = osName != null
					&& osName.toLowerCase().indexOf(windowsToken) != -1
					&& vmName != null && vmName.startsWith(vmPrefix) ? Boolean.TRUE
					: Boolean.FALSE;
		}
		return cachedWindowsJvm;
	}

	/**
	 * Determine if the operating system name starts with the Linux token.
	 */
	public static boolean isLinux() {
		if (cachedLinux == null) {
			String osName = System.getProperty(osNameKey);
			if (osName != null && osName.toLowerCase().startsWith(linuxToken)) {
				cachedLinux = Boolean.TRUE;
			} else {
				cachedLinux = Boolean.FALSE;
			}
		}
		return cachedLinux;
	}

	/**
	 * Get a trimmed, non-blank environment variable.
	 */
	public static String getEnvironmentVariable(String key) {
		String value = null;
		try {
			value = System.getenv(key);
			if (value != null) {
				value = value.trim();
				if (value.length() == 0) {
					value = null;
				}
			}
		} catch (Throwable ignored) {
		}
		return value;
	}

}
