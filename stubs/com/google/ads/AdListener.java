package com.google.ads;

/**
 * Stand-in for the ad SDK's ad listener: the callbacks without their ad argument.
 */
public interface AdListener {
    void onDismissScreen();

    void onReceiveAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onLeaveApplication();
}
