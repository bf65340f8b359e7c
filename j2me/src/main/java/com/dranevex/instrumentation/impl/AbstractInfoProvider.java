package com.dranevex.instrumentation.impl;

/**
 * Holds the enabled flag and a lazily computed value that falls back to a generated Uuid.
 */
public abstract class AbstractInfoProvider implements Platform {

    private String cachedValue;
    protected boolean enabled;
    protected final String NOT_AVAILABLE = "N/A";
    
    protected AbstractInfoProvider() {
    	cachedValue = null;
        enabled  = false;
    }
    
    public void setEnabled(boolean b){
        enabled = b;
    }
    
    public boolean isEnabled(){
        return enabled;
    }
    
    private String createDefaultString() {
        return new Uuid().toString();
    }
    
    /**
     * Fills the cache first but returns a fresh computeValue result.
     */
    public String getValue() {
        getCachedValue();
        return computeValue();
    }

    /**
     * Computed once; a null result is replaced by a new Uuid, whose storeValue result is ignored.
     * An exception leaves the cache null, so the next call retries.
     */
    public String getCachedValue() {
        if (cachedValue == null) {
            try {
                cachedValue = computeValue();
                if (cachedValue == null) {
                    cachedValue = createDefaultString();
                    storeValue(cachedValue);
                }
            } catch(Exception e) {
                cachedValue = null;
            }
        }
        return cachedValue;
    }

    /**
     * Default yields null, so each instance generates its own Uuid.
     */
    protected String computeValue() {
        return null;
    }

    protected boolean storeValue(String value) {
        return false;
    }
}
