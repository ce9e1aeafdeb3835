/*
 * Audio driver for one game context. Effects either play at once through playIfActive or are
 * collected between updates: addCombo counts names per ComboGroup and addVoice counts looping
 * voices, and each update plays or requests the top entries and then resets the counts. Music is a
 * single libGDX Music handle for the remembered track. setMusicOn and setMusic start and stop it,
 * and applyVolume sets its volume. The enabled flag gates updates, combos, voices and effect
 * playback, while a precache queue marks looping voices countable one at a time.
 */
package game;

import app.geometry.FloatBounds;
import app.graphics.Letterbox;
import app.util.Analytics;
import app.util.AppClock;
import app.util.ObjectUtils;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives sound effects, combo sound groups, profiled looping voices and one music track, all gated
 * by the enabled flag.
 */
public class SoundPlayer {
    private static final Logger log = LoggerFactory.getLogger(SoundPlayer.class);

    /**
     * Shared groups. Only the fire group may play two sounds per update; every other group plays
     * one.
     */
    public static final ComboGroup fireGroup=new ComboGroup(2);

    public static final ComboGroup pickupGroup=new ComboGroup(1);

    public static final ComboGroup bonusGroup=new ComboGroup(1);

    public static final ComboGroup hitGroup=new ComboGroup(1);

    public static final ComboGroup splashGroup=new ComboGroup(1);

    public static final ComboGroup stompGroup=new ComboGroup(1);

    public static final ComboGroup shootGroup=new ComboGroup(1);

    public static final ComboGroup coinGroup=new ComboGroup(1);

    /**
     * Static area built from the clip bounds grown by 100 on every side. It stays all zero until
     * update sees non-null clip bounds.
     */
    public static FloatBounds focusRect=new FloatBounds(0.0f, 0.0f, 0.0f, 0.0f);

    /**
     * Clock time before which update takes no precache name; it starts at 0.
     */
    private double nextQueueTime;

    /**
     * The playing or paused track, or null when there is none. stopMusic and applyVolume check it
     * for null.
     */
    private Music musicHandle;

    /**
     * The track last asked for through setMusic; it is kept while music is off.
     */
    private String currentMusic;

    private boolean musicPending;

    /**
     * Set only by setActive. While it is false, update, addVoice, addCombo and playIfActive do
     * nothing.
     */
    private boolean enabled;

    /**
     * Whether music should play. setMusicOn compares the old and new values to decide whether to
     * start or stop.
     */
    private boolean musicOn;

    /**
     * Set once the precache queue is empty, after which update never looks at the queue again.
     */
    private boolean queueDone;

    /**
     * Volume passed to every Sound.play; changing it does not touch the music.
     */
    float volume;

    /**
     * Music volume before the speed scale is applied.
     */
    private float baseVolume;

    /**
     * Multiplies the base volume only while enabled; setSpeed forces it to 1 while disabled.
     */
    private float speedScale;

    /**
     * The last volume pushed to the music handle; startMusic also gives it to a new handle.
     */
    private float appliedVolume;

    /**
     * The clip bounds object focusRect was last built from, compared by reference.
     */
    private FloatBounds lastFocus;

    GameContext game;

    /**
     * Copied once from the sound loader's looping flag. addVoice and the voice part of update run
     * only when it is true.
     */
    private boolean profiling;

    private Map voiceMap;

    /**
     * Every LoopingSound created so far, in creation order, locked on itself whenever it is
     * iterated.
     */
    private List voices;

    /**
     * Voices that gained a count since the last update, each added once when its count leaves
     * zero.
     */
    private List pendingVoices;

    /**
     * Groups touched since the last update, each added once while its pendingCount is zero.
     */
    private List comboGroups;

    /**
     * Drained from the end by update, one name every 100 clock units.
     */
    private List precacheQueue;

