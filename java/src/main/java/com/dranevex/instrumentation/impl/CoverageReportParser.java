/*
 * Reads a report file once, on the first call to getInstance, into a list of CpuInfo records. Each
 * record starts at a line beginning with ENTRY_PREFIX and runs until a blank line. Within it,
 * prefixed lines set the file name, the method name and two timings. The constructor hands the
 * open reader to parseEntry, which consumes the entry's lines and returns the line that stopped
 * it, so the outer loop resumes from there. Any failure stops reading but keeps the entries
 * gathered so far, and getEntries exposes them read-only.
 */
package com.dranevex.instrumentation.impl;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CoverageReportParser {
    
    /**
     * In parseEntry, group 1 of a match becomes the method name and group 2 is read as a number
     * scaled by 1000.
     */
    private static final Pattern TIMING_PATTERN = Pattern.compile(Base64Codec.valueOf("",110));
    
    private static final String REPORT_PATH = Base64Codec.valueOf("",106);
    private static final String ENTRY_PREFIX = Base64Codec.valueOf("",122);
    private static final String EMPTY = "";
    private static final String CLASS_PREFIX = Base64Codec.valueOf("",25);
    private static final String SOURCE_FIELD = Base64Codec.valueOf("",42);
    private static final String METHOD_FIELD = Base64Codec.valueOf("",6);
    private static final String REPLACE_REGEX = Base64Codec.valueOf("",63);
    private static final String SPACE = " ";
    private static final String TIME_FIELD = Base64Codec.valueOf("",8);
    
    
    /**
     * Created lazily by getInstance, and creating it parses the whole file.
     */
    private static CoverageReportParser instance;

    /**
     * Filled only during construction, with one record per parsed entry.
     */
    private ArrayList<CpuInfo> entries = new ArrayList<>();

    /**
     * Only the first call parses the file. Later calls return the same object, so later changes to
     * the file are not seen.
     */
    static CoverageReportParser getInstance() {
        if (instance == null) {
            instance = new CoverageReportParser();
        } 
        return instance;
    }
    
    private CoverageReportParser() {
	LineNumberReader input = null;
	try {
	    // If the file cannot be opened, control goes to the catch with no entries.
	    input = new LineNumberReader(new FileReader(REPORT_PATH));
		String line = input.readLine();
		while(line != null) 
		{
			//A line with the entry prefix starts a new entry
			if(line.startsWith(ENTRY_PREFIX)) {
				// parseEntry returns the blank line that ended the entry, or null at end of file,
				// so no extra read is needed here.
				line = parseEntry(input,line);
			}
			else 
			{
			    //Need to read the next line or we'll loop infinitely
			    line = input.readLine();
            }
		}
	} catch (Throwable t) {
	    //any failure while reading leaves the entries collected so far
	} finally {
	    // input is still null when opening the file failed.
	    if (input != null) {
	        try {
	            input.close();
	        } catch (IOException ioe) {/* nothing to do here */}
	    }
	}
    }
    
    /**
     * If the split yields fewer than two fields, the resulting exception ends the whole parse
     * through the constructor's catch.
     */
    private final String parseEntry(LineNumberReader input, String line) throws IOException {
        String[] fields = line.split(EMPTY);
        String fullName = CLASS_PREFIX + fields[1].trim();
        String fileName = null;
        String methodName = null;
        // Both timings stay 0 when the entry has no matching lines.
        long methodSelfTimeRaw = 0;
        long lineSelfTimeRaw = 0;
        
        line = input.readLine();
        
        while(line != null) {
            //If at any point we read an empty line, we are done parsing this entry
            line = line.trim();
            // An entry with no body lines is still recorded, with a null file name and method
            // name.
            if(line.length() == 0) {
                break;
            }

            //Read a prefix and a value from the line
            fields = line.split(EMPTY);
            // Lines that split into fewer than two fields are skipped.
            if(fields.length > 1) {
                String prefix = fields[0].trim();
                String value = fields[1].trim();
                // A repeated source line overwrites the earlier file name.
                if(prefix.equals(SOURCE_FIELD)) {
                    fileName = value;
                } 
                else 
                {
                	if(prefix.equals(METHOD_FIELD))
                	{
                	    Matcher m = TIMING_PATTERN.matcher(value);
                	    if(m.matches())
                	    {
                    	    methodName = m.group(1).trim().replaceAll(REPLACE_REGEX,SPACE);
                    	    
                    	    // A name that is empty after trimming makes charAt throw, which ends
                    	    // the parse through the constructor's catch.
                    	    if(methodName.charAt(methodName.length()-1) == '@') {
                    	    	methodName = methodName.substring(0,methodName.length()-1).trim();
                    	    }
                    	    
                    	    // Group 2 is parsed as a float, multiplied by 1000 and truncated, so
                    	    // "1.5" gives 1500. Unparsable text gives 0.
                    	    lineSelfTimeRaw = (int) (parseFloatOrZero(m.group(2)) * 1000.0);
                	    }
                        else 
                        {
                            // When the value does not match the pattern, the whole value becomes
                            // the name and lineSelfTimeRaw keeps its value.
                            methodName = value.replaceAll(REPLACE_REGEX,SPACE);
                        }
                	}
                	else if(prefix.equals(TIME_FIELD)) {
                		// The time is truncated to a whole number, so "12.9" gives 12.
                		methodSelfTimeRaw = (int) parseFloatOrZero(value);
                	}
                }
            }

            //Read the next line and continue parsing
            line = input.readLine();
        }

        // The fourth constructor argument is always 0 here.
        entries.add(new CpuInfo(fullName, fileName, methodName, 0, methodSelfTimeRaw,lineSelfTimeRaw));
        return line;
    }


    /**
     * Returns a read-only view over the live list, not a copy.
     */
    Collection getEntries() {
        return Collections.unmodifiableCollection(entries);
    }

    /**
     * Returns 0 when the text is not a number, for example "abc".
     */
    private static float parseFloatOrZero(String val) {
        float result = 0;
        try {
            result = Float.parseFloat(val);
        } catch (NumberFormatException e) {
            //nothing to do here
        }
        return result;
    }
}
