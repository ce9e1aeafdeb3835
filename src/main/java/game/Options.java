/*
 * Holds the four audio settings, an on/off flag and a volume each for sound and music, defaulting
 * to enabled at volume 1.0. The shared serializer converts instances to and from XML for
 * OptionsManager. Setters store values as given, with no range check on the volumes.
 */
package game;

import app.xml.XmlConverter;

public final class Options {
    public static final XmlConverter serializer = new OptionsSerializer();
    boolean soundEnabled = true;
    boolean musicEnabled = true;
    float soundVolume = 1.0F;
    float musicVolume = 1.0F;

    public final boolean getSoundEnabled() {
        return this.soundEnabled;
    }

    public final void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public final boolean getMusicEnabled() {
        return this.musicEnabled;
    }

    public final void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public final float getSoundVolume() {
        return this.soundVolume;
    }

    public final void setSoundVolume(float soundVolume) {
        this.soundVolume = soundVolume;
    }


    public final float getMusicVolume() {
        return this.musicVolume;
    }

    public final void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }
}
