package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.ApplicationContext;
import com.dranevex.instrumentation.impl.ApplicationDescriptor;
import com.dranevex.instrumentation.impl.CompanyInfo;
import com.dranevex.instrumentation.impl.AppStopEvent;
import com.dranevex.instrumentation.impl.TamperEvent;
import com.dranevex.instrumentation.impl.Connector;
import com.dranevex.instrumentation.impl.SessionContext;
import com.dranevex.instrumentation.impl.ExceptionEvent;
import com.dranevex.instrumentation.impl.FeatureEvent;
import com.dranevex.instrumentation.impl.PerformanceProbeEvent;
import com.dranevex.instrumentation.impl.KeyValuePair;
import com.dranevex.instrumentation.impl.ExpiryWarningEvent;
import com.dranevex.instrumentation.impl.Logger;
import com.dranevex.instrumentation.impl.SessionStartEvent;
import com.dranevex.instrumentation.impl.Platform;
import com.dranevex.instrumentation.impl.PlatformFactory;
import com.dranevex.instrumentation.impl.Sender;
import com.dranevex.instrumentation.impl.StringTable;
import com.dranevex.instrumentation.impl.SystemProfileEvent;
import com.dranevex.instrumentation.impl.SessionStopEvent;
import com.dranevex.instrumentation.impl.Uuid;
import com.dranevex.instrumentation.impl.ExpiredEvent;
import com.dranevex.instrumentation.impl.Event;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * RuntimeIntelligence is the entry point needed to use UVE and Guard.
 * <p>
 * UVE of options listed below:
 * <ul>
 * <li>{@value #RIS_OPTIN}</li> 
 * <li>{@value #RIS_SEND_DISABLED}</li> 
 * <li>{@value #RIS_LOG_MESSAGES}</li>
 * <li>{@value #RIS_SUPPORT_OFFLINE}</li>
 * <li>{@value #RIS_ENDPOINT}</li>
 * <li>{@value #RIS_SSL}</li>
 * <li>{@value #RIS_FULL_DATA}</li>
 * <li>{@value #RIS_OMIT_PII}</li>
 * </ul>
 * <p>
 * UVE Methods include:
 * <ul>
 * <li>featureStart(String featureName) reports that a feature was entered</li>
 * <li>featureStop(String featureName) reports that a feature was exited</li>
 * <li>performanceProbe(String marker)</li> sends a performance marker. Calls to performanceProbe must occur after startApplication and before stopApplication.
 * </ul>
 * <p>
 * Other key methods include
 * <ul>
 * <li>startApplication()</li>
 * <li>stopApplication()</li>
 * </ul>
 * A session ends when stopApplication is called.
 * <p>
 * Guard of options listed below:
 * <ul>
 * <li>{@value #RIS_ENDPOINT}</li> 
 * <li>{@value #RIS_SSL}</li> 
 * </ul>
 * <p>
 * Guard Methods include:
 * <ul>
 * <li>reportException(t, EXCEPTION_CAUGHT)</li> - a caught exception
 * <li>reportException(t, EXCEPTION_UNCAUGHT)</li> - an uncaught exception
 * <li>sendTamperMessage()</li> - a tamper message
 * </ul>
 *
 */

public final class RuntimeIntelligence
{
	private static final Platform agent = PlatformFactory.getInstance();

	/**
	 * A property indicating if sending data is disabled.
	 */
	public static final String RIS_SEND_DISABLED = StringTable.toString("", 49);

	/**
	 * A property indicating if data is collected, true=collection, false=no collection.
	 */
	public static final String RIS_OPTIN = StringTable.toString("", 48);

	/**
	 * A property indicating if offline mode is supported, true=supported, false=not supported.
	 */
	public static final String RIS_SUPPORT_OFFLINE = StringTable.toString("", 5);

	/**
	 * A property indicating if log messages are enabled.
	 */
	public static final String RIS_LOG_MESSAGES = StringTable.toString("", 72);

	/**
	 * A property indicating the URL of the collection server.
	 */
	public static final String RIS_ENDPOINT = StringTable.toString("", 8);

	/**
	 * A property indicating if secure sockets layer is setting is true or false.
	 */
	public static final String RIS_SSL = StringTable.toString("", 12);

	/**
	 * A property indicating if full data is captured.
	 */
	public static final String RIS_FULL_DATA = StringTable.toString("", 25);

	/**
	 * A property indicating if personal information is sent or omitted.
	 */
	public static final String RIS_OMIT_PII = StringTable.toString("", 113);

	private static final String threadNamePrefix = StringTable.toString("", 56);
	private static final String performanceThreadNamePrefix = StringTable.toString("", 53);

	/**
	 * An exception was thrown.
	 */
	public static final int EXCEPTION_THROWN = 0;

	/**
	 * An exception was caught.
	 */
	public static final int EXCEPTION_CAUGHT = 1;

	/**
	 * An exception was not caught.
	 */
	public static final int EXCEPTION_UNCAUGHT = 2;

	/**
	 * End points
	 */
	public static final String COMMERCIAL_END_POINT = StringTable.toString("", 11);
	public static final String FREE_END_POINT = StringTable.toString("", 6);

	private static String companyName;
	private static String companyId;

	private static String applicationName;
	private static String applicationId;
	private static String applicationVersion;
	private static String applicationType;
	private static String applicationInstance;

	static boolean optIn = true;
	private static boolean sendDisabled;
	private static boolean supportOfflineMode = true;
	private static boolean useSsl = true;
	private static boolean fullDataMode = true;
	private static boolean omitPersonalInfo = false;

	private static FlowController flowController;

	private static int sendInterval;

	static boolean applicationStarted;

	private static String serviceEndpoint;


	private static Uuid currentSession;

	private static Sender dispatcher;

	private static final Logger logger;

	static
	{
		logger = agent.getLogger();
		reset();
	}

	public static synchronized void reset()
	{
		if (!applicationStarted)
		{
			currentSession = null;

			companyName = null;
			companyId = null;

			applicationName = null;
			applicationId = null;
			applicationVersion = null;
			applicationType = null;
			applicationInstance = null;

			fullDataMode = getBooleanProperty(RIS_FULL_DATA, true);
			omitPersonalInfo = getBooleanProperty(RIS_OMIT_PII, false);

			optIn = getBooleanProperty(RIS_OPTIN, true);

			sendDisabled = getBooleanProperty(RIS_SEND_DISABLED, false);
			supportOfflineMode = getBooleanProperty(RIS_SUPPORT_OFFLINE, true);
			useSsl = getBooleanProperty(RIS_SSL, true);

			serviceEndpoint = getStringProperty(RIS_ENDPOINT, null);

			sendInterval = 10000;
			flowController = null;

			agent.setContext(null);
			agent.setFullDataMode(fullDataMode);
			agent.setOmitPersonalInfo(omitPersonalInfo);
		}
	}

	public static synchronized boolean isApplicationStarted()
	{
		return applicationStarted;
	}

	/**
	 * Set the amount of time between events sent to the server. Event send interval affects how often 
	 * messages are sent to the server. <b>Must</b> call before start application.
	 * 
	 * @param sendInterval  Amount of time in milliseconds to send data to the server.
	 * @see setFlowController
	 */
	public static synchronized void setSendInterval(int sendInterval)
	{
		if (!applicationStarted )
		{
			if (sendInterval >= 0)
				RuntimeIntelligence.sendInterval = sendInterval;
			else
				logger.info(StringTable.toString("", 65) + (sendInterval) + StringTable.toString("", 111));
		}
	}

	/**
	 * Set the flow control interface. Allows the application to control the
	 * speed of data that is sent to the server. You must call this method before starting the application.
	 * 
	 * @param flowController  The flow controller to use
	 */
	public static synchronized void setFlowController(FlowController flowController)
	{
		if (!applicationStarted)
		{
			RuntimeIntelligence.flowController = flowController;
		}
	}

	/**
	 * Set the UVE Send DISABLED property specifies whether data is saved locally without
	 * being sent to the collection server.
	 * @param disabled specifies whether sending is disabled.
	 */
	public static synchronized void setSendDisabled(boolean disabled)
	{
		sendDisabled = getBooleanProperty(RIS_SEND_DISABLED, disabled);
		if (applicationStarted)
			dispatcher.setTransmitting(!sendDisabled);
	}

	/**
	 * Set the UVE Support Offline Mode property.
	 * @param enabled specifies whether sending is allowed offline.
	 */
	public static synchronized void setSupportOfflineMode(boolean enabled)
	{
		supportOfflineMode = getBooleanProperty(RIS_SUPPORT_OFFLINE, enabled);
		if (applicationStarted)
			dispatcher.setWarnOnly(supportOfflineMode);
	}

	/**
	 * Set the UVE Opt In Property, specifies whether data is collected.
	 * @param enabled specifies whether data is collected
	 */
	public static void setOptIn(boolean enabled)
	{
		optIn = getBooleanProperty(RIS_OPTIN, enabled);
	}

	/**
	 * Returns the UVE Opt In Property, whether data is collected.
	 * @return true if data is collected
	 */
	public static boolean isOptIn()
	{
		return optIn;
	}

	/**
	 * Set the UVE SSL property, whether secure layer is used.
	 * @param enabled secure layer is used
	 */
	public static synchronized void setUseSsl(boolean enabled)
	{
		if (!applicationStarted)
			useSsl = enabled;
	}

	/**
	 * Set the UVE End point, the url of the collection server.
	 * @param endpoint the url of the collection server
	 */
	public static synchronized void setServiceEndpoint(String endpoint)
	{
			if (!applicationStarted)
			{
				if(endpoint != null && (endpoint.endsWith(StringTable.toString("", 96))))
					endpoint += StringTable.toString("", 88);
			serviceEndpoint = endpoint;
			}
	}

	/**
	 * Set the company name.
	 * @param name the company name
	 */
	public static synchronized void setCompanyName(String name)
	{
		if (!applicationStarted)
			companyName = name;
	}

	/**
	 * Set the desired company id.
	 * @param id the company id
	 */
	public static synchronized void setCompanyId(String id)
	{
		if (!applicationStarted)
		{
			if (hasText(id))
				companyId = id;
			else
				logger.info(StringTable.toString("", 126));
		}
	}

	/**
	 * Set the name of the application to be instrumented.
	 * @param name the name of the application to be instrumented
	 */
	public static synchronized void setApplicationName(String name)
	{
		if (!applicationStarted)
			applicationName = name;
	}

	/**
	 * Set the unique ID of the application to be instrumented.
	 * @param id the unique ID of the application to be instrumented
	 */
	public static synchronized void setApplicationId(String id)
	{
		if (!applicationStarted)
		{
			if (hasText(id))
				applicationId = id;
			else
				logger.info(StringTable.toString("", 45));
		}
	}

	/**
	 * Set the version of the application to be instrumented.
	 * @param version of the application to be instrumented
	 */
	public static synchronized void setApplicationVersion(String version)
	{
		if (!applicationStarted)
			applicationVersion = hasText(version) ? version : null;
	}

	/**
	 * Set the type of the application to be instrumented.
	 * @param type of the application to be instrumented
	 */
	public static synchronized void setApplicationType(String type)
	{
		if (!applicationStarted)
			applicationType = hasText(type) ? type : null;
	}

	/**
	 * Set the instance of the application to be instrumented.
	 * @param instance of the application to be instrumented
	 */
	public static synchronized void setApplicationInstance(String instance)
	{
		if (!applicationStarted)
			applicationInstance = hasText(instance) ? instance : null;
	}

	/**
	 * Set the UVE Full Data property.
	 * @param enabled specifies whether full data is captured
	 */
	public static synchronized void setFullDataMode(boolean enabled)
	{
		fullDataMode = getBooleanProperty(RIS_FULL_DATA, enabled);
		if (applicationStarted)
			agent.setFullDataMode(fullDataMode);
	}

	/**
	 * Set the UVE Omit Personal Information property.
	 * @param enabled specifies whether personal information is omitted
	 */
	public static synchronized void setOmitPersonalInfo(boolean enabled)
	{
		omitPersonalInfo = getBooleanProperty(RIS_OMIT_PII, enabled);
	}

	/**
	 * Start the application. This method creates a session, contexts, memory elements
	 * used to start instrumentation. <b>Must</b> call before
	 * recording markers using method performanceProbe.
	 */
	public static synchronized void startApplication()
	{
		if (!applicationStarted && optIn)
		{
			startSession(null, createApplicationContext(null, agent.lookupTrace(1)), null);
		}
	}

	/**
	 * Start the application. This method creates a session, contexts, memory elements
	 * used to start instrumentation.
	 * @param properties Key value pairs that are associated with the session start.
	 */
	public static synchronized void startApplication(Properties properties)
	{
		if (!applicationStarted && optIn)
		{
			startSession(null, createApplicationContext(null, agent.lookupTrace(1)), properties);
		}
	}

	/**
	 * Start the application. This method creates a session, contexts, memory elements
	 * used to start instrumentation.
	 *
	 * @param owner the object with which the session is associated.
	 * @param properties Key value pairs that are associated with the session start.
	 */
	public static synchronized void startApplication(Object owner, Properties properties)
	{
		if (!applicationStarted && optIn)
		{
			startSession(owner, createApplicationContext(null, agent.lookupTrace(1)), properties);
		}
	}

	/**
	 * Start the application explicitly with binary data.
	 * This method creates a session, contexts, memory elements
	 * used to start instrumentation.
	 *
	 * @param owner the object with which the session is associated.
	 * @param binaryInfo the binary information to be explicitly provided
	 * @param properties Key value pairs that are associated with the session start.
	 */
	public static synchronized void startApplication(Object owner, BinaryInfo binaryInfo, Properties properties)
	{
		if (!applicationStarted && optIn)
		{
			startSession(owner, createApplicationContext(binaryInfo, agent.lookupTrace(1)), properties);
		}
	}

	/**
	 * Stop the application.
	 */
	public static synchronized void stopApplication()
	{
		if (applicationStarted)
			stopSession(createApplicationContext(null, agent.lookupTrace(1)), null);
	}

	/**
	 * Stop the application.
	 *
	 * @param properties Key value pairs that are associated with the session stop.
	 */
	public static synchronized void stopApplication(Properties properties)
	{
		if (applicationStarted)
			stopSession(createApplicationContext(null, agent.lookupTrace(1)), properties);
	}

	/**
	 * Stop the application explicitly, providing binary information directly.
	 *
	 * @param binaryInfo the binary information
	 * @param properties Key value pairs that are associated with the session stop.
	 */
	public static synchronized void stopApplication(BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted)
			stopSession(createApplicationContext(binaryInfo, agent.lookupTrace(1)), properties);
	}

	/**
	 * Send a Guard message indicating tamper has been detected.
	 * If an application has not been started, this method will start the application,
	 * send the message, and then stop the application.
	 */
	public static synchronized void sendTamperMessage()
	{
		ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
		boolean appStopable = beginSessionIfNeeded(applicationContext, null);
		Event event = new TamperEvent(getCurrentSession(), applicationContext, null);
		dispatchMessage(appStopable, applicationContext, null, event);
	}

	/**
	 * Send a Guard message indicating tamper has been detected.
	 * If an application has not been started, this method will start the application,
	 * send the message, and then stop the application.
	 *
	 * @param properties User specified Properties that provide further information about this Guard message.
	 */
	public static synchronized void sendTamperMessage(Properties properties)
	{
		ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
		boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
		Event event = new TamperEvent(getCurrentSession(), applicationContext, properties);
		dispatchMessage(appStopable, applicationContext, properties, event);
	}

	/**
	 * Send a UVE Guard message indicating tamper has been detected,
	 * providing explicit defined binary information.
	 * If an application has not been started, this method will start the application,
	 * send the message, and then stop the application.
	 *
	 * @param binaryInfo binary information
	 */
	public static synchronized void sendTamperMessage(BinaryInfo binaryInfo)
	{
		ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
		boolean appStopable = beginSessionIfNeeded(applicationContext, null);
		Event event = new TamperEvent(getCurrentSession(), applicationContext, null);
		dispatchMessage(appStopable, applicationContext, null, event);
	}

	/**
	 * Send UVE Guard message indicating tamper has been detected,
	 * providing explicit defined binary information.
	 * If an application has not been started, this method will start the application,
	 * send the message, and then stop the application.
	 *
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this Guard message.
	 */
	public static synchronized void sendTamperMessage(BinaryInfo binaryInfo, Properties properties)
	{
		ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
		boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
		Event event = new TamperEvent(getCurrentSession(), applicationContext, properties);
		dispatchMessage(appStopable, applicationContext, properties, event);
	}

	public static synchronized void sendExpiredMessage(Token token)
	{
		if (token == null || token.isExpired())
		{
			ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
			boolean appStopable = beginSessionIfNeeded(applicationContext, null);
			Event event = new ExpiredEvent(getCurrentSession(), token == null ? null : token.getID(), applicationContext, null);

			dispatchMessage(appStopable, applicationContext, null, event);
		}
		else
		{
			if (token.isInWarning())
			{
				ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
				boolean appStopable = beginSessionIfNeeded(applicationContext, null);
				Event event = new ExpiryWarningEvent(getCurrentSession(), token.getID(), applicationContext, null);
				dispatchMessage(appStopable, applicationContext, null, event);
			}
		}
	}

	public static synchronized void sendExpiredMessage(Token token, Properties properties)
	{
		if (token == null || token.isExpired())
		{
			ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
			boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
			Event event = new ExpiredEvent(getCurrentSession(), token == null ? null : token.getID(), applicationContext, properties);
			dispatchMessage(appStopable, applicationContext, properties, event);
		}
		else
		{
			if (token.isInWarning())
			{
				ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));
				boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
				Event event = new ExpiryWarningEvent(getCurrentSession(), token.getID(), applicationContext, properties);
				dispatchMessage(appStopable, applicationContext, properties, event);
			}
		}
	}

	public static synchronized void sendExpiredMessage(Token token, BinaryInfo binaryInfo)
	{
		if (token == null || token.isExpired())
		{
			ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
			boolean appStopable = beginSessionIfNeeded(applicationContext, null);
			Event event = new ExpiredEvent(getCurrentSession(), token == null ? null : token.getID(), applicationContext, null);
			dispatchMessage(appStopable, applicationContext, null, event);
		}
		else
		{
			if (token.isInWarning())
			{
				ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
				boolean appStopable = beginSessionIfNeeded(applicationContext, null);
				Event event = new ExpiryWarningEvent(getCurrentSession(), token.getID(), applicationContext, null);
				dispatchMessage(appStopable, applicationContext, null, event);
			}
		}
	}

	public static synchronized void sendExpiredMessage(Token token, BinaryInfo binaryInfo, Properties properties)
	{
		if (token == null || token.isExpired())
		{
			ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
			boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
			Event event = new ExpiredEvent(getCurrentSession(), token == null ? null : token.getID(), applicationContext, properties);
			dispatchMessage(appStopable, applicationContext, properties, event);
		}
		else
		{
			if (token.isInWarning())
			{
				ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));
				boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
				Event event = new ExpiryWarningEvent(getCurrentSession(), token.getID(), applicationContext, properties);
				dispatchMessage(appStopable, applicationContext, properties, event);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report a feature being used.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 */
	public static synchronized void featureTick(String featureID)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				// 0 = tick, 1 = start, 2 = stop
				sendFeature(agent.lookupTrace(1), null, featureID, 0, null);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report a feature being used.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void featureTick(String featureID, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), null, featureID, 0, properties);
			}
		}
	}

	/**
	 * Send a UVE feature event to report a feature being used.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 * @param binaryInfo binary information.
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void featureTick(String featureID, BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), binaryInfo, featureID, 0, properties);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report that a feature was entered.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 */
	public static synchronized void featureStart(String featureID)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), null, featureID, 1, null);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report that a feature was entered.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void featureStart(String featureID, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), null, featureID, 1, properties);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report that a feature was entered.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 * @param binaryInfo binary information.
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void featureStart(String featureID, BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), binaryInfo, featureID, 1, properties);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report that a feature was exited.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature.
	 */
	public static synchronized void featureStop(String featureID)
	{
		if (applicationStarted&& optIn )
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), null, featureID, 2, null);
			}
		}
	}

	/**
	 * Send a UVE Feature event to report that a feature was exited.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void featureStop(String featureID, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), null, featureID, 2, properties);
			}
		}
	}

	/**
	 * Send a UVE feature event to report that a feature was exited.
	 * If a session is active and opt-in is enabled, the feature event is sent.
	 *
	 * @param featureID unique identifier for a feature
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event
	 */
	public static synchronized void featureStop(String featureID, BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			if (hasText(featureID))
			{
				sendFeature(agent.lookupTrace(1), binaryInfo, featureID, 2, properties);
			}
		}
	}

	/**
	 * Send a UVE System Profile message.
	 */
	public static synchronized void systemProfile()
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncEvent(kvp, (BinaryInfo) null, (Properties) null);
		}
	}

	/**
	 * Send a UVE System Profile message.
	 *
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void systemProfile(Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncEvent(kvp, (BinaryInfo) null, properties);
		}
	}

	/**
	 * Send a UVE System Profile message.
	 *
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void systemProfile(BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncEvent(kvp, binaryInfo, properties);
		}
	}

	/**	
	 * @deprecated
	 * Send a UVE Performance Profile.
	 * Performance Profile requires an application startup and shutdown
	 */
	@Deprecated
	public static synchronized void performanceProbe()
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);
			sendAsyncPerformance(kvp, null, null, null);
		}
	}

	/**
	 * Send a UVE Performance Profile, with a custom marker if provided.
	 * Performance Profile requires an application startup and shutdown
	 *
	 * @param marker a customer defined text to be associated with this event
	 */
	public static synchronized void performanceProbe(String marker)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncPerformance(kvp, marker, null, null);
		}
	}

	/**	
	 * @deprecated
	 * Send a UVE Performance Profile.
	 * Performance Profile requires an application startup and shutdown
	 *
	 * @param properties User specified Properties that provide further information about this event.
	 */
	@Deprecated
	public static synchronized void performanceProbe(Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);
			sendAsyncPerformance(kvp, null, null, properties);
		}
	}

	/**
	 * Send a UVE Performance Profile, with a custom marker if provided.
	 * Performance Profile requires an application startup and shutdown
	 *
	 * @param marker a customer defined text to be associated with this event
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void performanceProbe(String marker, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);
			sendAsyncPerformance(kvp, marker, null, properties);
		}
	}

	/**	
	 * @deprecated
	 * Send a UVE Performance Profile, with explicitly 
	 * defined binary information if provided.
	 * Performance Profile requires an application startup and shutdown
	 *
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event.
	 */
	@Deprecated
	public static synchronized void performanceProbe(BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncPerformance(kvp, null, binaryInfo, properties);
		}
	}

	/**
	 * Send a UVE Performance Profile, with a custom marker if provided.
	 * Performance Profile requires an application startup and shutdown
	 *
	 * @param marker a customer defined text to be associated with this event
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void performanceProbe(String marker, BinaryInfo binaryInfo, Properties properties)
	{
		if (applicationStarted && optIn)
		{
			KeyValuePair kvp = agent.lookupTrace(1);

			sendAsyncPerformance(kvp, marker, binaryInfo, properties);
		}
	}

	/**
	 * Send a UVE Exception event to report an exception.
	 * @param throwable the exception that was thrown
	 * @param throwType the method by which the exception was detected; one of
	 * EXCEPTION_THROWN, EXCEPTION_CAUGHT, or EXCEPTION_UNCAUGHT.
	 */
	public static synchronized void reportException(Throwable throwable, int throwType)
	{
		try
		{
			if (applicationStarted && optIn)
			{
				if (lastException.get() != throwable)
				{
					ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));

					ExceptionEvent message = new ExceptionEvent(getCurrentSession(), throwType, throwable, applicationContext, null);
					dispatcher.enqueue(message);

					lastException.set(throwable);
				}
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch (Throwable th)
		{
			logger.error(th.getLocalizedMessage());
		}
	}

	/**
	 * Send a UVE Exception event to report an exception.
	 * @param throwable the exception that was thrown
	 * @param throwType the method by which the exception was detected; one of
	 * EXCEPTION_THROWN, EXCEPTION_CAUGHT, or EXCEPTION_UNCAUGHT.
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void reportException(Throwable throwable, int throwType, Properties properties)
	{
		try
		{
			if (applicationStarted && optIn)
			{
				if (lastException.get() != throwable)
				{
					ApplicationContext applicationContext = createApplicationContext(null, agent.lookupTrace(1));

					ExceptionEvent message = new ExceptionEvent(getCurrentSession(), throwType, throwable, applicationContext, properties);
					dispatcher.enqueue(message);

					lastException.set(throwable);
				}
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch (Throwable th)
		{
			logger.error(th.getLocalizedMessage());
		}
	}

	/**
	 * Send a UVE Exception event to report an exception.
	 *
	 * @param throwable the exception that was thrown
	 * @param throwType the method by which the exception was detected; one of
	 * EXCEPTION_THROWN, EXCEPTION_CAUGHT, or EXCEPTION_UNCAUGHT.
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void reportException(Throwable throwable, int throwType, BinaryInfo binaryInfo, Properties properties)
	{
		try
		{
			if (applicationStarted && optIn)
			{
				if (lastException.get() != throwable)
				{
					ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));

					ExceptionEvent message = new ExceptionEvent(getCurrentSession(), throwType, throwable, applicationContext, properties);
					dispatcher.enqueue(message);

					lastException.set(throwable);
				}
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch (Throwable th)
		{
			logger.error(th.getLocalizedMessage());
		}
	}

	/**
	 * Send a UVE Exception event to report an exception.
	 * @param throwable the exception that was thrown
	 * @param throwType the method by which the exception was detected; one of
	 * EXCEPTION_THROWN, EXCEPTION_CAUGHT, or EXCEPTION_UNCAUGHT.
	 * @param callStack the string representation of the call stack
	 * @param message the string representation of the throwable
	 * @param binaryInfo binary information
	 * @param properties User specified Properties that provide further information about this event.
	 */
	public static synchronized void reportException(Throwable throwable, int throwType, String callStack, String message, BinaryInfo binaryInfo, Properties properties)
	{
		try
		{
			if (applicationStarted && optIn)
			{
				if (lastException.get() != throwable)
				{
					ApplicationContext applicationContext = createApplicationContext(binaryInfo, agent.lookupTrace(1));

					ExceptionEvent event = new ExceptionEvent(getCurrentSession(), throwType, throwable, applicationContext, properties);
					event.setMessage(callStack);
					event.setDetail(message);
					dispatcher.enqueue(event);

					lastException.set(throwable);
				}
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch (Throwable th)
		{
			logger.error(th.getLocalizedMessage());
		}
	}

	static synchronized void reportExceptionDetails(Throwable throwable, int throwType, String callStack, String message, BinaryInfo binaryInfo, KeyValuePair kvp, Properties properties)
	{
		try
		{
			if (lastException.get() != throwable)
			{
				ApplicationContext applicationContext = createApplicationContext(binaryInfo, kvp);
				boolean appStopable = beginSessionIfNeeded(applicationContext, properties);
				ExceptionEvent event = new ExceptionEvent(getCurrentSession(), throwType, throwable, applicationContext, properties);
				event.setMessage(callStack);
				event.setDetail(message);
				dispatchMessage (appStopable, applicationContext, properties, event);

				lastException.set(throwable);
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch (Throwable th)
		{
			logger.error(th.getLocalizedMessage());
		}
	}

	static Connector createTransport(boolean secure, String defaultServiceEndpoint)
	throws MalformedURLException
	{
		try
		{
			secure = getBooleanProperty(RIS_SSL, secure);
			String endpoint = getStringProperty(RIS_ENDPOINT, hasText(defaultServiceEndpoint) ? defaultServiceEndpoint : COMMERCIAL_END_POINT);

			return agent.openConnection(secure, endpoint);
		}
		catch (IOException e)
		{
			if (e instanceof MalformedURLException)
			{
				throw (MalformedURLException) e;
			}

			throw new RuntimeException(e);
		}
	}

	private static void startSession(Object owner, ApplicationContext applicationContext, Properties properties)
	{
		if (Uuid.isValid(companyId))
		{
			if (Uuid.isValid(applicationId))
			{
				try
				{
					agent.setOmitPersonalInfo(omitPersonalInfo);
					agent.setContext(owner);
					if(applicationInstance==null)applicationInstance = agent.getPersistedId();

					dispatcher = agent.createReportSource(
							new CompanyInfo(companyName, companyId),
							new ApplicationDescriptor(applicationId, applicationName, applicationVersion, applicationType, applicationInstance),
							createFlowController(),
							createTransport(useSsl, serviceEndpoint));
					dispatcher.setTransmitting(!sendDisabled);
					dispatcher.setWarnOnly(supportOfflineMode);

					currentSession = dispatcher.getUuid();

					agent.setFullDataMode(fullDataMode);

					SessionContext sessionContext = new SessionContext(currentSession, applicationContext, properties);
					dispatcher.start(sessionContext);

					SessionStartEvent sessionStartEvent = new SessionStartEvent(currentSession, applicationContext, null);
					dispatcher.enqueue(sessionStartEvent);

					applicationStarted = true;
				}
				catch (MalformedURLException e)
				{
					logger.error(e.toString());
				}
			}
			else
			{
				logger.error(StringTable.toString("", 64) + applicationId + StringTable.toString("", 36));
			}
		}
		else
		{
			logger.error(StringTable.toString("", 54) + companyId + StringTable.toString("", 97));
		}
	}

	private static void stopSession(ApplicationContext applicationContext, Properties properties)
	{
		applicationStarted = false;
		Thread currentThread = Thread.currentThread();
		int currentThreadPriority = currentThread.getPriority();

		try
		{
			if (dispatcher != null)
			{
				dispatcher.onIdle();

				if (currentSession != null)
				{
					if (fullDataMode)
					{
						try
						{
							currentThread.setPriority(currentThreadPriority + 2);
						}
						catch (Exception e )
						{
						}

						// wait for pending asynchronous messages
						while (!activeThreads.isEmpty())
						{
							Thread.yield();
						}
					}

					SessionStopEvent sessionStopEvent = new SessionStopEvent(currentSession, applicationContext, properties);
					dispatcher.enqueue(sessionStopEvent);

					AppStopEvent stopNotifyTask = new AppStopEvent(currentSession, applicationContext, properties);
					dispatcher.enqueue(stopNotifyTask);
				}

				dispatcher.stop();
			}

			agent.setContext(null);
		}
		finally
		{
			try
			{
				currentThread.setPriority(currentThreadPriority);
			}
			catch (Exception e)
			{
			}

			dispatcher = null;
			currentSession = null;
		}
	}

	static void sendFeature(KeyValuePair kvp, BinaryInfo binaryInfo, String featureName, int featureType, Properties properties)
	{
		ApplicationContext applicationContext = createApplicationContext(binaryInfo, kvp);
		FeatureEvent featureEvent = new FeatureEvent(getCurrentSession(), featureName, applicationContext, properties, featureType);
		dispatcher.enqueue(featureEvent);
	}

	private static final ThreadLocal lastException = new ThreadLocal();

	private static void sendAsyncEvent(final KeyValuePair kvp, final BinaryInfo binaryInfo, final Properties properties)
	{
		synchronized (activeThreads)
		{
			// Allow at most maxThreads pending systemProfile messages
			int numThreads = activeThreads.size();
			if (numThreads < maxThreads)
			{
				final Uuid session = getCurrentSession();
				final Sender sender = dispatcher;
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Thread currentThread = Thread.currentThread();

							currentThread.setPriority(Thread.NORM_PRIORITY + 1);
							currentThread.setName(threadNamePrefix + hashCode());

							ApplicationContext applicationContext = createApplicationContext(binaryInfo, kvp);
							SystemProfileEvent systemProfileEvent = new SystemProfileEvent(session, applicationContext, properties);
							sender.enqueue(systemProfileEvent);
						}
						finally
						{
							activeThreads.remove(this);
						}
					}
				};

				activeThreads.add(t);
				t.start();
			}
		}
	}

	private static void sendAsyncPerformance(final KeyValuePair kvp, final String marker, final BinaryInfo binaryInfo, final Properties properties)
	{
		synchronized (activeThreads)
		{
			// Allow at most maxThreads pending performanceProbe messages
			int numThreads = activeThreads.size();
			if (numThreads < maxThreads)
			{
				final Uuid session = getCurrentSession();
				final Sender sender = dispatcher;
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Thread currentThread = Thread.currentThread();

							currentThread.setPriority(Thread.NORM_PRIORITY + 1);
							currentThread.setName(performanceThreadNamePrefix + hashCode());

							ApplicationContext applicationContext = createApplicationContext(binaryInfo, kvp);
							PerformanceProbeEvent performanceProbeMessage = new PerformanceProbeEvent(session, marker, applicationContext, properties);
							sender.enqueue(performanceProbeMessage);
						}
						finally
						{
							activeThreads.remove(this);
						}
					}
				};

				activeThreads.add(t);
				t.start();
			}
		}
	}

	private static boolean beginSessionIfNeeded(ApplicationContext applicationContext, Properties properties)
	{
		boolean appStopable = !isApplicationStarted();
		if (appStopable )
			startSession(null, applicationContext, properties);
		return appStopable;
	}

	private static void dispatchMessage(boolean appStopable, ApplicationContext applicationContext, Properties properties, Event event)
	{
		if (applicationStarted)
		{
			dispatcher.enqueue(event);
			// if the session was started only for this message,
			// stop it again
			if (appStopable)
				stopSession(applicationContext, properties);
		}
	}

	private static FlowController createFlowController()
	{
		return flowController == null ? new DefaultFlowController(sendInterval) : flowController;
	}

	private static Uuid getCurrentSession()
	{
		return currentSession;
	}

	private static Vector<Thread> activeThreads;
	private static int maxThreads = 128;

	static
	{
		activeThreads = new Vector<>(maxThreads);
	}

	private static boolean hasText(String text)
	{
		return (text != null && text.length() > 0);
	}

	private static boolean getBooleanProperty(String propertyName, boolean defaultValue)
	{
		String property = System.getProperty(propertyName);
		return hasText(property) ? Boolean.valueOf(property).booleanValue() : defaultValue;
	}

	private static String getStringProperty(String propertyName, String defaultValue)
	{
		String property = System.getProperty(propertyName);
		return hasText(property) ? property : defaultValue;
	}

	private static ApplicationContext createApplicationContext(BinaryInfo binaryInfo, KeyValuePair kvp)
	{
		return binaryInfo == null
			   ? (kvp == null ? null : new ApplicationContext(null, 0L, null, null, kvp.key, kvp.value))
			   : (kvp == null ? new ApplicationContext(binaryInfo.name, binaryInfo.timestamp, binaryInfo.version, binaryInfo.id, null, null) : new ApplicationContext(binaryInfo.name, binaryInfo.timestamp, binaryInfo.version, binaryInfo.id, kvp.key, kvp.value));
	}

	/**
	 * The comment that the send-report prompt starts with: none is known before the user enters one.
	 */
	static String getUserComment()
	{
		return null;
	}

	/**
	 * The contact that the send-report prompt starts with: none is known before the user enters one.
	 */
	static String getUserContact()
	{
		return null;
	}

	static synchronized String getApplicationName()
	{
		return applicationName;
	}

	static synchronized String getCompanyName()
	{
		return companyName;
	}
}
