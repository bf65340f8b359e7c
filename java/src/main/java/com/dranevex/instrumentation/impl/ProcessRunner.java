package com.dranevex.instrumentation.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 Runs commands that would normally be run
 from a shell, in a platform-independent way.
 */

public class ProcessRunner {

    // Platform-specific values...
    
    private static final String pathVariable;

    private static final String shellPrefix;
    private static final String batchSuffix;
    private static final String shellOption;
    private static final String emptyString;
    private static final String shellEnd;
    private static final String shellEndArg;
    private static final String shellCommandTail;
    private static final String unixShell;
    private static final String unixShellOption;

    // Various strings and prefixes etc. we need...

    private static final String verboseHeader;
    private static final String emptyQuoted;
    private static final String spaceSeparator;
    private static final String spaceEscape;
    private static final String ignoredErrorMessage;
    
    // The (root) command we want to run and various stuff...

    private final String command;
    private PrintStream outputStream;
    private PrintStream errorStream;
    private boolean enableVerboseOutput;
    private StreamPumper outputThread;
    private StreamPumper errorThread;

    // Class initialisation...

    static {

        // Platform-specific values...
        
        pathVariable = Base64Codec.valueOf("", 38);

        shellPrefix = Base64Codec.valueOf("", 99);
        batchSuffix = Base64Codec.valueOf("", 86);
        shellOption = Base64Codec.valueOf("", 38);
        emptyString = "";
        shellEnd = Base64Codec.valueOf("", 54);
        shellEndArg = Base64Codec.valueOf("", 8);
        shellCommandTail = Base64Codec.valueOf("", 56) + emptyString;

        unixShell = Base64Codec.valueOf("", 22);
        unixShellOption = Base64Codec.valueOf("", 94);

        // Various strings and prefixes etc. we need...

        verboseHeader = Base64Codec.valueOf("", 86);
        emptyQuoted = emptyString + emptyString;
        spaceSeparator = " ";
        spaceEscape = Base64Codec.valueOf("", 71);
        ignoredErrorMessage = Base64Codec.valueOf("", 66);
    }

    // Construction...

    public ProcessRunner(String command) {

        // Remember what we were told...
        
        this.command = command;

        // Default to System.out and System.err, sets
        // should use the setXxxStream() methods below...
        
        outputStream = System.out;
        errorStream = System.err;
    }

    // Stream processing methods...

    public void setOutputStream(PrintStream outputStream) {
        this.outputStream = outputStream != null? outputStream : System.out;
    }

    public void setErrorStream(PrintStream errorStream) {
        this.errorStream = errorStream != null? errorStream : System.err;
    }

    // Verbose output processing method...

    public void setVerbose(boolean state) {

        // Enable/disable verbose output...
        
        enableVerboseOutput = state;
    }
    
    // Exec() methods...

    public Process exec() throws IOException {

        // Run the specified command...
        
        return exec((File) null, (String []) null);
    }

    public Process exec(String argument) throws IOException {

        // Run the specified command...
        
        return exec((File) null, argument);
    }

    public Process exec(File platformPath, File argument) throws IOException {

        // Run the specified command...
        
        return exec(platformPath, argument.getPath());
    }

    public Process exec(File platformPath, String argument) throws IOException {

        // Run the specified command...
        
        return exec(platformPath, new String [] { argument });
    }

    public Process exec(String [] arguments) throws IOException {

        // Run the specified command...
        
        return exec((File) null, arguments);
    }

    public Process exec(File platformPath, String [] arguments) throws IOException {

        // Declare the items that make up the command we want to run...
        
        ArrayList fullCommand = new ArrayList();

        // Build the command for this platform...

        if (SystemEnv.isWindows()) {
            if (!command.toLowerCase().endsWith(batchSuffix)) {

                // As we're on Windows, we run the command through
                // the shell: the shell and its option, then the
                // command and its arguments, then the trailing
                // shell arguments.

                fullCommand.add(shellPrefix);
                fullCommand.add(shellOption);
                fullCommand.add(emptyString + quoteArgument(command));
                if (arguments != null) {
                    for (int i = 0; i < arguments.length; i++) {
                        fullCommand.add(quoteArgument(arguments[i]));
                    }
                }
                fullCommand.add(shellEnd);
                fullCommand.add(shellEndArg);
                fullCommand.add(shellCommandTail);
            } else {

                // We're processing a batch file. This command-line just
                // launches the file, and therefore requires no fancy stuff...

                fullCommand.add(quoteArgument(command));
                if (arguments != null) {
                    for (int i = 0; i < arguments.length; i++) {
                        fullCommand.add(quoteArgument(arguments[i]));
                    }
                }
            }
        } else {

            // As we're not on Windows, the command and its arguments are
            // passed to the shell as a single string, so we need to escape
            // any spaces...

            fullCommand.add(unixShell);
            fullCommand.add(unixShellOption);
            StringBuffer unixCommand = new StringBuffer(escapeSpaces(command));
            if (arguments != null) {
                for (int i = 0; i < arguments.length; i++) {
                    unixCommand.append(' ').append(escapeSpaces(arguments[i]));
                }
            }
            fullCommand.add(unixCommand.toString());
        }

        // If requested, write out the command...

        if (enableVerboseOutput) {
            System.out.println(verboseHeader);
            Iterator iterator = fullCommand.iterator();
            while (iterator.hasNext()) {
                System.out.print('[');
                System.out.print(iterator.next());
                System.out.print(']');
                System.out.print(' ');
            }
            System.out.println();
        }

        // Get the name of the calling thread, used to name the pump threads...

        Thread currentThread = Thread.currentThread();
        String parentThreadName = currentThread.getName();

        // Actually run the command and capture its input
        // and error output streams...

        String [] commandArray = (String []) fullCommand.toArray(new String [fullCommand.size()]);
        Process process = Runtime.getRuntime().exec(commandArray, null, platformPath);

        // Initialise the stream pump threads...

        outputThread = new StreamPumper(parentThreadName + Base64Codec.valueOf("", 30), process.getInputStream(),
                                        outputStream);
        outputThread.start();
        errorThread = new StreamPumper(parentThreadName + Base64Codec.valueOf("", 126), process.getErrorStream(),
                                       errorStream);
        errorThread.start();

        // Return the process...
        
        return process;  
    }