    public SoundPlayer(GameContext app) {
        this.volume = 1.0f;
        this.baseVolume = 1.0f;
        this.speedScale = 1.0f;
        // Starts at 1 × 1 so applyVolume only pushes a value that really changes.
        this.appliedVolume = this.baseVolume * this.speedScale;
        this.lastFocus = null;
        this.game = app;
        this.profiling = app.getResourceManager().getSoundLoader().isLoopingEnabled();
        this.voiceMap = new HashMap();
        this.voices = new ArrayList();
        this.pendingVoices = new ArrayList();
        this.comboGroups = new ArrayList();
        // The enabled flag is set before the base volume is applied, because applyVolume includes
        // the speed scale only while enabled.
        this.setActive(app.getOptionsStore().getOptions().getMusicEnabled());
        // No track is set yet, so turning music on here starts nothing; a later setMusic call
        // starts the track.
        this.setMusicOn(app.getOptionsStore().getOptions().getSoundEnabled());
        this.volume = app.getOptionsStore().getOptions().getMusicVolume();
        this.setBaseVolume(app.getOptionsStore().getOptions().getSoundVolume());
        // A copy of the looping sound names. update drains it one name at a time to mark voices
        // dirty.
        this.precacheQueue = new ArrayList(app.getResourceManager().getSoundLoader().getLoopingSounds());
    }

    private void stopVoices() {
        // Locks the voices list because update iterates it under the same lock.
        synchronized (this.voices) {
            int count = this.voices.size();
            for (int i = 0; i < count; ++i) {
                LoopingSound floatParam = (LoopingSound) this.voices.get(i);
                // The cleared request is applied at once rather than waiting for the next update.
                floatParam.requested = false;
                floatParam.apply();
            }
        }
    }

    /**
     * Releases looping voices only; the music, the enabled flag and pending combos are unchanged.
     */
    public final void stop() {
        this.stopVoices();
    }

    public final void update() {
        // Counts cannot build up while disabled, because addCombo and addVoice also do nothing
        // then.
        if (this.enabled) {
            // Compared by reference, so the focus area is rebuilt only when a different bounds
            // object is returned.
            if (Letterbox.getClipBounds() != this.lastFocus) {
                this.lastFocus = Letterbox.getClipBounds();
                // A null bounds is still cached, so focusRect keeps its last values until a
                // non-null bounds arrives. For example, a clip of 0 to 800 gives -100 to 900.
                if (this.lastFocus != null) {
                    SoundPlayer.focusRect.minX = this.lastFocus.minX - 100.0f;
                    SoundPlayer.focusRect.minY = this.lastFocus.minY - 100.0f;
                    SoundPlayer.focusRect.maxX = this.lastFocus.maxX + 100.0f;
                    SoundPlayer.focusRect.maxY = this.lastFocus.maxY + 100.0f;
                }
            }
            // Takes one looping sound name every 100 clock units. After the list empties it is never
            // checked again.
            if (!this.queueDone && !(AppClock.now() < this.nextQueueTime)) {
                if (this.precacheQueue.size() > 0) {
                    // Removes from the end, so names are handled in reverse list order.
                    String string = (String) this.precacheQueue.remove(this.precacheQueue.size() - 1);
                    // voiceFor creates the voice if it is new. Marking it dirty is what lets
                    // addVoice count it from now on.
                    this.voiceFor(string).dirty = true;
                    // Example: a name taken at 5000 holds the next one off until 5100.
                    this.nextQueueTime = AppClock.now() + 100.0;
                } else {
                    this.queueDone = true;
                }
            }
            if (this.profiling) {
                int count = this.pendingVoices.size();
                // Requests at most the two pending voices with the highest counts. Ties keep the
                // earlier voice, and zero counts are never chosen.
                for (int i = 0; i < 2; ++i) {
                    LoopingSound soundVoice = null;
                    int biggestCount = 0;
                    // Example: with counts A 3, B 5 and C 5, the first pass picks B and the second
                    // picks C, so A is not requested this update.
                    for (int i2 = 0; i2 < count; ++i2) {
                        LoopingSound thisVoice = (LoopingSound) this.pendingVoices.get(i2);
                        if (thisVoice.pendingCount <= biggestCount) continue;
                        biggestCount = thisVoice.pendingCount;
                        soundVoice = thisVoice;
                    }
                    // Ends early once no positive count is left, so a single pending voice gets a
                    // single request.
                    if (soundVoice == null) break;
                    soundVoice.pendingCount = 0;
                    soundVoice.requested = true;
                }
                // The pending list is cleared every update; apply() below resets every voice's
                // count, chosen or not.
                this.pendingVoices.clear();
                // Every voice gets apply on each update, whether pending or not, so the requests
                // set above take effect here.
                synchronized (this.voices) {
                    int size = this.voices.size();
                    for (int i = 0; i < size; ++i) {
                        LoopingSound voice = (LoopingSound) this.voices.get(i);
                        voice.apply();
                    }
                }
            }
            // For each group touched since the last update, play up to maxPerTurn names, highest
            // count first, then reset every count.
            int groupCount = this.comboGroups.size();
            for (int k = 0; k < groupCount; ++k) {
                int i2;
                ComboGroup comboGroup = (ComboGroup) this.comboGroups.get(k);
                int size = comboGroup.combos.size();
                // Example: the fire group, with a limit of 2 and counts a 2, b 4 and c 4, plays b
                // and then c, and a waits for a later update.
                for (int i = 0; i < comboGroup.maxPerTurn; ++i) {
                    int effIndex = -1;
                    i2 = 0;
                    for (int j = 0; j < size; ++j) {
                        NamedIndex effect = (NamedIndex) comboGroup.combos.get(j);
                        // Strict comparison: ties go to the name added first, and names with zero
                        // count are skipped.
                        if (effect.index <= i2) continue;
                        i2 = effect.index;
                        effIndex = j;
                    }
                    // Reached when the group has fewer counted names than its limit.
                    if (effIndex == -1) {
                        break;
                    }
                    NamedIndex namedIndex = (NamedIndex) comboGroup.combos.get(effIndex);
                    this.playSound(namedIndex.name);
                    // Zeroing the played name lets the next pass pick the next-highest one.
                    namedIndex.index = 0;
                }
                for (i2 = 0; i2 < size; ++i2) {
                    NamedIndex namedIndex = (NamedIndex) comboGroup.combos.get(i2);
                    namedIndex.index = 0;
                }
                // Resetting to zero lets the next addCombo register the group again after the list
                // is cleared.
                comboGroup.pendingCount = 0;
            }
            this.comboGroups.clear();
            return;
        }
    }

