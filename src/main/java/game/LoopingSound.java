/*
 * Tracks whether one looping sound should play. apply starts or stops it only when requested
 * differs from the current state, then clears requested and pendingCount, so callers must set
 * requested again before each apply to keep it playing.
 */
package game;

public final class LoopingSound {
    private com.badlogic.gdx.audio.Sound sound;
    private boolean playing;
    private long handleId;
    boolean requested;
    int pendingCount;
    boolean dirty;
    private String soundPath;
    private SoundPlayer game;

    public LoopingSound(SoundPlayer game, String path) {
        this.game = game;
        sound = game.game.getResourceManager().getSoundLoader().getLoopingSound(path);
        soundPath = path;
    }

    public final void apply() {
        if (playing != requested) {
            if (requested) {
                // The handle is kept so that stop ends this playback.
                handleId = sound.play(game.volume);
            }
            else {
                sound.stop(handleId);
            }
            playing = requested;
        }
        pendingCount = 0;
        requested = false;
    }
}
