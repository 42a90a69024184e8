// Stand-in for Google Mobile Ads (not on Maven Central): the status handed to the initialisation listener.
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map here, unlike the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