    public final void setActive(boolean bl) {
        // Precaching runs only on an off-to-on change. A failure is logged and sound is still
        // enabled.
        if (!this.enabled && bl) {
            try {
                this.game.getResourceManager().getSoundLoader().getPreloadTask().runToCompletion();
            }
            catch (Exception exception) {
                log.error("Failed to precache sounds", exception);
            }
        }
        this.enabled = bl;
        // Disabling sound also releases every looping voice.
        if (!this.enabled) {
            this.stopVoices();
        }
        // The volume is applied again because the speed scale counts only while enabled. For
        // example, base 0.8 and scale 0.5 give 0.4 when enabled and 0.8 when disabled.
        this.applyVolume();
    }

    public final void setMusicOn(boolean musicOn) {
        // Only real changes act. Turning music on restarts the remembered track, and turning it
        // off fully stops the handle.
        boolean bl = this.musicOn && !musicOn;
        boolean bl2 = !this.musicOn && musicOn;
        if (bl) {
            this.stopMusic(false);
        } else if (bl2) {
            this.startMusic(this.currentMusic);
        }
        // Stored after acting, so the comparison above uses the old value.
        this.musicOn = musicOn;
    }

    /**
     * Creates a voice the first time a name is seen and registers it in both the map and the list.
     */
    private LoopingSound voiceFor(String name) {
        LoopingSound voice = (LoopingSound) this.voiceMap.get(name);
        if (voice == null) {
            voice = new LoopingSound(this, name);
            this.voiceMap.put(name, voice);
            this.voices.add(voice);
        }
        return voice;
    }

    public final void addVoice(String name, int effectIndex) {
        if (this.enabled && this.profiling) {
            LoopingSound voice = this.voiceFor(name);
            // Only voices already marked dirty by the precache queue collect counts. The first
            // count adds the voice to the pending list.
            if (voice.dirty) {
                if (voice.pendingCount == 0) {
                    this.pendingVoices.add(voice);
                }
                // Counts add up across calls until the next update; for example, calls with 2 and
                // 3 leave 5.
                voice.pendingCount += effectIndex;
            }
        }
    }

