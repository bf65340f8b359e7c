package com.dranevex.instrumentation.impl;

import java.io.ByteArrayOutputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

/**
 * System information read from the CSV output of an external command.
 */
public final class SystemInfo extends CommandInfoBase {
	// This is a singleton class because all instances would return the same
	// values.
	private static SystemInfo instance = null;

	// Command and fixed arguments
	private final static String infoTool;
	private final static String queryFlag;
	private final static String queryMode;
	private final static String queryOption;

	// Section names passed to the command
	private final static String buildSectionKey;
	private final static String productSectionKey;
	private final static String processorSectionKey;
	private final static String coreSectionKey;

	// Query arguments built from the keys below
	private final static String versionQuery;
	private final static String productQuery;
	private final static String coreQuery;

	// Keys for parsing the CSV output of the single-row queries
	private final static String versionSectionKey;
	private final static String versionKey2;
	private final static String productNameKey2;
	private final static String vendorNameKey2;
	private final static String memoryKey2;
	private final static String processorKey2;

	// Keys for parsing the CSV output of the multi-row query
	private final static String coreMemoryKey;
	private final static String coreCountKey;

	// Format for conversion into a Calendar object.
	private final static String dateFormatPattern;

	private final static TimeZone utcZone = TimeZone.getTimeZone(Base64Codec.valueOf("", 16));

	// These values are extracted from runs of the main command.
	private String version;
	private String productName;
	private String vendorName;
	private Calendar buildDate;
	private int processorCount;
	private int memoryMb;
	private int coreCount;
	private int totalMemoryMb;

	// These flags are used to avoid redundant processing if the caller obtains
	// all the values.
	private boolean buildLoaded;
	private boolean productLoaded;
	private boolean processorLoaded;
	private boolean coresLoaded;

	static {
		infoTool = Base64Codec.valueOf("", 107);
		buildSectionKey = Base64Codec.valueOf("", 22);
		versionSectionKey = Base64Codec.valueOf("", 62);
		versionKey2 = Base64Codec.valueOf("", 108);
		versionQuery = new StringBuilder().append(versionSectionKey).append(
				"").append(versionKey2).toString();
		dateFormatPattern = Base64Codec.valueOf("", 83);

		productSectionKey = Base64Codec.valueOf("", 16);
		productNameKey2 = Base64Codec.valueOf("", 111);
		vendorNameKey2 = Base64Codec.valueOf("", 64);
		memoryKey2 = Base64Codec.valueOf("", 113);
		productQuery = new StringBuilder().append(productNameKey2).append(
				"").append(vendorNameKey2).append("")
				.append(memoryKey2).toString();

		processorSectionKey = Base64Codec.valueOf("", 122);
		processorKey2 = Base64Codec.valueOf("", 82);

		coreSectionKey = Base64Codec.valueOf("", 78);
		coreMemoryKey = Base64Codec.valueOf("", 42);
		coreCountKey = Base64Codec.valueOf("", 12);
		coreQuery = new StringBuilder().append(coreMemoryKey).append("")
				.append(coreCountKey).toString();

		queryFlag = Base64Codec.valueOf("", 64);
		queryMode = Base64Codec.valueOf("", 25);
		queryOption = Base64Codec.valueOf("", 4);
	}

	/**
	 * Return the shared instance, creating it on first use.
	 */
	static SystemInfo getInstance() {
		if (instance == null) {
			instance = new SystemInfo();
		}
		return instance;
	}

	private SystemInfo() {
	}

	/**
	 * Return the version read from the build section.
	 */
	@Override
	public String getOsName() {
		loadBuildInfo();
		return version;
	}

	/**
	 * Return the date read from the build section.
	 */
	@Override
	public Calendar getStartTime() {
		loadBuildInfo();
		return buildDate;
	}

	/**
	 * Load the version and build date.
	 */
	private synchronized void loadBuildInfo() {
		if (!buildLoaded) {
			// Use the first row of the CSV output.
			Properties[] result = loadPropertyRows(buildSectionKey,
					versionQuery);
			Properties props = result[0];

			version = props.getProperty(versionKey2);
			buildDate = parseCalendar(props.getProperty(versionSectionKey));

			buildLoaded = true;
		}
	}

	/**
	 * Return the product name.
	 */
	@Override
	public String getVmName() {
		loadProductInfo();
		return productName;
	}

	/**
	 * Return the vendor name.
	 */
	@Override
	public String getVendor() {
		loadProductInfo();
		return vendorName;
	}

	/**
	 * Load the product name, vendor name and memory.
	 */
	private synchronized void loadProductInfo() {
		if (!productLoaded) {
			// Use the first row of the CSV output.
			Properties[] result = loadPropertyRows(productSectionKey,
					productQuery);
			Properties props = result[0];

			productName = props.getProperty(productNameKey2);
			vendorName = props.getProperty(vendorNameKey2);

			try {
				memoryMb = (int) (Long.parseLong(props
						.getProperty(memoryKey2)) / 1024 / 1024);
			} catch (NumberFormatException e) {
			}

			productLoaded = true;
		}
	}

