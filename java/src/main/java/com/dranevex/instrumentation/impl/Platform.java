/*
 * Contract for the host-specific side of the instrumentation: machine and runtime facts, identity,
 * hashing, logging, the failure prompt, and the upload and connection objects. JavaSePlatform
 * implements it for a plain VM, and report elements reach it through XmlElement.platform.
 */
package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public interface Platform {
    String getProductName();

    String getVendorName();

    Calendar getCalendar();

    void setFullDataMode(boolean fullDataMode);

    void setOmitPersonalInfo(boolean omitPersonalInfo);

    boolean isOmitPersonalInfo();

    void setContext(Object obj);

    Logger getLogger();

    StorageVolume[] getStorageVolumes();

    String getIdentity();

    LocationInfo getLocation();

    byte[] hash(String text);

    NetworkInterfaceInfo[] getNetworkInterfaces();

    CpuInfo[] getProcessors();

    int getCpuUtilization();

    String getUserName();

    CounterInfo getScope();

    NameValuePair getManufacturerModel();

    OsInfo getOsInfo();

    TimeZoneInfo getTimeZoneInfo();

    DisplayInfo getDisplayInfo();

    VideoInfo getVideoInfo();

    MemorySample getMemorySample();

    /**
     * In JavaSePlatform, index counts frames above the caller, and the result is null when the
     * stack is shorter.
     */
    KeyValuePair lookupTrace(int index);

    void recordStart(Object obj, Date date);

    void recordEnd(Object obj, Date date);

    byte[] getDeviceIdBytes();

    void reportError(Throwable throwable, ExceptionEvent event);

    /**
     * JavaSePlatform returns false when no dialog can be shown; otherwise it writes the user's
     * answer, comment and contact back into context.
     */
    boolean handleFailure(Object obj, Throwable throwable, NamedPair context);

    String getPersistedId();

    Uploader createUploader(String storage, FlowController flowController);

    Connector openConnection(boolean secure, String server) throws IOException;

    Sender createReportSource(CompanyInfo company, ApplicationDescriptor application, FlowController flowController, Connector connector);
}
