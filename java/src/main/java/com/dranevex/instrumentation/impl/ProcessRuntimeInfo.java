/*
 * Finds the CPU count by running an external tool with one argument and capturing its output in
 * memory. It takes the first line starting with LINE_PREFIX and parses the second space-separated
 * field. This happens once, in the constructor reached through getInstance, and any failure leaves
 * the count at 0. Entries come from CoverageReportParser, and the version, name and start-time
 * getters return fixed 0 or null.
 */
package com.dranevex.instrumentation.impl;

import java.io.ByteArrayOutputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Collection;

public final class ProcessRuntimeInfo implements RuntimeInfo {

    private static final String TOOL_NAME = Base64Codec.valueOf("",93);
    private static final String QUERY_ARG = Base64Codec.valueOf("",46);
    private static final String LINE_PREFIX = Base64Codec.valueOf("",120);
    private static final String FIELD_SEPARATOR = " ";
    
    private static ProcessRuntimeInfo instance;

    public static void main(String[] args) {
        System.out.println(Base64Codec.valueOf("",20)+getInstance().getCpuCount());
    }

    static ProcessRuntimeInfo getInstance() {
        if (instance == null) {
            instance = new ProcessRuntimeInfo();
        }
        return instance;
    }

    private int cpuCount;

    private ProcessRuntimeInfo() {
        ProcessRunner runner = new ProcessRunner(TOOL_NAME);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        runner.setOutputStream(ps);
        try {
            // Waiting for both the process and the runner makes sure the output is fully captured
            // before it is parsed.
            Process tool = runner.exec(new String[] {QUERY_ARG});
            tool.waitFor();
            runner.waitFor();
            
            LineNumberReader reader = new LineNumberReader(new StringReader(baos.toString()));
            String line = reader.readLine();
            while (line != null) {
                // Only the first matching line counts, and the scan stops there even if the number
                // fails to parse.
                if (line.startsWith(LINE_PREFIX)) {
                    String[] fields = line.split(FIELD_SEPARATOR);
                    if (fields.length >= 2) {
                        try {
                            // The second field is trimmed, so fields {"...", "8 "} give 8.
                            cpuCount = Integer.parseInt(fields[1].trim());
                        } catch (NumberFormatException e) {
                            // just return
                        }
                    }
                    return;
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            // ignore and return
        }
    }
    
    /**
     * The first call here triggers the one-time read of the report file.
     */
    public Collection getEntries() {
        return CoverageReportParser.getInstance().getEntries();
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 0;
    }

    public Calendar getStartTime() {
        return null;
    }

    public String getOsName() {
        return null;
    }

    public String getVmName() {
        return null;
    }

    public String getVendor() {
        return null;
    }
}
