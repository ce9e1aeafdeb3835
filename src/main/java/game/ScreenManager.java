/*
 * Routes the game between its screens as a state machine. setState maps each GameState to one
 * Scene, picks the menu or playing viewport, chooses music and notifies the outgoing and incoming
 * scenes. Frame update, draw and touch input go to the current scene, and update also advances a
 * list of overlay animations. Back presses and pause and resume requests are only recorded as
 * flags or a pending Runnable, then acted on at the start of draw. Stage starts and restarts pass
 * through the loading scene in BETWEEN_STATE_LOAD. createScreens must run before start or any
 * state other than the two load states, because the other scene fields are null until then.
 */
package game;

import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.graphics.CenterPadding;
import app.graphics.ScreenSize;
import app.util.Analytics;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScreenManager
  extends Scene
{
  static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(GameState.class);
  
  private GateTransition support;
  private int width;
  private int height;
  /**
   * playingViewport is the menu viewport's clone with centre padding. activeViewport is the one
   * last applied, and updateViewport compares against it by identity.
   */
  private ScreenSize playingViewport;
  private ScreenSize menuViewport;
  private ScreenSize activeViewport;
  private GameState state;
  private Scene currentScene;
  /**
   * updateFrames counts draw calls and renderFrames counts update calls (capped at 5). setState
   * resets both to zero whenever the scene changes.
   */
  private int updateFrames;
  private int renderFrames;
  /**
   * Set by onBack and run at the next draw, so a back press never switches state in the middle of
   * an input callback.
   */
  private Runnable pendingAction;
  private boolean backPressed;
  private boolean pauseRequested;
  private boolean resumeRequested;
  /**
   * The state to restore after a RESUME_LOAD cycle. It is kept unchanged if a resume arrives while
   * already in RESUME_LOAD.
   */
  private GameState resumeState;
  private int touchX;
  private int touchY;
  StageScreen playingScreen;
  private PlayingOverlay pauseScreen;
  private StageClearedScreen stageCompleteScreen;
  private StageFailedScreen stageFailedScreen;
  private AchievementScreen achievementScreen;
  private WorldSelectScreen worldSelectScreen;
  private StageListScreen stageSelectScreen;
  private OptionsScreen optionsScreen;
  private VaultScreen vaultScreen;
  TitleMenuScreen titleScreen;
  private ScreenTransition loadingScreen;
  GameContext game;
  /**
   * Overlays are updated after the current scene in each update and pruned in draw once finished.
   * addOverlay keeps each one in the list at most once.
   */
  private List<Animation> overlays;
  private InitialLoadScreen initialLoadScreen;
  private ResumeLoadScreen resumeLoadScreen;
  
  public ScreenManager(GameContext game)
  {
    this.game = game;
    this.overlays = new ArrayList<>();
    this.initialLoadScreen = new InitialLoadScreen(game);
    this.resumeLoadScreen = new ResumeLoadScreen(game);
    setState(GameState.INITIAL_LOAD);
  }
  
  public final void createScreens()
  {
    this.playingScreen = new StageScreen(this.game);
    this.pauseScreen = new PlayingOverlay(this.game);
    this.stageCompleteScreen = new StageClearedScreen(this.game);
    this.stageFailedScreen = new StageFailedScreen(this.game);
    this.achievementScreen = new AchievementScreen(this.game);
    this.worldSelectScreen = new WorldSelectScreen(this.game);
    this.stageSelectScreen = new StageListScreen(this.game);
    this.optionsScreen = new OptionsScreen(this.game);
    this.vaultScreen = new VaultScreen(this.game);
    this.titleScreen = new TitleMenuScreen(this.game);
    this.loadingScreen = new ScreenTransition(this.game);
    this.support = new GateTransition(this.game);
  }
  
  public final void start()
  {
    if (this.game.isStageTest())
    {
      LOG.info("Stage test: skipping logo screen");
      startStage(this.game.getTestStage());
    }
    else
    {
      setState(GameState.TITLE);
      this.worldSelectScreen.selectWorld(this.game.getProgress().getCurrentWorld());
    }
  }
  
  public final Scene getCurrentScene()
  {
    return this.currentScene;
  }
  
  public final GateTransition getSupport()
  {
    return this.support;
  }
  
  /**
   * A new menu viewport object is built on every call, so it never matches activeViewport by
   * identity and updateViewport reapplies it. The exception is BETWEEN_STATE_LOAD, which keeps the
   * old activeViewport until the next state change.
   */
  public final void resize(int width, int height)
  {
    this.width = width;
    this.height = height;
    this.menuViewport = new ScreenSize(width, height);
    this.menuViewport.markLetterboxed();
    this.menuViewport.clearFillViewport();
    this.playingViewport = (ScreenSize)this.menuViewport.clone();
    this.playingViewport.setPaddingCalculator(new CenterPadding());
    updateViewport();
  }
  
  /**
   * The loading state keeps whatever viewport the previous state used. The five PLAYING* states
   * use the playing viewport and every other state uses the menu viewport. Letterbox and QuadBatch
   * are only touched when the choice changes.
   */
  private void updateViewport()
  {
    GameState state = this.state;
    ScreenSize viewport;
    if (state == GameState.BETWEEN_STATE_LOAD) {
      viewport = this.activeViewport;
    } else if ((state != GameState.PLAYING) && (state != GameState.PLAYING_PAUSED) && (state != GameState.PLAYING_COMPLETED) && (state != GameState.PLAYING_FAILED)
        && (state != GameState.PLAYING_ACHIEVEMENT)) {
      viewport = this.menuViewport;
    } else {
      viewport = this.playingViewport;
    }
    if (viewport != this.activeViewport)
    {
      this.activeViewport = viewport;
      Letterbox.updateViewport(this.activeViewport);
      QuadBatch.begin();
    }
  }
  
  /**
   * Removes only the first match and does nothing if the overlay is absent.
   */
  public final void removeOverlay(Animation overlay)
  {
    int index = this.overlays.indexOf(overlay);
    if (index != -1) {
      removeOverlayAt(index);
    }
  }
  
  private void removeOverlayAt(int index)
  {
    this.overlays.remove(index);
  }
  
  /**
   * Removing first moves an overlay that is already present to the end, so re-adding it makes it
   * update last instead of creating a duplicate.
   */
  public final void addOverlay(Animation overlay)
  {
    removeOverlay(overlay);
    this.overlays.add(overlay);
  }
  
  public final GameState getState()
  {
    return this.state;
  }
  
  /**
   * Package-level static route to the private setState for other classes in this package.
   */
  static void changeState(ScreenManager manager, GameState state)
  {
    manager.setState(state);
  }
  
  private void setState(GameState state)
  {
    // Setting the current state again is a no-op. That is why drawing's resume path detours
    // through RESUME_LOAD to force a full re-entry.
    if (this.state != state)
    {
      // In stage-test mode, reaching stage select ends the app and leaves state and scene
      // unchanged.
      if (this.game.isStageTest() && (state == GameState.SELECT_STAGE))
      {
        LOG.info("Exiting stage test");
        GameContext.exitApp();
      }
      else
      {
        GameState previousState = this.state;
        this.state = state;
        Scene previousScene = this.currentScene;
        switch (state)
        {
        case INITIAL_LOAD: 
          this.currentScene = this.initialLoadScreen;
          break;
        case RESUME_LOAD: 
          this.currentScene = this.resumeLoadScreen;
          break;
        case TITLE: 
          this.currentScene = this.titleScreen;
          this.titleScreen.layout();
          break;
        case SELECT_WORLD: 
          this.currentScene = this.worldSelectScreen;
          this.worldSelectScreen.rebuildNodes();
          break;
        case SELECT_STAGE: 
          this.currentScene = this.stageSelectScreen;
          this.stageSelectScreen.rebuildLayout();
          break;
        case OPTION: 
          // Entering from RESUME_LOAD keeps the earlier return target. For example, OPTION to
          // RESUME_LOAD to OPTION still returns to wherever options was first opened from.
          if ((previousState != state) && (previousState != GameState.RESUME_LOAD)) {
            this.optionsScreen.returnState = previousState;
          }
          this.currentScene = this.optionsScreen;
          this.optionsScreen.layoutMenu();
          break;
        case VAULT: 
          if ((previousState != state) && (previousState != GameState.RESUME_LOAD)) {
            this.vaultScreen.setReturnState(previousState);
          }
          this.currentScene = this.vaultScreen;
          this.vaultScreen.layoutButtons();
          break;
        case PLAYING: 
          this.currentScene = this.playingScreen;
          break;
        case PLAYING_PAUSED: 
          this.currentScene = this.pauseScreen;
          break;
        case PLAYING_COMPLETED: 
          this.currentScene = this.stageCompleteScreen;
          break;
        case PLAYING_FAILED: 
          this.currentScene = this.stageFailedScreen;
          break;
        case PLAYING_ACHIEVEMENT: 
          this.currentScene = this.achievementScreen;
          break;
        case BETWEEN_STATE_LOAD: 
          this.currentScene = this.loadingScreen;
          break;
        default: 
          break;
        }
        updateViewport();
        String music = null;
        boolean restoreVolume = true;
        // The three load states break out of this labelled block, leaving music and speed
        // untouched. Menu states play title.ogg at speed 1.0. Playing states use the stage
        // kingdom's music and keep the current speed, such as the 0.1 set by endStage. An unlisted
        // state passes null music and resets speed.
        selectMusic:
        {
          switch (this.state)
          {
          case INITIAL_LOAD: 
          case RESUME_LOAD: 
          case BETWEEN_STATE_LOAD: 
            break selectMusic;
          case TITLE: 
          case SELECT_WORLD: 
          case SELECT_STAGE: 
          case OPTION: 
          case VAULT: 
            music = "title.ogg";
            break;
          case PLAYING: 
          case PLAYING_PAUSED: 
          case PLAYING_COMPLETED: 
          case PLAYING_FAILED: 
          case PLAYING_ACHIEVEMENT: 
            // Requires the playing screen to already hold a stage.
            music = Kingdom.byEntry(this.playingScreen.getStage()).getMusic();
            restoreVolume = false;
            break;
          default: 
            break;
          }
          this.game.getEffects().setMusic(music);
          if (restoreVolume) {
            this.game.getEffects().setSpeed(1.0F);
          }
        }
        // The scene callbacks and priming run only when the scene object actually changes, not on
        // every state change.
        if (this.currentScene != previousScene)
        {
          if (previousScene != null) {
            previousScene.onShow();
          }
          if (this.currentScene != null)
          {
            this.currentScene.onHide();
            this.updateFrames = 0;
            this.renderFrames = 0;
            // Every scene except the initial load screen gets a priming pass through reset and the
            // overlays before its first real frame.
            if (this.currentScene != this.initialLoadScreen)
            {
              // Draws the new scene and the overlays once at zero alpha.
              QuadBatch.pushMatrix();
              QuadBatch.scale(0.0F);
              this.currentScene.reset();
              for (int i = 0; i < this.overlays.size(); i++) {
                this.overlays.get(i).update(0.0F);
              }
              QuadBatch.popMatrix();
              // onDispose and resetTiming follow the priming pass, after the matrix is restored.
              this.currentScene.onDispose();
              this.game.resetTiming();
            }
          }
        }
      }
    }
  }
  
  public final void leaveStageSelect()
  {
    // Focuses the selected stage before the list is left.
    this.stageSelectScreen.focusSelectedStage();
    setState(GameState.SELECT_WORLD);
  }
  
  public final void returnToTitle()
  {
    // Re-selects the currently selected world before switching to the title.
    this.worldSelectScreen.selectWorld(this.worldSelectScreen.getSelectedWorld());
    setState(GameState.TITLE);
  }
  
  public final void stageCompleted()
  {
    endStage(true, "stage_complete.wav", GameState.PLAYING_COMPLETED);
  }
  
  public final void stageFailed(boolean enemyArrived)
  {
    // Both result paths pass dimmed as true. finishWithSound passes false.
    endStage(true, enemyArrived ? "stage_failure_enemy_arrived.wav" : "stage_failure_out_of_spells.wav", GameState.PLAYING_FAILED);
  }
  
  public final void finishWithSound(String sound, GameState nextState)
  {
    endStage(false, sound, nextState);
  }
  
  /**
   * dimmed is applied to all three result screens so the next one shown matches. If an achievement
   * is pending, the achievement screen receives the result sound and nextState to use later, and
   * achievement.wav plays instead. Otherwise the sound plays and the state switches directly. Both
   * paths set effect speed to 0.1.
   */
  private void endStage(boolean dimmed, String sound, GameState nextState)
  {
    this.stageFailedScreen.setDimmed(dimmed);
    this.stageCompleteScreen.setDimmed(dimmed);
    this.achievementScreen.setDimmed(dimmed);
    Achievement achievement = this.game.getAchievements().nextPending();
    if (achievement != null)
    {
      this.achievementScreen.show(achievement, sound, nextState);
      this.game.getEffects().setSpeed(0.1F);
      this.game.getEffects().playSoundAlias("achievement.wav");
      // Already on the achievement screen, setState would be a no-op, so the screen is notified
      // directly to show the next achievement.
      if (this.state == GameState.PLAYING_ACHIEVEMENT) {
        this.achievementScreen.onHide();
      } else {
        setState(GameState.PLAYING_ACHIEVEMENT);
      }
    }
    else
    {
      this.game.getEffects().setSpeed(0.1F);
      this.game.getEffects().playSoundAlias(sound);
      setState(nextState);
    }
  }
  
  public final void showStageSelect()
  {
    setState(GameState.SELECT_STAGE);
  }
  
  public final void showPlaying()
  {
    setState(GameState.PLAYING);
  }
  
  public final void reloadStage()
  {
    loadBetweenStates(new StageRestartTask(this));
  }
  
  public final void pause()
  {
    setState(GameState.PLAYING_PAUSED);
  }
  
  /**
   * Returns whether the back press was taken. backPressed is set in every state, so the menu click
   * plays at the next draw even when false is returned. No state changes here, because the queued
   * action runs in draw.
   */
  public final boolean onBack()
  {
    boolean handled = false;
    this.backPressed = true;
    switch (this.state)
    {
    case INITIAL_LOAD: 
      break;
    case RESUME_LOAD: 
      LOG.info("Ignoring back on resume_load");
      handled = true;
      break;
    case TITLE: 
      // When the title screen consumes the back itself, nothing is queued and false is returned.
      if (this.titleScreen.consumeBack()) {
        break;
      }
      this.pendingAction = new TitleBackAction(this);
      handled = true;
      break;
    case SELECT_WORLD: 
      this.pendingAction = new WorldSelectBackAction(this);
      handled = true;
      break;
    case SELECT_STAGE: 
      this.pendingAction = new StageSelectBackAction(this);
      handled = true;
      break;
    case OPTION: 
      this.pendingAction = new OptionsBackAction(this);
      handled = true;
      break;
    case VAULT: 
      this.pendingAction = new VaultBackAction(this);
      handled = true;
      break;
    case PLAYING: 
      this.pendingAction = new PlayingBackAction(this);
      handled = true;
      break;
    case PLAYING_PAUSED: 
    case PLAYING_COMPLETED: 
    case PLAYING_FAILED: 
    case PLAYING_ACHIEVEMENT: 
      this.pendingAction = new OverlayBackAction(this);
      handled = true;
      break;
    case BETWEEN_STATE_LOAD: 
      this.pendingAction = new LoadingBackAction(this);
      handled = true;
      break;
    default: 
      throw new IllegalStateException("unhandled system back state: " + this.state);
    }
    return handled;
  }
  
  /**
   * Steps the loading screen once. If that leaves BETWEEN_STATE_LOAD, the pause is treated as a
   * back press in the new state.
   */
  final void cancelLoad()
  {
    this.loadingScreen.runOnce();
    if (this.state != GameState.BETWEEN_STATE_LOAD) {
      onBack();
    }
  }
  
  /**
   * Flag only, read and cleared at the next draw.
   */
  public final void requestPause()
  {
    this.pauseRequested = true;
  }
  
  public final void requestResume()
  {
    this.resumeRequested = true;
  }
  
  public final void showWorldSelect()
  {
    setState(GameState.SELECT_WORLD);
  }
  
  public final void showOptions()
  {
    setState(GameState.OPTION);
  }
  
  /**
   * The referrer string is both the vault's selected name and the analytics event parameter.
   */
  private void openVault(String referrer)
  {
    this.vaultScreen.setSelectedName(referrer);
    Map<String, String> map = new LinkedHashMap<>();
    map.put("referrer", referrer);
    Analytics.logEvent("vaultOpened", map);
    setState(GameState.VAULT);
  }
  
  public final void openVaultFromTitle()
  {
    openVault("title");
  }
  
  public final void leaveOptions()
  {
    setState(this.optionsScreen.returnState);
  }
  
  public final void leaveVault()
  {
    setState(this.vaultScreen.getReturnState());
    // The equipment cooldown starts after returning from the vault.
    this.game.getEquipment().startCooldown();
  }
  
  public final void selectWorld(Kingdom world)
  {
    this.worldSelectScreen.selectWorld(world);
    // Both selection screens get the world before the stage list is shown.
    this.stageSelectScreen.selectWorld(world);
    setState(GameState.SELECT_STAGE);
  }
  
  public final void openVault(String source, HeroPack spell, int count, GroupIndex stage)
  {
    // A missing spell or stage becomes "?". For example, source "shop", no spell, count 3 and
    // stage id "s1" give "shop|?|3|s1".
    String spellName = spell == null ? "?" : spell.id;
    String stageName = stage == null ? "?" : stage.getId();
    openVault(new StringBuilder(String.valueOf(source)).append("|").append(spellName).append("|").append(count).append("|").append(stageName)
        .toString());
  }
  
  public final void startStage(GroupIndex stage)
  {
    // A positive remaining lock time keeps the player on stage select with a timer. In stage-test
    // mode, reaching that branch from start ends the app through setState.
    long remaining = StageLock.getRemainingTime(stage, System.currentTimeMillis());
    if (remaining > 0L)
    {
      if (this.state != GameState.SELECT_STAGE) {
        setState(GameState.SELECT_STAGE);
      }
      this.stageSelectScreen.updateUnlockTimer(remaining);
    }
    else
    {
      loadBetweenStates(new StartStageAction(this, stage));
    }
  }
  
  /**
   * If a load is already running, its next scene is reused so the load returns to the original
   * scene and not to the loading screen. The pause screen maps to the playing screen, so a restart
   * from pause lands back in play. When already in BETWEEN_STATE_LOAD, setState is a no-op and
   * only the loading screen restarts with the new action.
   */
  private void loadBetweenStates(Runnable action)
  {
    Scene target = this.currentScene;
    if (this.currentScene == this.loadingScreen)
    {
      LOG.info("Already between state load; reusing " + this.loadingScreen.getNext());
      target = this.loadingScreen.getNext();
    }
    Scene returnScene = target == this.pauseScreen ? this.playingScreen : target;
    this.loadingScreen.start(action, returnScene);
    setState(GameState.BETWEEN_STATE_LOAD);
  }
  
  /**
   * Order matters: queued actions run first, then the back sound, pause, resume and overlay
   * pruning, all before the scene draws. This way the scene draws in the state those steps settle
   * on.
   */
  @Override
  public final void draw()
  {
    // The loop also runs any action that a running action queues.
    while (this.pendingAction != null)
    {
      Runnable pendingAction = this.pendingAction;
      this.pendingAction = null;
      pendingAction.run();
    }
    if (this.backPressed)
    {
      SoundPlayer sound = this.game.getEffects();
      if (sound != null) {
        sound.playSoundAlias("ui_menu_select.wav");
      }
      this.backPressed = false;
    }
    if (this.pauseRequested)
    {
      this.pauseRequested = false;
      // Pause only affects active play. During a load it cancels through cancelLoad, and it is
      // ignored in other states.
      if (this.state == GameState.PLAYING) {
        setState(GameState.PLAYING_PAUSED);
      } else if (this.state == GameState.BETWEEN_STATE_LOAD) {
        cancelLoad();
      }
    }
    if (this.resumeRequested)
    {
      this.resumeRequested = false;
      if (this.state != GameState.RESUME_LOAD) {
        this.resumeState = this.state;
      }
      this.resumeLoadScreen.disposeAssets();
      // Passing through RESUME_LOAD makes the following setState a real change, even when
      // returning to the same state. For example, PLAYING goes to RESUME_LOAD and back to PLAYING,
      // re-running viewport, music and priming with the overlays already cleared.
      setState(GameState.RESUME_LOAD);
      this.overlays.clear();
      setState(this.resumeState);
    }
    this.updateFrames += 1;
    // i steps back after a removal so the element that shifts into slot i is not skipped.
    for (int i = 0; i < this.overlays.size(); i++) {
      if (this.overlays.get(i).isFinished())
      {
        removeOverlayAt(i);
        i--;
      }
    }
    this.currentScene.draw();
  }
  
  @Override
  public final void update(float delta)
  {
    // Stops counting at 5, so the value only distinguishes the first few updates after a scene
    // change.
    if (this.renderFrames < 5) {
      this.renderFrames += 1;
    }
    this.currentScene.update(delta);
    for (int i = 0; i < this.overlays.size(); i++) {
      this.overlays.get(i).update(delta);
    }
  }
  
  @Override
  public final void onPress(int x, int y, int pointer, int button)
  {
    // The last touch position is stored before the event is forwarded, on press, release and move
    // alike.
    this.touchX = x;
    this.touchY = y;
    this.currentScene.onPress(x, y, pointer, button);
  }
  
  @Override
  public final void onRelease(int x, int y, int pointer, int button)
  {
    this.touchX = x;
    this.touchY = y;
    this.currentScene.onRelease(x, y, pointer, button);
  }
  
  @Override
  public final void onMove(int x, int y, int pointer)
  {
    this.touchX = x;
    this.touchY = y;
    this.currentScene.onMove(x, y, pointer);
  }
  
  public final StageScreen getPlayingScreen()
  {
    return this.playingScreen;
  }
  
  public final WorldSelectScreen getWorldSelectScreen()
  {
    return this.worldSelectScreen;
  }
  
  public final StageListScreen getStageSelectScreen()
  {
    return this.stageSelectScreen;
  }
  
  public final VaultScreen getVaultScreen()
  {
    return this.vaultScreen;
  }
}
