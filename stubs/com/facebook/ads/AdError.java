// Stand-in for Facebook's Audience Network, which no registry here serves.
package com.facebook.ads;

/**
 * Carries no code or message, unlike Facebook's.
 */
public class AdError {
}
