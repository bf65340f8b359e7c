package com.dranevex.instrumentation.impl;

/**
 * Holds the omit-personal-information flag and a lazily resolved id that falls back to a generated Uuid.
 */
public abstract class AbstractInfoProvider implements Platform {

    private String cachedId;
    protected boolean omitPersonalInfo;
    protected final String NOT_AVAILABLE = "N/A";
    
    protected AbstractInfoProvider() {
    	cachedId = null;
        omitPersonalInfo  = false;
    }
    
    public void setOmitPersonalInfo(boolean flag){
        omitPersonalInfo = flag;
    }
    
    public boolean isOmitPersonalInfo(){
        return omitPersonalInfo;
    }
    
    private String generateUuid() {
        return new Uuid().toString();
    }
    
    /**
     * Resolves the id first but returns a fresh loadId result.
     */
    public String getPersistedId() {
        resolveId();
        return loadId();
    }

    /**
     * Computed once; a null result is replaced by a new Uuid, whose storeId result is ignored.
     * An exception leaves the cache null, so the next call retries.
     */
    public String resolveId() {
        if (cachedId == null) {
            try {
                cachedId = loadId();
                if (cachedId == null) {
                    cachedId = generateUuid();
                    storeId(cachedId);
                }
            } catch(Exception e) {
                cachedId = null;
            }
        }
        return cachedId;
    }

    /**
     * Default yields null, so each instance generates its own Uuid.
     */
    protected String loadId() {
        return null;
    }

    protected boolean storeId(String value) {
        return false;
    }
}
