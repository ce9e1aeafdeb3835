/*
 * Keeps one HMAC-SHA256 Mac per application context, keyed by a per-install secret and the
 * device's ANDROID_ID, both stored in the private "device_verifier" preferences. refresh builds
 * the Mac and makes a new secret when none is stored or the stored id differs. sign calls refresh
 * on first use and returns the MAC as lowercase hex. verify signs the data again and compares the
 * result with the given signature. sign and refresh share the Mac under the instance lock.
 */
package game;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs and checks the rows of the local purchase database. The signature is an HMAC-SHA256,
 * written as hex, keyed with a random secret made once per install together with the device id,
 * so a row copied from another install or device, or edited by hand, fails verify().
 */
public final class DeviceVerifier {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(DeviceVerifier.class);

    private static DeviceVerifier instance;

    private final Context context;
    private final SharedPreferences prefs;
    private Mac mac;

    private DeviceVerifier(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("device_verifier", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceVerifier getInstance(Context context) {
        // One instance per application (the process has one; a test run may start several).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceVerifier(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the signing key. Returns true when a new key had to be made (first start, or the
     * stored key belongs to another device): rows signed before then no longer verify.
     */
    public synchronized boolean refresh() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is replaced, so the equals check and the key concatenation never see null.
        if (device == null) {
            device = "";
        }
        String secret = prefs.getString("secret", null);
        // A change of ANDROID_ID after the secret was stored counts like a first run and yields a
        // new secret.
        boolean renewed = secret == null || !device.equals(prefs.getString("device", null));
        if (renewed) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = toHex(bytes);
            // commit writes the secret and its device id before the Mac is built from them.
            prefs.edit().putString("secret", secret).putString("device", device).commit();
            log.info("DeviceVerifier new key");
        }
        try {
            mac = Mac.getInstance("HmacSHA256");
            // The key bytes are the hex secret followed by the device id in UTF-8, so a change in
            // either gives a different MAC for the same data.
            mac.init(new SecretKeySpec((secret + device).getBytes("UTF-8"), "HmacSHA256"));
        } catch (Exception e) {
            throw new IllegalStateException("HmacSHA256 not available", e);
        }
        return renewed;
    }

    public synchronized String sign(String data) {
        // The first sign builds the Mac; a later refresh replaces it.
        if (mac == null) {
            refresh();
        }
        try {
            return toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean verify(String data, String signature) {
        if (signature == null) {
            return false;
        }
        // The signature must match byte for byte the lowercase hex that sign produces, so an
        // uppercase copy of a valid MAC returns false.
        return MessageDigest.isEqual(sign(data).getBytes(), signature.getBytes());
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is masked after the shift, so sign extension has no effect: byte -1
            // gives 15 and 15, written "ff".
            sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16));
            sb.append(Character.forDigit(bytes[i] & 15, 16));
        }
        return sb.toString();
    }
}
