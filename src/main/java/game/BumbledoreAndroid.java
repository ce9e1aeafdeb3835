/*
 * Android entry activity that builds the shared game services, embeds the game view and an ad
 * banner in one full-screen layout, and forwards lifecycle and back-key events. onCreate creates
 * the cipher, install session, optional purchase manager and ad banner, then passes them in one
 * GameContext to the rendering wrapper. onStart, onStop and onDestroy drive billing and the
 * analytics session, and onDestroy ends the whole process.
 */
package game;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.util.Analytics;
import app.util.AppClock;
import app.xml.XorCipher;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class BumbledoreAndroid extends AndroidApplication{
    private static final com.google.code.microlog4android.Logger log =
            com.google.code.microlog4android.LoggerFactory.getLogger(BumbledoreAndroid.class);

    private static final byte[] xorKey = { };
    private static final byte[] encodedText = { };
    /**
     * Set in onCreate; onKeyDown checks it for null in case a key arrives before setup finishes.
     */
    private GameContext gameContext;
    

    /**
     * Stays null if construction fails, and every lifecycle method checks for that before using
     * it.
     */
    private InAppPurchaseManager purchaseManager;
    private AdBanner adManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before any other setup, presumably so the app clock is started early.
        AppClock.now();
        
        Bootstrap.initOnce(this);

        // Catches Error rather than Exception, so a failure here is logged and startup goes on
        // without a stored window manager.
        try {
            AndroidPlatform.windowManager = this.getWindowManager();
        } catch (Error err) {
            log.error("Failed to initialize window manager", err);
        }

        super.onCreate(savedInstanceState);

        XorCipher cipher = new XorCipher("BumbledoreAndroid");
        // The same cipher instance reads the install log here and is then shared through
        // GameContext.
        SessionInfo sessionInfo = InstallLogs.loadOrCreateInstallLog(cipher);
        Analytics.setUserId(String.valueOf(sessionInfo.getUuid()));

        // The local copy lets GameContext receive null when billing setup throws, instead of a
        // half-built manager.
        InAppPurchaseManager pm = null;
        try {
            this.purchaseManager = new InAppPurchaseManager(this);
            pm = purchaseManager;
        } catch (Exception e) {
            log.error("Failed to initialize purchase manager", e);
        }

        adManager = new AdBanner(this, "");
        gameContext = new GameContext(cipher, sessionInfo, pm, adManager);
        LibraryWrapper wrapper = new LibraryWrapper(gameContext);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Disables GL20, accelerometer, compass and depth/stencil buffers.
        cfg.useGL20 = false;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.depth = 0;
        cfg.stencil = 0;

        RelativeLayout layout = new RelativeLayout(this);
        // requestWindowFeature must run before content is set; if the window already has content
        // it throws, and the app then keeps its title bar and continues.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            log.info("Content already displayed, cannot request FEATURE_NO_TITLE", e);
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Clears the opposite flag so nothing overrides the full-screen request.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        FrameLayout.LayoutParams params1 = AndroidApplication.createLayoutParams();
        View view_1 = initializeForView(wrapper, cfg);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(AndroidApplication.createLayoutParams());                      
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams params_ad = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_ad.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_ad.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        
        // The game view is added first and the ad second, so the ad, pinned to the top-right,
        // draws over the game.
        layout.addView(view_1, params2);
        layout.addView(adManager.getView(), params_ad);
        setContentView(layout, params1);    
     
    }

    @Override
    protected void onStart(){
        super.onStart();
        if(this.purchaseManager != null) {
            this.purchaseManager.start2();
        }
        Analytics.startSession();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(this.purchaseManager != null) {
            // Billing shuts down through a static call, but only when the manager was created.
            InAppPurchaseManager.shutdownBilling();
        }
        Analytics.endSession();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (this.purchaseManager != null) {
            purchaseManager.onDestroy();
        }
        log.info("onDestroy killProcess");
        // Killing the process after super.onDestroy means the next launch starts with fresh static
        // state rather than reusing this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press is offered to the screen manager (repeats are ignored); if
        // onBack returns true the key is consumed, otherwise the default handling runs.
        if (keyCode==KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && gameContext != null
                && gameContext.getScreenManager() != null
                && gameContext.getScreenManager().onBack()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Decodes the XOR-masked text; the key repeats every 32 bytes.
    public static String decodeString() {
        // Works on a copy so the static encoded array is never changed by decoding.
        byte[] toDecode = new byte[encodedText.length];
        System.arraycopy(encodedText, 0, toDecode, 0, toDecode.length);
        for (int i=0; i<toDecode.length; i++) {
            toDecode[i] ^= xorKey[i & 31];
        }
        String decoded;
        try {
            decoded = new String(toDecode, "UTF-8");
        } catch (Exception e) {
            log.error("Failed ampbe", e);
            decoded = null;
        }
        return decoded;
    }
    
}
