// Stand-in for the MoPub SDK (discontinued, not served): why a banner failed to load.
package com.mopub.mobileads;

/**
 * Only NO_FILL exists here; MoPub's enum lists many more codes, such as NETWORK_TIMEOUT.
 */
public enum MoPubErrorCode { NO_FILL }
