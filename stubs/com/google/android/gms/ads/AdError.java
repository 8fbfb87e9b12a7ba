// Stand-in for the ad SDK's AdError (the SDK is not served as a plain jar).
package com.google.android.gms.ads;

public class AdError {
}
