/*
 * Log4j appender that forwards logging events to RuntimeIntelligence. Log4j calls the bean setters
 * from its configuration and then activateOptions(). That call builds the binary info and two
 * pattern layouts. If the application has not started yet, it also pushes the settings to
 * RuntimeIntelligence, installs a flow controller, registers a shutdown hook that calls close(),
 * and starts the application. append() then reports each event as a feature, as an exception, or
 * as both, and close() stops the application.
 */
package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.Base64Codec;
import com.dranevex.instrumentation.impl.KeyValuePair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class Log4JAppender extends AppenderSkeleton {
    private boolean useSsl = true;
    /**
     * A negative value means it was not configured, so activateOptions() leaves the
     * RuntimeIntelligence send interval untouched.
     */
    private int sendInterval = -1;
    private boolean sendDisabled;
    private boolean fullDataMode;
    private boolean supportOfflineMode;
    private String applicationId;
    private String applicationName;
    private String applicationInstance;
    private String applicationType;
    private String applicationVersion; 
    private String companyId;
    private String companyName;
    private String binaryId;
    private String binaryName;
    private String binaryVersion;
    private BinaryInfo binaryInfo;
    private String endpoint;
    private String flowControllerName;
    /**
     * Both layouts have defaults, so formatters are built unless a setter blanks a layout; a blank
     * nameLayout stops feature reports.
     */
    private String nameLayout = Base64Codec.valueOf("", 53);
    private String propertiesLayout = Base64Codec.valueOf("", 63);
    private EnhancedPatternLayout nameFormatter;
    private EnhancedPatternLayout propertiesFormatter;
    private boolean systemProfile;
   
    /**
     * The appender formats events with its own nameFormatter and propertiesFormatter instead of
     * the layout log4j would supply.
     */
    public boolean requiresLayout() {
        return false;
    }
     
    public synchronized void activateOptions() {
        this.initBinaryInfo();
        
        if (!isBlank(nameLayout)) {
            try {
                this.nameFormatter = new EnhancedPatternLayout(this.nameLayout);
            } catch (final Exception e) {
                // A bad pattern is only reported; the formatter stays as it was and activation
                // continues.
                super.errorHandler.error(Base64Codec.valueOf("", 76), e, 0);
            }
        }
        
        if (!isBlank(propertiesLayout)) {
            try {
                this.propertiesFormatter = new EnhancedPatternLayout(this.propertiesLayout);
            } catch (final Exception e) {
                super.errorHandler.error(Base64Codec.valueOf("", 106), e, 0);
            }
        }
        
        // Global settings are applied only by the first activation; later appenders or
        // reactivations after start change only their own formatters and binary info.
        if (!RuntimeIntelligence.isApplicationStarted()) {
            RuntimeIntelligence.reset();

            // Setters turn blank input into null, so skipped values keep whatever
            // RuntimeIntelligence.reset() established.
            if (!isBlank(this.applicationId)) {
                RuntimeIntelligence.setApplicationId(this.applicationId);
            }

            if (!isBlank(this.applicationInstance)) {
                RuntimeIntelligence.setApplicationInstance(this.applicationInstance);
            }

            if (!isBlank(this.applicationName)) {
                RuntimeIntelligence.setApplicationName(this.applicationName);
            }

            if (!isBlank(this.applicationType)) {
                RuntimeIntelligence.setApplicationType(this.applicationType);
            }

            if (!isBlank(this.applicationVersion)) {
                RuntimeIntelligence.setApplicationVersion(this.applicationVersion);
            }

            if (!isBlank(this.companyId)) {
                RuntimeIntelligence.setCompanyId(this.companyId);
            }

            if (!isBlank(this.companyName)) {
                RuntimeIntelligence.setCompanyName(this.companyName);
            }

            RuntimeIntelligence.setFullDataMode(this.fullDataMode);

            RuntimeIntelligence.setSendDisabled(this.sendDisabled);

            if (this.sendInterval >= 0) {
                RuntimeIntelligence.setSendInterval(this.sendInterval);
            }

            if (this.endpoint != null) {
                RuntimeIntelligence.setServiceEndpoint(this.endpoint);
            }

            RuntimeIntelligence.setUseSsl(this.useSsl);

            RuntimeIntelligence.setSupportOfflineMode(this.supportOfflineMode);

            // Runs before startApplication() so the configured controller is in place when the
            // application starts.
            initFlowController();

            try {
                // The hook calls close() at JVM shutdown, so the application is stopped even if
                // log4j never closes the appender.
                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        close();
                    }
                });

                try {
                    thread.setPriority(Thread.MAX_PRIORITY);
                } catch (final SecurityException e) {
                    // Priority change not permitted
                }

                thread.setName(Base64Codec.valueOf("", 4) + thread.hashCode());
                Runtime.getRuntime().addShutdownHook(thread);
            } catch (final Throwable e) {
                super.errorHandler.error(e.toString());
            }
            
            RuntimeIntelligence.startApplication(null, this.binaryInfo, null);
            
            // startApplication() gives no result, so success is read back from
            // isApplicationStarted().
            if (RuntimeIntelligence.isApplicationStarted()) {
                if (this.systemProfile) {
                    RuntimeIntelligence.systemProfile(this.binaryInfo, null);
                }                  
            } else {
                super.errorHandler.error(Base64Codec.valueOf("", 83));
            }
        }
    }

    public void append(final LoggingEvent event) {
        // Locks on the RuntimeIntelligence class while it reads the static started and opt-in
        // flags directly, and events are dropped until both are set.
        synchronized (RuntimeIntelligence.class) {
            if(!RuntimeIntelligence.applicationStarted || !RuntimeIntelligence.optIn) {
                return;
            }

            final ThrowableInformation throwableInfo = event.getThrowableInformation();

            // Events without a throwable are still sent when a name formatter exists, so with the
            // default layouts every event produces a feature report.
            if (throwableInfo != null || this.nameFormatter != null) {
                final Properties properties = this.buildProperties(event);
                final LocationInfo location = event.getLocationInformation();
                KeyValuePair reportLocation = null;

                if (location != null) {
                    reportLocation = new KeyValuePair(location.getClassName(), location.getMethodName());
                }

                if (this.nameFormatter != null) {
                    // Uses the formatted name as the feature name with mode 0; properties may be
                    // null when no properties layout is set.
                    RuntimeIntelligence.sendFeature(reportLocation, this.binaryInfo, this.nameFormatter.format(event), 0, properties);
                }

                if (throwableInfo != null) {
                    // An event carrying a throwable is reported as an exception after its feature
                    // report, with the same location and properties.
                    RuntimeIntelligence.reportExceptionDetails(throwableInfo.getThrowable(), 0, null, null, this.binaryInfo, reportLocation, properties);
                }
            }
        }
    }
     
     /**
      * Log4j and the shutdown hook both call this; a failure to stop is only passed to the error
      * handler.
      */
     public void close() {
        try {
            RuntimeIntelligence.stopApplication(this.binaryInfo, null);
        } catch (final Exception e) {
            super.errorHandler.error(Base64Codec.valueOf("", 36), e, 0);
        }
     }
 
    public String getApplicationId() {
        return this.applicationId;
    }
 
    public void setApplicationId(final String value) {
        // Trimming to null lets blank configuration values count as unset everywhere isBlank() is
        // checked.
        this.applicationId = trimToNull(value);
    }

    public String getApplicationInstance() {
        return this.applicationInstance;
    }
 
    public void setApplicationInstance(final String value) {
        this.applicationInstance = trimToNull(value);
    }

    public String getApplicationName() {
        return this.applicationName;
    }
 
    public void setApplicationName(final String value) {
        this.applicationName = trimToNull(value);
    }

    public String getApplicationType() {
        return this.applicationType;
    }
 
    public void setApplicationType(final String value) {
        this.applicationType = trimToNull(value);
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }
 
    public void setApplicationVersion(final String value) {
        this.applicationVersion = trimToNull(value);
    }   
    
    public String getCompanyId() {
        return this.companyId;
    }
 
    public void setCompanyId(final String value) {
        this.companyId = trimToNull(value);
    }   
    
    public String getCompanyName() {
        return this.companyName;
    }
 
    public void setCompanyName(final String value) {
        this.companyName = trimToNull(value);
    }
 
    public boolean isFullDataMode() {
        return this.fullDataMode;
    }
 
    public void setFullDataMode(final boolean value) {
        this.fullDataMode = value;
    }
 
    public boolean isSendDisabled() {
        return this.sendDisabled;
    }

    public void setSendDisabled(final boolean value) {
        this.sendDisabled = value;
    }

    public boolean isUseSsl() {
        return this.useSsl;
    }
 
    public void setUseSsl(final boolean value) {
        this.useSsl = value;
    }

    public int getSendInterval() {
        return this.sendInterval;
    }
 
    public void setSendInterval(final int value) {
        this.sendInterval = value;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
 
    public void setEndpoint(final String value) {
        this.endpoint = trimToNull(value);
    }
 
    public boolean isSupportOfflineMode() {
        return this.supportOfflineMode;
    }
 
    public void setSupportOfflineMode(final boolean value) {
        this.supportOfflineMode = value;
    }
    
    public String getBinaryId() {
        return this.binaryId;
    }
 
    public void setBinaryId(final String value) {
        this.binaryId = trimToNull(value);
    }

    public String getBinaryName() {
        return this.binaryName;
    }
 
    public void setBinaryName(final String value) {
        this.binaryName = trimToNull(value);
    }

    public String getBinaryVersion() {
        return this.binaryVersion;
    }
 
    public void setBinaryVersion(final String value) {
        this.binaryVersion = trimToNull(value);
    }

    public String getNameLayout() {
        return this.nameLayout;
    }
 
    public void setNameLayout(final String value) {
        this.nameLayout = trimToNull(value);
    }
 
    public String getPropertiesLayout() {
        return propertiesLayout;
    }
 
    public void setPropertiesLayout(final String value) {
        this.propertiesLayout = trimToNull(value);
    }
 
    public String getFlowController() {
        return this.flowControllerName;
    }
 
    public void setFlowController(final String value) {
        this.flowControllerName = trimToNull(value);
    }
    
    public boolean isSystemProfile() {
        return this.systemProfile;
    }
 
    public void setSystemProfile(final boolean value) {
        this.systemProfile = value;
    }
    
    private void initBinaryInfo() {
        // binaryInfo stays null only when all three parts are blank; otherwise missing parts are
        // passed as null.
        if (isBlank(this.binaryId) && isBlank(this.binaryName) && isBlank(this.binaryVersion)) {
            this.binaryInfo = null;
        } else {
            this.binaryInfo = new BinaryInfo(this.binaryId, this.binaryName, this.binaryVersion);
        }
    }
    
    /**
     * Formats the event with the properties layout and parses the output as properties text.
     * Returns null when there is no formatter. On an IOException it returns the object as far as
     * it was filled.
     */
    private Properties  buildProperties(final LoggingEvent event) {
        Properties properties = null;
        
        if (this.propertiesFormatter != null) {
            try {
                properties = new Properties();
                // The text is encoded with a charset named by a constant before loading; an
                // unsupported name throws an IOException, which is caught below.
                properties.load(new ByteArrayInputStream(this.propertiesFormatter.format(event).getBytes(Base64Codec.valueOf("", 67))));
            } catch (final IOException e) {
                super.errorHandler.error(Base64Codec.valueOf("", 44), e, 0);
            }
        }
        
        return properties;
    }
    
    private void initFlowController() {
        if (!isBlank(this.flowControllerName)) {
            try {
                // Loads the named class through this appender's class loader, requires it to
                // implement FlowController and creates it with its public no-argument constructor;
                // any failure is reported and the current controller is kept.
                RuntimeIntelligence.setFlowController(this.getClass().getClassLoader().loadClass(this.flowControllerName).asSubclass(FlowController.class).newInstance());
            } catch (final Exception e) {
                super.errorHandler.error(Base64Codec.valueOf("", 30), e, 0);
            }
        }
    }
    
    private static boolean isBlank(final String value) {
        // Unlike trimToNull(), whitespace counts as non-blank here, but values from the setters
        // are already trimmed.
        return value == null || value.length() == 0;    
    }
    
    private static String trimToNull(final String value) {
        if (value == null) {
            return null;
        } else {
            final String result = value.trim();
            
            return result.length() == 0? null : result;
        }
    }
}
