package com.dranevex.instrumentation.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runtime information read from the output of an external command and from
 * environment variables.
 */
class CommandInfoBase implements RuntimeInfo {
	// Constants used to run and parse the properties command.
	private final static String propertiesTool;
	private final static String propertiesFlag;
	private final static String propertiesArg;
	private final static String separator;
	private final static String memoryKey;
	private final static String productNameKey;
	private final static String vendorNameKey;
	private final static String componentEnvKey;
	private final static String componentSeparator;
	private final static String versionPrefix;
	private final static String countEnvKey;
	private final static String componentNamePrefix;
	private final static String processorKey;
	private final static Pattern processorPattern;

	private final static String versionKey;
	private final static String buildDateKey;

	private final static String buildDateFormat;

	private final static String licenseKey;

	private final static String unitSuffix;

	private final static String emptyString;

	private final static TimeZone utcZone = TimeZone
			.getTimeZone(Base64Codec.valueOf("", 85));

	private Properties cachedProperties;

	static {
		propertiesTool = Base64Codec.valueOf("", 25);
		propertiesFlag = Base64Codec.valueOf("", 113);
		propertiesArg = Base64Codec.valueOf("", 15);
		separator = Base64Codec.valueOf("", 15);
		memoryKey = Base64Codec.valueOf("", 119);
		productNameKey = Base64Codec.valueOf("", 3);
		vendorNameKey = Base64Codec.valueOf("", 73);
		componentEnvKey = Base64Codec.valueOf("", 38);
		componentSeparator = Base64Codec.valueOf("", 117);
		versionPrefix = Base64Codec.valueOf("", 21);
		countEnvKey = Base64Codec.valueOf("", 53);
		componentNamePrefix = Base64Codec.valueOf("", 37);
		processorKey = Base64Codec.valueOf("", 121);
		versionKey = Base64Codec.valueOf("", 60);
		buildDateKey = Base64Codec.valueOf("", 17);
		licenseKey = Base64Codec.valueOf("", 107);
		unitSuffix = Base64Codec.valueOf("", 52);
		buildDateFormat = Base64Codec.valueOf("", 15);
		processorPattern = Pattern
				.compile(Base64Codec.valueOf("", 102));
		emptyString = "";
	}

	/**
	 * Data is obtained by running an external command and is only loaded
	 * once.
	 */
	protected CommandInfoBase() {
	}