    public final void addCombo(ComboGroup group, String string) {
        if (this.enabled) {
            // Registers the group once per update, when its first combo of the update arrives.
            if (group.pendingCount == 0) {
                this.comboGroups.add(group);
            }
            // Each name gets one NamedIndex per group, kept in first-seen order, and update uses
            // that order to break ties.
            NamedIndex namedIndex = (NamedIndex) group.combosByName.get(string);
            if (namedIndex == null) {
                namedIndex = new NamedIndex(string);
                group.combosByName.put(string, namedIndex);
                group.combos.add(namedIndex);
            }
            ++namedIndex.index;
            ++group.pendingCount;
        }
    }

    private void playSound(String name) {
        // Plays the named sound from the resource manager at the effect volume. A sound that
        // failed to load comes back null and is skipped.
        Sound sound = this.game.getResourceManager().loadSound(name);
        if (sound != null) {
            sound.play(volume);
        }
    }

    public final void playSoundAlias(String string) {
        this.playIfActive(string);
    }

    public final void playIfActive(String string) {
        if (this.enabled) {
            this.playSound(string);
        }
    }

    public final void setMusic(String string) {
        // Null-safe comparison, so setting the current track again, including null, does nothing.
        if (!ObjectUtils.equalsNullSafe(this.currentMusic, string)) {
            if (this.musicOn) {
                // The pending flag picks pause rather than stop for the outgoing handle.
                this.stopMusic(this.musicPending);
                // The new handle takes its volume from appliedVolume.
                this.startMusic(string);
            }
            // The track is remembered even while music is off, so setMusicOn(true) can start it
            // later.
            this.currentMusic = string;
            this.musicPending = false;
        }
    }

    public final void setVolume(float f) {
        // Only affects effect sounds played afterwards; the music volume comes from applyVolume.
        this.volume = f;
    }

    public final void setBaseVolume(float baseVolume) {
        // Called by the constructor after setActive, so the first applied volume already reflects
        // the enabled state.
        this.baseVolume = baseVolume;
        this.applyVolume();
    }

    public final void setSpeed(float mix) {
        // While sound is disabled, the speed scale is forced back to 1.
        this.speedScale = !this.enabled ? 1.0f : mix;
        this.applyVolume();
    }

    /**
     * Music volume is the base volume times the speed scale while enabled. For example, 0.8 × 0.5
     * gives 0.4.
     */
    private void applyVolume() {
        float baseVol = this.baseVolume;
        if (this.enabled) {
            baseVol *= this.speedScale;
        }
        // Equal values skip the call to the handle. A handle started later picks up appliedVolume
        // in startMusic.
        if (baseVol != this.appliedVolume) {
            this.appliedVolume = baseVol;
            if (this.musicHandle != null) {
                this.musicHandle.setVolume(this.appliedVolume);
            }
        }
    }

    /**
     * A true argument pauses and a false one stops; looping is turned off in both cases.
     */
    private void stopMusic(boolean pause) {
        if (this.musicHandle != null) {
            if (pause) {
                this.musicHandle.setLooping(false);
                this.musicHandle.pause();
            } else {
                this.musicHandle.setLooping(false);
                this.musicHandle.stop();
            }
            // Clearing the handle makes repeated stops do nothing.
            this.musicHandle = null;
        }
    }

    private void startMusic(String string) {
        // A null track name leaves music silent.
        if (string != null) {
            try {
                this.musicHandle = this.game.getResourceManager().getSoundLoader().getMusic(string);

                this.musicHandle.setLooping(true);
                this.musicHandle.setVolume(this.appliedVolume);
                this.musicHandle.play();
            }
            catch (Throwable throwable) {
                // Any failure, including one from setLooping or play, is logged and reported, and
                // stopMusic(false) then drops whatever handle had been set.
                log.warn("Failed to start music " + string, throwable);
                Analytics.logException("gameException", "startMusic", throwable);
                this.stopMusic(false);
            }
        }
    }

}
