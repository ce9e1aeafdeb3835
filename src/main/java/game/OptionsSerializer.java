/*
 * Maps an Options object to and from four attributes of one element, two booleans and two floats.
 * read starts from a fresh Options and passes each field's current value as the fallback. write
 * stores the same four names back.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Stores Options as attributes; a missing attribute keeps the default of a new Options.
 */
final class OptionsSerializer implements XmlConverter {
    @Override
    public final Object read(XmlElementReader reader) {
        Options options = new Options();
        options.soundEnabled = reader.getBoolean("soundEnabled", options.soundEnabled);
        options.musicEnabled = reader.getBoolean("musicEnabled", options.musicEnabled);
        options.soundVolume = reader.getFloat("soundVolume", options.soundVolume);
        options.musicVolume = reader.getFloat("musicVolume", options.musicVolume);
        return options;
    }

    @Override
    public final void write(Object value, XmlElementWriter writer) {
        // A value that is not an Options throws ClassCastException here.
        Options options = (Options) value;
        writer.setBoolean("soundEnabled", options.soundEnabled);
        writer.setBoolean("musicEnabled", options.musicEnabled);
        writer.setFloat("soundVolume", options.soundVolume);
        writer.setFloat("musicVolume", options.musicVolume);
    }

    @Override
    public final String typeName() {
        return "Options";
    }
}
