package com.dranevex.instrumentation.impl;

import com.dranevex.instrumentation.FlowController;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public interface Platform {
    String getProductName();

    String getVendorName();

    Calendar getCalendar();

    void setCompressed(boolean contextListener);

    void setSecure(boolean contextListener);

    boolean isReady();

    void setContext(Object obj);

    Logger getWriterFactory();

    LoadedModule[] getSections();

    String getIdentity();

    LocationInfo getLocation();

    byte[] encodeUtf8(String otherProtocolVersion);

    EntryInfo[] getEntries();

    CpuInfo[] getFiles();

    int getProcessId();

    String getUserName();

    CounterInfo getScope();

    NameValuePair getVersionInfo();

    OsInfo getOsInfo();

    Counters getCounters();

    DisplayInfo getJvmStats();

    DisplayIdentity getTimingStats();

    TimeRange getProcessInfo();

    KeyValuePair lookupTrace(int otherClass);

    void recordStart(Object obj, Date date);

    void recordEnd(Object obj, Date date);

    byte[] getRawData();

    void reportError(Throwable throwable, ExceptionEvent dispatcher);

    boolean handleFailure(Object obj, Throwable throwable, NamedPair dispatcher);

    String getDescription();

    Uploader createUploader(String storage, FlowController classLoadListener);

    Connector openConnection(boolean contextListener, String string) throws IOException;

    Sender createReportSource(Application source, ApplicationDescriptor settings, FlowController app, Connector connector);
}
