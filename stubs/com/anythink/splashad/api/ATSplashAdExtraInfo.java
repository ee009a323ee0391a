/**
 * Stand-in for the TopOn (AnyThink) ads SDK (an ad service, not rebuilt): extra facts given when a
 * splash ad is dismissed.
 */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