	/**
	 * Load the results of the properties command.
	 */
	private synchronized Properties loadProperties() {
		if (cachedProperties == null) {
			cachedProperties = new Properties();
			ProcessRunner runner = new ProcessRunner(propertiesTool);
			ByteArrayOutputStream infoByteBuffer = new ByteArrayOutputStream();
			runner.setOutputStream(new PrintStream(infoByteBuffer));

			try {
				runner.exec(
						new String[] { propertiesFlag, propertiesArg })
						.waitFor();
				runner.waitFor();
				LineNumberReader lnr = new LineNumberReader(new StringReader(
						infoByteBuffer.toString()));

				// Read the heading row and then the first content row.
				String heading = readNonBlankLine(lnr);
				String line = readNonBlankLine(lnr);

				if (heading != null && line != null) {
					String[] keys = heading.split(separator);
					String[] values = line.split(separator, -1);

					for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
						cachedProperties.setProperty(unquote(keys[keyIndex]),
								unquote(values[keyIndex]));
					}
				}
			} catch (Exception ignored) {
			}
		}
		return cachedProperties;
	}

	/**
	 * Return the integer value of the memory property.
	 */
	public int getCpuCount() {
		return getIntProperty(loadProperties(), memoryKey);
	}

	/**
	 * Always returns 0.
	 */
	public int getMajorVersion() {
		return 0;
	}

	/**
	 * Always returns 0.
	 */
	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Return the product name from the properties command.
	 */
	public String getVmName() {
		return loadProperties().getProperty(productNameKey);
	}

	/**
	 * Return the vendor name from the properties command.
	 */
	public String getVendor() {
		return loadProperties().getProperty(vendorNameKey);
	}

	/**
	 * Return one entry per component described by the environment, or an
	 * empty collection if the component variable is not set.
	 */
	public Collection<CpuInfo> getEntries() {
		Collection<CpuInfo> infoList = new ArrayList<CpuInfo>();
		String devName = SystemEnv.getEnvironmentVariable(componentEnvKey);
		if (devName != null) {
			int cpuIds = getProcessorCount();

			// Split off the build information after the last separator.
			String buildInfo = null;
			int colonIndex = devName.lastIndexOf(componentSeparator);
			if (colonIndex > 0) {
				buildInfo = devName.substring(colonIndex + 2);
				if (buildInfo.startsWith(versionPrefix)) {
					// Strip out the version prefix
					buildInfo = buildInfo.substring(7);
				}
				devName = devName.substring(0, colonIndex);
			}

			// Extract the number of components, defaulting to 1
			String countText = SystemEnv.getEnvironmentVariable(countEnvKey);
			int lpars = 1;
			if (countText != null) {
				try {
					lpars = Integer.parseInt(countText);
				} catch (NumberFormatException ignored) {
				}
			}

			// Generate one CpuInfo object for each component.
			for (int lpar = 0; lpar < lpars; lpar++) {
				CpuInfo info = new CpuInfo(componentNamePrefix
						+ (lpar + 1), buildInfo, devName, 0, cpuIds, 0L);
				infoList.add(info);
			}
		}

		return infoList;
	}

	/**
	 * Extract the number of processors from the value of the processor key in
	 * the properties returned by the properties command.
	 */
	protected int getProcessorCount() {
		int processors = 0;

		String info = loadProperties().getProperty(processorKey);
		if (info != null) {
			Matcher matcher = processorPattern.matcher(info);
			if (matcher.matches()) {
				try {
					processors = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException ignored) {
				}
			}
		}

		return processors;
	}

	/**
	 * Return the version from the properties command.
	 */
	public String getOsName() {
		return loadProperties().getProperty(versionKey);
	}

	/**
	 * Return the build date from the properties command.
	 */
	public Calendar getStartTime() {
		Calendar cal = null;

		String date = loadProperties().getProperty(buildDateKey);
		if (date != null) {
			SimpleDateFormat dateReader = new SimpleDateFormat(buildDateFormat);
			try {
				Date time = dateReader.parse(date);
				cal = Calendar.getInstance(utcZone);
				cal.setTime(time);
			} catch (ParseException ignored) {
			}
		}

		return cal;
	}

	/**
	 * Return the license property from the properties command.
	 */
	String getLicense() {
		return loadProperties().getProperty(licenseKey);
	}

	/**
	 * Remove a leading and a trailing quote, then trim the result.
	 */
	protected static String unquote(String in) {
		if (in.length() > 0 && in.charAt(0) == '"') {
			in = in.substring(1);
		}
		int last = in.length() - 1;
		if (last >= 0 && in.charAt(last) == '"') {
			in = in.substring(0, last);
		}

		return in.trim();
	}

	/**
	 * Parse an integer property, dropping the unit suffix if present.
	 * Returns 0 if the property is missing or not a number.
	 */
	private static int getIntProperty(Properties props, String key) {
		int ram = 0;

		String physInfo = props.getProperty(key);
		if (physInfo != null) {
			if (physInfo.endsWith(unitSuffix)) {
				physInfo = physInfo.substring(0, physInfo.length() - 3);
			}
			physInfo = physInfo.replaceAll(emptyString, "");
			try {
				ram = Integer.parseInt(physInfo);
			} catch (NumberFormatException ignored) {
			}
		}

		return ram;
	}

	/**
	 * Read the next non-blank line, trimmed, or null at the end of input.
	 */
	protected static String readNonBlankLine(LineNumberReader lnr)
			throws IOException {
		String line = null;
		if ((line = lnr.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				line = readNonBlankLine(lnr);
			}
		}
		return line;
	}

}
