// Stand-in for MoPub's SDK, which no registry here serves; its requests do not fail.
package com.mopub.nativeads;

/**
 * No constants, unlike MoPub's.
 */
public enum NativeErrorCode {
}
