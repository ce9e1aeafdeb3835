/*
 * Loads the options once at construction and writes them back on request. Reading goes through
 * XmlFiles with a backup file and the given Cipher, and if nothing usable comes back a fresh
 * Options with defaults is used. save logs any failure instead of throwing, so callers are not
 * told whether it worked.
 */
package game;

import app.util.FileSystems;
import app.xml.Cipher;
import app.xml.XmlFiles;

import java.io.File;

public class OptionsManager {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(OptionsManager.class);
    private static final File optionsFile = FileSystems.resolvePath("config/options.txt");
    private static final File backupFile = FileSystems.resolvePath("config/options.bak");
    private Cipher storage;
    private Options options;

    public OptionsManager(Cipher storage) {
        this.storage = storage;
        this.options = (Options) XmlFiles.readWithBackup(backupFile, optionsFile, Options.serializer, this.storage);
        if (this.options == null) {
            this.options = new Options();
        }

    }

    /**
     * Returns the live instance, so changes made through it persist only once save is called.
     */
    public final Options getOptions() {
        return this.options;
    }


    public final void save() {
        try {
            XmlFiles.writeObject(backupFile, optionsFile, this.options, Options.serializer, this.storage);
        } catch (Exception e) {
            log.error("Failed to save options", e);
        }
    }
}
