// Stand-in for AdMob's InitializationStatus (not served here): the status handed to the init listener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