    // Synchronisation method...

    public void waitFor() {

        // Wait for the stream watcher threads to
        // complete, ignoring any interruption...
        
        try {
            if (outputThread != null) {
                outputThread.join();
            }
        } catch (InterruptedException vIgnore) {
            // Ignored...
        } finally {
            outputThread = null;
        }    
        try {
            if (errorThread != null) {
                errorThread.join();
            }
        } catch (InterruptedException vIgnore) {
            // Ignored...
        } finally {
            errorThread = null;
        }
    }

    // Other service methods...

    private static String escapeSpaces(String unescaped) {

        // Return a copy of the supplied string with spaces
        // (and empty strings) escaped...

        return unescaped.length() == 0? emptyQuoted : unescaped.replaceAll(spaceSeparator, spaceEscape);
    }

    private static String quoteArgument(String unquoted) {

        // Return the supplied string, wrapped in emptyString
        // if it has embedded spaces or is empty...
        
        return unquoted.length() == 0 || unquoted.indexOf(' ') >= 0? emptyString + unquoted + emptyString : unquoted;
    }

    // Static service methods...

    public static String findInPath(String [] commands) {

        // Get the value of the PATH environment variable...

        String pathString = SystemEnv.getEnvironmentVariable(pathVariable);
        if (pathString != null) {

            // Break it into its constituent parts...
            
            String [] path = pathString.split(File.pathSeparator);
            int pathLength = path.length;
            if (pathLength > 0) {

                // ...and try to find each of the specified commands in
                // all of the directories on the PATH, returning the
                // first complete match...
                
                for (int i1 = 0, j = commands.length; i1 < j; i1++) {
                    for (int i2 = 0; i2 < pathLength; i2++) {
                        File file = new File(path[i2], commands[i1]);
                        if (file.canRead()) {
                            try {

                                // Return a canonical match to the caller...
                                
                                return file.getCanonicalPath();
                            } catch (IOException vIgnore) {

                                // Return an absolute match to the caller...
                                
                                return file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }

        // The specified command was not located in the
        // PATH, signal this to the caller...
        
        return null;
    }
    
    // The stream processing class used by exec()...

    private static class StreamPumper extends Thread {

        // The objects that make up the stream...
        
        final BufferedReader reader;
        final PrintStream output;

        // Constructor (more or less), just
        // capture the stream to be pumped
        // and set the thread name...

        StreamPumper(String name, InputStream stream, PrintStream output) {

            // Set the thread name...
            
            setName(name + "" + hashCode());

            // Capture the stream data for later
            // so that we can pump it...
            
            this.reader = new BufferedReader(new InputStreamReader(stream));
            this.output = output;
        }

        // Cleanup method...
        
        public void closeStreams() {

            // Close the reader...
            
            try {
                reader.close();
            } catch (IOException vIgnore) {
                // Ignore and proceed...
            }

            // Flush the output...
            
            output.flush();
        }

        // Stream pump (thread) entry point...
        
        @Override
        public void run() {

            // Copy the stream, line by line, to the output,
            // reporting any unexpected failure...

            try {
                String line = null;

                // Copy the data...

                while ((line = reader.readLine()) != null) {
                    output.println(line);
                    yield();
                }
            } catch (IOException theException) {

                // Ignore the exception if it carries the expected
                // message, report anything else...
                
                if (!ignoredErrorMessage.equalsIgnoreCase(theException.getMessage())) {
                    theException.printStackTrace(output);
                }
            } finally {

                // Cleanup, closing the reader and flushing the output...
                
                closeStreams();
            }
        }
    }    
}
