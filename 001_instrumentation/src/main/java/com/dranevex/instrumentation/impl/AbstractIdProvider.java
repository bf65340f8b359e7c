package com.dranevex.instrumentation.impl;

/**
 * Abstract superclass for client IDs.
 */
public abstract class AbstractIdProvider implements ClientInfo {

	protected final String fallbackId = BitLevel.valueOf("", 121);

	private String cachedId = null;

	/**
	 * Flag indicating whether ID support is enabled.
	 */
	protected boolean enabled = false;

	/**
	 * Protected constructor for subclasses.
	 */
	protected AbstractIdProvider() {}

	/**
	 * Enables or disables ID support.
	 * @param enable <code>true</code> to enable ID support, otherwise
	 *   <code>false</code>.
	 */
	public void setEnabled(boolean enable) { enabled = enable; }
	
	/**
	 * Determines whether ID support is enabled.
	 * @return <code>true</code> if enabled, otherwise <code>false</code>.
	 */
	public boolean isEnabled() { return enabled; }
	
	/**
	 * Returns a new token created from a fresh <code>ParamMap</code>.
	 * @return The token.
	 */
	private String createToken() { return new ParamMap().toString(); }

	/**
	 * Makes sure an ID has been loaded or created, then returns the stored ID.
	 * @return The stored ID, or <code>null</code> if none was stored.
	 */
	public String getId() {
		loadId();
		return readStoredId();
	}

	/**
	 * Loads the stored ID into the cache, creating and storing a new one if
	 * none was stored.
	 * @return The cached ID, or <code>null</code> on failure.
	 */
	public String loadId() {
		if (cachedId == null) {
			try {
				cachedId = readStoredId();
				if (cachedId == null) {
					cachedId = createToken();
					storeId(cachedId);
				}
			} catch (Exception e) {
				cachedId = null;				// never cache an exception value
			}
		}
		return cachedId;
	}
	
	/**
	 * Recalls the saved ID.
	 * @return Returns the saved ID or, if not saved, <code>null</code>.
	 */
	protected String readStoredId() { return null; }

	/**
	 * Persists an ID.
	 * @param id The ID being saved.
	 * @return Returns <code>true</code> if the ID was saved, otherwise
	 *   <code>false</code>.
	 */
	protected boolean storeId(String id) { return false; }
}
