/*
 * Adapts Android system services to the Preferences interface: opening a URI through a view
 * intent, reading whether the music stream is silent, reading the display density, and naming the
 * app's installer package. Each query catches its failure, logs it and reports it through
 * Analytics, then returns a fallback instead of throwing. The density read needs the static
 * windowManager to be assigned first; until then getScale returns 1.
 */
package game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import app.util.Analytics;
import app.util.Preferences;

/** A platform component for Android devices. */
public class AndroidPlatform implements Preferences {

	private static final com.google.code.microlog4android.Logger LOG =
			com.google.code.microlog4android.LoggerFactory.getLogger(AndroidPlatform.class);

	/** The context used for system services. */
	private Context context;
	private float density = 1f;
	/**
	 * Set before the density query runs, so a failed read is never retried and the default of 1
	 * stays in place.
	 */
	private boolean densityRead;
	/**
	 * Static and shared by every instance; getScale can only read the density after this has been
	 * assigned.
	 */
	public static WindowManager windowManager;

	/** Creates an AndroidPlatform with the given Context. */
	public AndroidPlatform(final Context context) {
		this.context = context;
	}

	@Override
	public final void setValue(final String value) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(value));
			// Exceptions from starting the activity are caught below and only logged, so the
			// caller gets no signal of failure.
			this.context.startActivity(intent);
		}
		catch (final Exception e) {
			LOG.error("Failed to launchUri(" + value + ")", e);
			Analytics.logException("platformException", "launchUri", e);
		}
	}

	@Override
	public final boolean isEnabled() {
		boolean isMuted = false;
		try {
			final AudioManager audioManager = (AudioManager)this.context.getSystemService(
				Context.AUDIO_SERVICE );
			final int volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			// A volume of 0 counts as muted; if the query fails, the method returns false.
			isMuted = (volume == 0);
		}
		catch (final Exception e) {
			LOG.error("Failed to query audio mute state", e);
			Analytics.logException("platformException", "isAudioMuted", e);
		}
		return isMuted;
	}

	@Override
	public final float getScale() {
		// only read this once, the first time it is requested
		if (!this.densityRead && windowManager != null) {
			this.densityRead = true;
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(metrics);
				this.density = metrics.density;
			}
			catch (final Error ex) {
				LOG.error("Failed to query screen density", ex);
				Analytics.logException("platformException", "getScreenDensity", ex);
			}
		}
		return this.density;
	}

	@Override
	public final String getLabel() {
		String installerPackage;

		// SDK levels below 5 report the level instead of the installer
		try {
			if ( Build.VERSION.SDK_INT < 5 ) {
				// For example, level 4 yields unknown_sdk_4.
				installerPackage = "unknown_sdk_" + Build.VERSION.SDK_INT;
			}
			else {
				final PackageManager pkgMgr = this.context.getPackageManager();
				installerPackage = pkgMgr.getInstallerPackageName(
					this.context.getApplicationInfo().packageName );
				if ( installerPackage == null ) {
					// A null installer is turned into a marker string, so callers never receive
					// null.
					installerPackage = "unknown_null";
				}
			}
		}
		catch ( java.lang.Error ex2 ) {
			LOG.error("Failed to get installer package", ex2);
			Analytics.logException("platformException", "getInstallerPackageName", ex2);
			// Only Errors reach this branch; an exception from the package lookup propagates to
			// the caller.
			installerPackage = "unknown_error";
		}
		return installerPackage;
	}

}
