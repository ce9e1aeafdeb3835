package com.google.ads;

/**
 * Stand-in for the ad SDK's ad request: an empty request.
 */
public class AdRequest {
}
