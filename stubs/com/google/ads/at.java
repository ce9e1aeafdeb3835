package com.google.ads;

/**
 * Stand-in for the ad SDK's ad request (obfuscated): an empty request.
 */
public class at {
}
