/*
 * Holds the game's managers and runs a fixed-step loop. The constructor stores the platform,
 * session, controller and presence service. initialize builds options, equipment and the rate
 * dialog, logs the sound settings, and creates the resource loader and screen manager.
 * finishLoading then runs once and creates sound, progress, achievements and screens, runs queued
 * tasks and starts the screens. update turns frame time, scaled by tickRate, into whole ticks of
 * frameDuration and keeps the remainder as alpha; render draws the screens with that alpha. Calls
 * need this order, because update and the getters use objects that only these two methods create.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.graphics.FrameTimer;
import app.graphics.QuadBatch;
import app.util.Analytics;
import app.util.AppClock;
import app.util.DoubleRingBuffer;
import app.util.NanoTimer;
import app.util.Switchable;
import app.xml.Cipher;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameContext {

	private static com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(GameContext.class);

	private static File assetsDir = new File("../BumbledoreAndroid/assets");

	private static boolean initFlag;

	static {
		// Set when the class loads, so AppClock.now already works when the constructor calls
		// recordTiming.
		AppClock.setClock(new NanoTimer());
	}

	public boolean isStageTest() {
		return testStage != null;
	}

	public GroupIndex getTestStage() {
		return testStage;
	}

	private float alpha; // render blending factor

	private GroupIndex testStage;

	private byte[] fileData;

	private float frameDuration;

	private boolean resetPending;

	private boolean wasActive;

	private long lastActiveTime;

	private boolean demoMode;

	/**
	 * Time not yet spent on ticks, in the same units as the frameTime passed to update.
	 */
	private float tickAccumulator = 0.0f;

	private boolean firstFrame = true;

	/**
	 * Frame time is divided by this: 1 runs at normal speed and 2 at half speed. Zero asks for one
	 * single tick, and a negative value pauses.
	 */
	private float tickRate = 1.0f;

	private AchievementManager hud;

	private SoundPlayer effects;

	private OptionsManager optionsStore;

	private EquipmentManager equipment;

	private RateDialog inputHandler;

	private int seedCounter;

	private int sessionId;

	private TileMapLoader resourceManager;

	private Stage gameState;

	private FrameTimer profiler = new FrameTimer();

	/**
	 * Durations of recent ticks, measured with AppClock; the buffer is built with a size of 32.
	 */
	private DoubleRingBuffer frameTimes = new DoubleRingBuffer(32);

	private ScreenManager screenManager;

	/**
	 * A LinkedHashMap keeps the phases in the order they were recorded when the map is logged as
	 * loadTimes.
	 */
	private Map loadTimings = new LinkedHashMap();

	private StageScreen level;

	private StageManager progress;

	/**
	 * Runnables run once, in order, at the end of finishLoading, then cleared.
	 */
	private List pendingTasks = new ArrayList();

	private boolean loaded;

	private Cipher platform;

	private SessionInfo sessionInfo;

	private Actor controller;

	private Switchable presenceService;

	public GameContext(Cipher platform, SessionInfo sessionInfo,
			Actor controller, Switchable presenceService) {
		this.recordTiming("construct");
		this.platform = platform;
		this.sessionInfo = sessionInfo;
		this.controller = controller;
		this.presenceService = presenceService;
	}

	public final void initialize() {
		this.recordTiming("init");
		this.optionsStore = new OptionsManager(this.platform);
		this.equipment = new EquipmentManager(this.platform);
		this.inputHandler = new RateDialog(this, this.platform);

		// track sound settings of users
		final Map details = new LinkedHashMap();
		details.put("soundEnabled",
				String.valueOf(this.optionsStore.getOptions()
						.getMusicEnabled()));
		details.put("musicEnabled",
				String.valueOf(this.optionsStore.getOptions()
						.getSoundEnabled()));
		// Volumes are logged as rounded percentages: 0.456 becomes "46".
		details.put("soundVolume",
				String.valueOf(Math.round(this.optionsStore.getOptions()
						.getMusicVolume() * 100)));
		details.put("musicVolume",
				String.valueOf(Math.round(this.optionsStore.getOptions()
						.getSoundVolume() * 100)));
		Analytics.logEvent("optionsLoaded", details);

		// Falls back to TEST_STAGE only when no test stage was set, so isStageTest is true after
		// initialize.
		if (this.testStage == null) {
			this.testStage = GameStateHolder.TEST_STAGE;
		}

		this.frameDuration = 33.333332f;

		File contentRoot = new File("resources");
		// Assets are read from the resources folder, with a DERIVED subfolder given as the second
		// root.
		this.resourceManager = new TileMapLoader(contentRoot, new File(
				contentRoot, "DERIVED"));
		this.resourceManager.getImageAtlas().reset();
		this.resourceManager.getImageAtlas().setLoader(new PreloadAssets());

		this.screenManager = new ScreenManager(this);

		if (!LibraryWrapper.isReady()) {
			log.info("Disabling vsync; (TODO: why does JOGL stutter?)");
		}

		// The presence service starts switched off with wasActive false, so the first blocking
		// scene seen in update switches it on.
		if (this.presenceService != null) {
			this.presenceService.setActive(false);
			this.wasActive = false;
		}
	}
	
	public final void recordTiming(String phase) {
		this.loadTimings.put(phase, String.valueOf(Math.round(AppClock
				.now())));
	}

	public final void finishLoading() {
		// The loaded flag makes repeat calls do nothing.
		if (!this.loaded) {
			this.loaded = true;
			this.effects = new SoundPlayer(this);
			this.progress = new StageManager(this, this.platform);
			// Progress must exist first because achievements take its stage list.
			this.hud = new AchievementManager(this, this.platform, this.progress.getStages());
			this.screenManager.createScreens();

			this.level = this.screenManager.getPlayingScreen();
			// level and gameState are set only here, so getSeed, getRandom and getLevelView need
			// finishLoading to have run.
			this.gameState = this.level.getLevelState();

			this.level.init();

			// Queued tasks run after the level is initialized but before the screens start.
			for (int i = 0; i < this.pendingTasks.size(); i++) {
				((Runnable) this.pendingTasks.get(i)).run();
			}
			this.pendingTasks.clear();

			this.screenManager.start();
			recordTiming("endLoadComplete");

			Analytics.logEvent("loadTimes", this.loadTimings);

			Map details2 = new LinkedHashMap();
			// Elapsed progress is divided by 30 and rounded: 450 gives 15.
			details2.put("playTimeSeconds", String.valueOf(Math.round(this
					.progress.getElapsed() / 30f)));
			// how long the player has been playing, in seconds
			Analytics.logEvent("gameLoaded", details2);

		}
	}

	public static void exitApp() {
		com.badlogic.gdx.Gdx.app.exit();
	}

	/**
	 * Flips the stored sound flag, passes it to the sound player and saves. It needs finishLoading
	 * to have created the sound player.
	 */
	public final void toggleSound() {
		Options opt = this.optionsStore.getOptions();
		opt.setSoundEnabled(!opt.getSoundEnabled());
		this.effects.setMusicOn(opt.getSoundEnabled());
		this.optionsStore.save();
	}

	public final void toggleMusic() {
		Options opt = this.optionsStore.getOptions();
		opt.setMusicEnabled(!opt.getMusicEnabled());
		this.effects.setActive(opt.getMusicEnabled());
		this.optionsStore.save();
	}
	
	public final void setSoundVolume(float newSoundVol) {
		Options opt = this.optionsStore.getOptions();
		// Zero turns the channel off and stores a volume of 1.0 instead of 0; any other value
		// turns it on with that volume, so 0.4 gives enabled at 0.4.
		if (newSoundVol == 0.0f) {
			opt.setMusicEnabled(false);
			opt.setMusicVolume(1.0f);
		} else {
			opt.setMusicEnabled(true);
			opt.setMusicVolume(newSoundVol);
		}
		this.effects.setActive(opt.getMusicEnabled());
		this.effects.setVolume(opt.getMusicVolume());
		this.optionsStore.save();
	}

	public final void setMusicVolume(float newMusicVol) {
		Options opt = this.optionsStore.getOptions();
		// Same rule as setSoundVolume for the other channel: zero disables it and stores 1.0.
		if (newMusicVol == 0.0f) {
			opt.setSoundEnabled(false);
			opt.setSoundVolume(1.0f);
		} else {
			opt.setSoundEnabled(true);
			opt.setSoundVolume(newMusicVol);
		}
		this.effects.setMusicOn(opt.getSoundEnabled());
		this.effects.setBaseVolume(opt.getSoundVolume());
		this.optionsStore.save();
	}

	public final void render() {
		// The alpha is the one left by the last update, so rendering blends between the last two
		// ticks.
		float alpha = this.alpha;

		if (LibraryWrapper.isReady()) {
			QuadBatch.clearScreen();
		}

		// Only on the first frame: the timing mark is recorded and the empty texture is bound
		// once.
		if (firstFrame) {
			firstFrame = false;
			this.recordTiming("preFirstRenderEmpty");
			QuadBatch.bindTexture(resourceManager.loadImage("loading/empty16x16.png").getTextures()[0]);
		}

		this.screenManager.update(alpha);

		 QuadBatch.flush();
	}

	/**
	 * Takes effect inside update: the next call drops all accumulated time, and a tick that sees
	 * the flag stops the loop.
	 */
	public final void resetTiming() {
		this.resetPending = true;
		this.alpha = 0.0f;
	}

	public final void update(float frameTime) {
		if (this.tickRate == 0.0f) {
			this.tickRate = -1.0f;
			this.tickAccumulator = this.frameDuration;
			// catch up, so that exactly one frame is advanced below; the
			// negative tick rate then keeps the simulation paused
		} else if (this.tickRate > 0.0f) {
			// A frame time of 50 with a tick rate of 2 adds 25.
			this.tickAccumulator += (frameTime / this.tickRate);
		}

		// A pending reset discards the time just added, including a single-step request.
		if (this.resetPending) {
			this.tickAccumulator = 0.0f;
			this.resetPending = false;
		}

		// Runs as many fixed ticks as the time allows: 70 with a frameDuration of 33.333332 gives
		// two ticks and leaves about 3.33, so alpha is about 0.1.
		while (this.tickAccumulator >= this.frameDuration) {
			this.tickAccumulator -= this.frameDuration;
			double updateStart = AppClock.now();

			if (this.controller != null) {
				if (this.controller.isReady()) {
					this.equipment.equipSelection(this.controller
							.getChildren());
				}
				if (this.controller.isEnabled()) {
					this.equipment
							.applySelection(this.controller.getTargets());
				}
			}
			// isReady is true only when a presence service exists and nothing is equipped, so the
			// service calls below are never made on null.
			if (this.isReady()) {
				boolean currentActive = this.screenManager.getCurrentScene()
						.isBlocking();
				if (wasActive != currentActive) {
					wasActive = currentActive;
					long now = System.currentTimeMillis();
					// start is called only when a blocking scene appears and more than a minute of
					// wall-clock time has passed since the last start; lastActiveTime starts at 0,
					// so the first time always starts it.
					if (wasActive && now - this.lastActiveTime > 1000 * 60) {

						this.presenceService.start();
						this.lastActiveTime = now;
					}
					this.presenceService.setActive(wasActive);
				}
			}
			this.equipment.updateCooldown();

			this.screenManager.draw();

			// Sound and achievements exist only after finishLoading, so ticks run before that skip
			// them.
			if (this.effects != null) {
				this.effects.update();
			}

			if (this.hud != null) {
				this.hud.save();
			}
			this.frameTimes.add(AppClock.now() - updateStart);

			// resetTiming called during this tick stops the remaining ticks and leaves alpha at 0.
			if (this.resetPending) {
				this.alpha = 0;
				return;
			}
		}

		// The fraction of a tick left over, used by render to blend between ticks.
		this.alpha = this.tickAccumulator / this.frameDuration;
	}

	public final SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public final Actor getController() {
		return controller;
	}

	public final boolean isReady() {
		return this.presenceService != null && this.equipment != null
				&& !this.equipment.isAnyEquipped();
	}

	public final TileMapLoader getResourceManager() {
		return resourceManager;
	}

	public final FrameTimer getProfiler() {
		return profiler;
	}

	public final byte[] getFileData() {
		return fileData;
	}

	public final int getSessionId() {
		return sessionId;
	}

	public final StageScreen getLevel() {
		return level;
	}

	public final SpatialWorld getLevelView() {
		return level.getCamera();
	}

	public final ScreenManager getScreenManager() {
		return screenManager;
	}

	public final OptionsManager getOptionsStore() {
		return optionsStore;
	}

	public final EquipmentManager getEquipment() {
		return equipment;
	}

	public final RateDialog getRateDialog() {
		return inputHandler;
	}

	public final SoundPlayer getEffects() {
		return effects;
	}

	public final AchievementManager getAchievements() {
		return hud;
	}

	public final StageManager getProgress() {
		return progress;
	}

	/**
	 * Not a fixed seed: each call takes the next id from the stage state.
	 */
	public final int getSeed() {
		return this.gameState.nextId();
	}

	public final Random getRandom() {
		return gameState.getRandom();
	}

	public final boolean isDemoMode() {
		return demoMode;
	}
	
	public final boolean isStopped() {
		// True both while paused and while a single step is pending.
		return this.tickRate <= 0.0f;
	}

}
