package com.google.ads;

/**
 * Stand-in for the ad SDK's ad listener (obfuscated). The app counts the callbacks as
 * a retry, b load, c error, d shown, e click.
 */
public interface ak {
    void a();

    void b();

    void c();

    void d();

    void e();
}
