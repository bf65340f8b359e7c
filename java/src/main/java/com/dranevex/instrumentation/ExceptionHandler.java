package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.Base64Codec;
import com.dranevex.instrumentation.impl.PlatformFactory;
import com.dranevex.instrumentation.impl.Platform;
import com.dranevex.instrumentation.impl.KeyValuePair;
import com.dranevex.instrumentation.impl.NamedPair;

import java.util.Properties;

/**
 * <b>Log Uncaught Exception</b><br>
 * Handler to automatically log uncaught exceptions. Optionally
 * a dialog can be displayed that will notify the user of the error. 
 * <pre>
 * public static void main(final String[] args) {
 *     ExceptionHandler.addDefaultUncaughtExceptionHandler();
 * }
 * </pre>
 */
public final class ExceptionHandler {
    private static final Platform reporter = PlatformFactory.getInstance();

    /** <b>Default Error</b><br>
     * <ul>
     * <li>Reports the exception with mode {@link RuntimeIntelligence#EXCEPTION_UNCAUGHT} and no owner.
     * <li>Use {@link #showDialog(Throwable, int, Object, Properties)} or
     * {@link #showDialog(Throwable, int, Object, BinaryInfo, Properties)} to 
     * specify properties customized for the application.
     * </ul>
     * @param error The exception
     */
    public static void showDialog(final Throwable error) {
        reportException(null, error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, null, reporter.lookupTrace(1), null);
    }

    /** <b>Default-UI Error</b><br>
     * <ul>
     * <li>Reports the exception without binary information or properties.
     * <li>Use {@link #showDialog(Throwable, int, Object, Properties)} or
     * {@link #showDialog(Throwable, int, Object, BinaryInfo, Properties)} to 
     * specify properties customized for the application.
     * </ul>
     * @param error The exception
     * @param mode If 2, the JVM exits after an {@link Error} has been reported.
     * @param owner Used for interactive dialog modality
     */    
    public static void showDialog(final Throwable error, final int mode, final Object owner) {
        reportException(owner, error, mode, null, reporter.lookupTrace(1), null);
    }

    /** <b>Default-UI Error</b><br>
     * <ul>
     * <li>Reports the exception without binary information.
     * <li>Use {@link #showDialog(Throwable, int, Object, BinaryInfo, Properties)} to 
     * specify each field of the BinaryInfo object.
     * </ul>
     * @param error The exception
     * @param mode If 2, the JVM exits after an {@link Error} has been reported.
     * @param owner Used for interactive dialog modality
     * @param properties User-defined properties to associate with the exception
     */    
    public static void showDialog(final Throwable error, final int mode, final Object owner, final Properties properties) {
        reportException(owner, error, mode, null, reporter.lookupTrace(1), properties);
    }
     
    /** <b>Default-UI Error</b><br>
     * @param error The exception
     * @param mode If 2, the JVM exits after an {@link Error} has been reported.
     * @param owner Used for interactive dialog modality
     * @param binaryInfo The information about the binary
     * @param properties User-defined properties to associate with the exception
     */    
    public static void showDialog(final Throwable error, final int mode, final Object owner, final BinaryInfo binaryInfo, final Properties properties) {
        reportException(owner, error, mode, binaryInfo, reporter.lookupTrace(1), properties);
    }

    /** <b>Uncaught Exception Dialog for Current Thread</b>
     * <ul>
     * <li>Adds a thread specific handler to the current thread.
     * <li>Equivalent to calling addThreadUncaughtExceptionDialog(owner, null). 
     * </ul>
     * @param owner Used for interactive dialog modality
     */
    public static void addThreadUncaughtExceptionDialog(final Object owner) {
        new UncaughtDialogHandler(false, owner, null, reporter.lookupTrace(1));
    }
    
    /** <b>Uncaught Exception Dialog for Current Thread</b>
     * <ul>
     * <li>Adds a thread specific handler to the current thread.
     * </ul>
     * @param owner Used for interactive dialog modality
     * @param binaryInfo The information about the binary
     */
    public static void addThreadUncaughtExceptionDialog(final Object owner, final BinaryInfo binaryInfo) {
        new UncaughtDialogHandler(false, owner, binaryInfo, reporter.lookupTrace(1));
    }
     
