/*
 * Declares the platform services the instrumentation relies on: agent name and version, calendar,
 * foreground and personal-info settings, an event sink for logging, factories for report sessions,
 * HTTP connections and data stores, device and hardware probes, app start and stop hooks, and
 * fault reporting and filtering. MessageSender obtains one through SupportKitLoader and takes its
 * logger and user-agent string from it.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public abstract interface Platform {

	public abstract String getAgentName();
	public abstract String getAgentVersion();

	public abstract Calendar getCalendar();

	public abstract void setInForeground(boolean inForeground);
	public abstract void setOmitPersonalInfo(boolean omitPersonalInfo);
	public abstract boolean isOmitPersonalInfo();

	public abstract void setDisplayable(Object obj);

	public abstract EventSink getEventSink();

	/**
	 * Takes the same arguments as MessageSender's four-argument constructor.
	 */
	public abstract ReportSession createReportSession(CompanyInfo co, ApplicationInfo app, FlowController controller, ConnectionFactory connectionFactory);

	public abstract ConnectionFactory createConnectionFactory(boolean secure, String server) throws IOException;

	public abstract DataStore createDataStore(String storeName, FlowController controller);

	public abstract DisplayInfo getDisplayInfo();
	public abstract VideoInfo getVideoInfo();
	public abstract MemorySample getMemorySample();
	public abstract MemoryRegion[] getMemoryRegions();
	public abstract String getDeviceKey();
	public abstract HostInfo getHostInfo();
	public abstract byte[] encodeBytes(String text);
	public abstract NetworkInterfaceInfo[] getNetworkInterfaces();
	/**
	 * getProcessors, getMemoryRegions, getCpuUtilization and getDomainName match the calls the
	 * cpu, disk and domain elements make when they collect data.
	 */
	public abstract ProcessorInfo[] getProcessors();
	public abstract int getCpuUtilization();
	public abstract String getDomainName();
	public abstract MemoryInfo getMemoryInfo();
	public abstract StringPair getManufacturerModel();
	public abstract OperatingSystemInfo getOperatingSystemInfo();
	public abstract TimeZoneInfo getTimeZoneInfo();
	public abstract NameValuePair getNameValuePair(int idx);
	public abstract void onAppStart(Object key, Date at);
	public abstract void onAppStop(Object key, Date at);
	public abstract byte[] getDeviceIdBytes();
	/**
	 * FaultEvent calls reportFault from its constructor, passing itself as the second argument.
	 */
	public abstract void reportFault(Throwable exc, FaultEvent faultEvent);
	public abstract boolean filterFault(Object source, Throwable throwable, ReportField field);
	public abstract String getPersistedId();
}
