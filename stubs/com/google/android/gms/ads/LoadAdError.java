// Stand-in for the ad SDK's LoadAdError (the SDK is not served as a plain jar).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