    /** <b>Uncaught Exception Handler for Current Thread</b>
     * <ul>
     * <li>Adds a thread specific handler to the current thread.
     * <li>Equivalent to calling addThreadUncaughtExceptionHandler(null).
     * </ul>
     */
    public static void addThreadUncaughtExceptionHandler() {
        new UncaughtLogHandler(false, null, reporter.lookupTrace(1));
    }
     
    /** <b>Uncaught Exception Handler for Current Thread</b>
     * <ul>
     * <li>Adds a thread specific handler to the current thread.
     * </ul>
     * @param binaryInfo The information about the binary
     */
    public static void addThreadUncaughtExceptionHandler(final BinaryInfo binaryInfo) {
        new UncaughtLogHandler(false, binaryInfo, reporter.lookupTrace(1));
    }
     
    /** <b>Default Uncaught Exception Dialog</b>
     * <ul>
     * <li>Adds a default handler that affects all threads.
     * <li>Equivalent to calling addDefaultUncaughtExceptionDialog(owner, null).
     * <li>Do not use addDefaultUncaughtExceptionDialog AND addDefaultUncaughtExceptionHandler.
     * </ul>
     * @param owner Used for interactive dialog modality
     */
    public static void addDefaultUncaughtExceptionDialog(final Object owner) {
        new UncaughtDialogHandler(true, owner, null, reporter.lookupTrace(1));
    }
     
    /** <b>Default Uncaught Exception Dialog</b>
     * <ul>
     * <li>Adds a default handler that affects all threads.
     * <li>Do not use addDefaultUncaughtExceptionDialog AND addDefaultUncaughtExceptionHandler.
     * </ul>
     * @param owner Used for interactive dialog modality
     * @param binaryInfo The information about the binary
     */
    public static void addDefaultUncaughtExceptionDialog(final Object owner, final BinaryInfo binaryInfo) {
        new UncaughtDialogHandler(true, owner, binaryInfo, reporter.lookupTrace(1));
    }
     
    /** <b>Default Uncaught Exception Handler</b>
     * <ul>
     * <li>Adds a default handler that affects all threads.
     * <li>Equivalent to calling addDefaultUncaughtExceptionHandler(null).
     * <li>Do not use addDefaultUncaughtExceptionDialog AND addDefaultUncaughtExceptionHandler.
     * </ul>
     */
    public static void addDefaultUncaughtExceptionHandler() {
        new UncaughtLogHandler(true, null, reporter.lookupTrace(1));
    }
     
    /** <b>Default Uncaught Exception Handler</b>
     * <ul>
     * <li>Adds a default handler that affects all threads.
     * <li>Do not use addDefaultUncaughtExceptionDialog AND addDefaultUncaughtExceptionHandler.
     * </ul>
     * @param binaryInfo The information about the binary
     */
    public static void addDefaultUncaughtExceptionHandler(final BinaryInfo binaryInfo) {
        new UncaughtLogHandler(true, binaryInfo, reporter.lookupTrace(1));
    }
     
    private static void reportException(final Object owner, final Throwable error, final int mode, final BinaryInfo info, final KeyValuePair location, final Properties properties) {
        final NamedPair context = new NamedPair(RuntimeIntelligence.getUserComment(), RuntimeIntelligence.getUserContact());
        
        if (reporter.handleFailure(owner, error, context)) {
            if (context.enabled) {
                new Thread() {
                    @Override
                    public void run() {
                        Thread.currentThread().setPriority(6);
                        Thread.currentThread().setName(Base64Codec.valueOf("", 119) + hashCode());
                        RuntimeIntelligence.reportExceptionDetails(error, mode, context.value, context.name, info, location, properties);
                        if (mode == 2) {
                            exitOnError(error);              
                        }
                    }
                }.start();
            }
        }
    }
    
    private static void exitOnError(final Throwable error) {
        if (error instanceof Error && !(error instanceof ThreadDeath)) {
            System.exit(-1);
        }
    }
    