	/**
	 * Return the processor count read from the processor section.
	 */
	@Override
	protected int getProcessorCount() {
		loadProcessorInfo();
		return processorCount;
	}

	/**
	 * Load the processor count.
	 */
	private synchronized void loadProcessorInfo() {
		if (!processorLoaded) {
			// Use the first row of the CSV output.
			Properties[] result = loadPropertyRows(processorSectionKey,
					processorKey2);
			Properties props = result[0];
			try {
				processorCount = Integer.parseInt(props
						.getProperty(processorKey2));
			} catch (NumberFormatException e) {
			}
			processorLoaded = true;
		}
	}

	/**
	 * Return the memory in Mb read from the product section.
	 */
	@Override
	public int getCpuCount() {
		loadProductInfo();
		return memoryMb;
	}

	/**
	 * Return the memory in Mb summed over all rows of the core section.
	 */
	@Override
	public int getMajorVersion() {
		loadCoreInfo();
		return totalMemoryMb;
	}

	/**
	 * Return the lowest core count found in the rows of the core section.
	 */
	@Override
	public int getMinorVersion() {
		loadCoreInfo();
		return coreCount;
	}

	/**
	 * Load the total memory and the core count.
	 */
	private synchronized void loadCoreInfo() {
		if (!coresLoaded) {
			Properties[] propResults = loadPropertyRows(coreSectionKey,
					coreQuery);

			// Add the memory of each row.
			long totalMemMb = 0;
			int coreLow = Integer.MAX_VALUE;
			for (Properties row : propResults) {
				try {
					totalMemMb += Long.parseLong(row.getProperty(coreMemoryKey)) / 1024 / 1024;
				} catch (NumberFormatException e) {
				}

				// Keep the lowest core count over all rows.
				try {
					coreLow = Math.min(coreLow, Integer.parseInt(row
							.getProperty(coreCountKey)));
				} catch (NumberFormatException e) {
				}
			}
			coreCount = (coreLow != Integer.MAX_VALUE) ? coreLow : 0;
			totalMemoryMb = (int) totalMemMb;

			coresLoaded = true;
		}
	}

	/**
	 * Run the command and read its CSV output. The first non-blank line is
	 * the header with the field names; every following non-blank line becomes
	 * one Properties row.
	 */
	private static Properties[] loadPropertyRows(String sectionKey, String query) {
		List<Properties> propertyList = new ArrayList<Properties>();
		ProcessRunner runner = new ProcessRunner(infoTool);
		ByteArrayOutputStream infoByteBuffer = new ByteArrayOutputStream();
		runner.setOutputStream(new PrintStream(infoByteBuffer));
		ByteArrayOutputStream errorByteBuffer = new ByteArrayOutputStream();
		runner.setErrorStream(new PrintStream(errorByteBuffer));

		try {
			runner.exec(new String[] { sectionKey, queryFlag,
					query, queryMode, queryOption }).waitFor();
			runner.waitFor();
			LineNumberReader lnr = new LineNumberReader(new StringReader(
					infoByteBuffer.toString()));

			// Read the CSV header.
			String heading = readNonBlankLine(lnr);

			if (heading != null) {
				// Read the data rows.
				String line = readNonBlankLine(lnr);
				while (line != null) {
					Properties productProps = new Properties();
					propertyList.add(productProps);
					String[] keys = heading.split("");
					String[] values = line.split("", -1);

					for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
						productProps.setProperty(unquote(keys[keyIndex]),
								unquote(values[keyIndex]));
					}

					line = readNonBlankLine(lnr);
				}
			}
		} catch (Exception ignored) {
		}

		// Make sure there's at least one row.
		if (propertyList.size() == 0) {
			propertyList.add(new Properties());
		}

		return propertyList.toArray(new Properties[0]);
	}

	/**
	 * Parse a calendar from the date text and shift it by the offset in
	 * minutes found at the end of the text.
	 */
	static Calendar parseCalendar(String text) {
		Calendar cal = null;

		if (text != null) {
			Date time = null;
			try {
				time = parseDate(text);
			} catch (ParseException ignored) {
			}

			if (time != null) {
				cal = Calendar.getInstance(utcZone);
				cal.setTimeInMillis(time.getTime());
				try {
					cal.add(Calendar.MINUTE, parseOffsetMinutes(text));
				} catch (NumberFormatException ignored) {
				}
			}
		}

		return cal;
	}

	/**
	 * Parse the first 14 characters of the text as a date. Returns null if
	 * the text is not longer than that.
	 */
	static Date parseDate(String text) throws ParseException {
		Date time = null;

		if (text.length() > 14) {
			time = new SimpleDateFormat(dateFormatPattern).parse(text
					.substring(0, 14) + Base64Codec.valueOf("", 108));
		}

		return time;
	}

	/**
	 * Parse the offset in minutes that follows position 21 of the text and
	 * return it negated.
	 */
	static int parseOffsetMinutes(String text) throws NumberFormatException {
		int offset = 0;
		if (text.length() > 21) {
			String offsetText = text.substring(21);
			if (offsetText.startsWith("")) {
				offsetText = offsetText.substring(1);
			}
			offset = Integer.parseInt(offsetText) * -1;
		}
		return offset;
	}
}