    private static class UncaughtLogHandler extends UncaughtHandlerBase {
        UncaughtLogHandler(final boolean isDefault, final BinaryInfo binaryInfo, final KeyValuePair reportLocation) {
            super(isDefault, binaryInfo, reportLocation);
        }
        
        public void uncaughtException(final Thread thread, final Throwable error) {
            if (error instanceof ThreadDeath || error instanceof InterruptedException) {
                forwardToPrevious(thread, error);
                return;
            } else {
                synchronized (this) {
                    if (this.handling) {
                        RuntimeIntelligence.reportExceptionDetails(error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, null, null, super.info, super.location, null);
                        forwardToPrevious(thread, error);
                        return;
                    } else {
                        this.handling = true;
                    }
                }
            }

            try {
                if (RuntimeIntelligence.isOptIn()) {
                    RuntimeIntelligence.reportExceptionDetails(error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, null, null, super.info, super.location, null);
                    exitOnError(error);              
                } else {
                    forwardToPrevious(thread, error);
                }
            } catch (final ThreadDeath e) {
                throw e;
            } catch (final Throwable e) {
                // ignored
            } finally {
                synchronized (this) {
                    this.handling = false;
                }
            }
        }
    }
    
    private static class UncaughtDialogHandler extends UncaughtHandlerBase {
        private final Object owner;
        
        UncaughtDialogHandler(final boolean isDefault, final Object owner, final BinaryInfo binaryInfo, final KeyValuePair reportLocation) {
            super(isDefault, binaryInfo, reportLocation);
            
            this.owner = owner;
        }

        public void uncaughtException(final Thread thread, final Throwable error) {
            if (error instanceof ThreadDeath || error instanceof InterruptedException) {
                forwardToPrevious(thread, error);
                return;
            } else {
                synchronized (this) {
                    if (this.handling) {
                        RuntimeIntelligence.reportExceptionDetails(error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, null, null, super.info, super.location, null);
                        forwardToPrevious(thread, error);
                        return;
                    } else {
                        this.handling = true;
                    }
                }
            }

            try {
                final NamedPair context = new NamedPair(RuntimeIntelligence.getUserComment(), RuntimeIntelligence.getUserContact());
                
                if (reporter.handleFailure(owner, error, context)) {
                    if (context.enabled) {
                        RuntimeIntelligence.reportExceptionDetails(error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, context.value, context.name, super.info, super.location, null);
                    } else {
                        forwardToPrevious(thread, error);
                    }

                    exitOnError(error);
                } else if (RuntimeIntelligence.isOptIn()) {
                    RuntimeIntelligence.reportExceptionDetails(error, RuntimeIntelligence.EXCEPTION_UNCAUGHT, null, null, super.info, super.location, null);
                } else {
                    forwardToPrevious(thread, error);
                }
            } catch (final ThreadDeath e) {
                throw e;
            } catch (final Throwable e) {
                // ignored
            } finally {
                synchronized (this) {
                    this.handling = false;
                }
            }
        }
    }
    
    private static abstract class UncaughtHandlerBase implements Thread.UncaughtExceptionHandler {
        protected final BinaryInfo info;
        protected final KeyValuePair location;
        protected boolean handling;
        private final Thread.UncaughtExceptionHandler previousHandler;
        
        protected UncaughtHandlerBase(final boolean isDefault, final BinaryInfo binaryInfo, final KeyValuePair reportLocation) {
            this.info = binaryInfo;
            this.location = reportLocation;
            
            if (isDefault) {
                this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            } else {
                final Thread currentThread = Thread.currentThread();
                this.previousHandler = currentThread.getUncaughtExceptionHandler();
                currentThread.setUncaughtExceptionHandler(this);
            }
        }
        
        protected void forwardToPrevious(final Thread thread, final Throwable error) {
            try {
                if (previousHandler != null && !(previousHandler instanceof UncaughtHandlerBase)) {
                    previousHandler.uncaughtException(thread, error);
                }
                else {
                    error.printStackTrace(System.err);
                }
            } catch (final ThreadDeath e) {
                throw e;
            } catch (final Throwable e) {
                // ignored
            }
        }
    }
}
