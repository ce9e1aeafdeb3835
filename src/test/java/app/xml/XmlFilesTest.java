/*
 * Checks the save-file helpers over a temporary folder, with `FileSystems` pointed at that folder
 * before each test. `writeObject` ciphers the converted value and writes it to the main file and
 * the backup file. `readWithBackup` reads it back and falls back to the backup when the main file
 * cannot be read. In that case the main file ends with the same bytes as the backup. When neither
 * file exists the read returns null.
 */
package app.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.util.ByteUtils;
import app.util.FileSystem;
import app.util.FileSystems;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Save files: written through the cipher to the main file and its backup, read back with fallback. */
public class XmlFilesTest {
  /**
   * JUnit creates a new folder for each test and deletes it afterwards, so no file carries over
   * from one test to the next.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The same cipher instance is used for writing and reading.
   */
  private final Cipher cipher = new XorCipher("key");
  private File main;
  private File backup;

  /** A value saved as one attribute. */
  private static final class NameConverter implements XmlConverter {
    /**
     * Reads the value back from the `name` attribute that `write` stored.
     */
    public Object read(XmlElementReader reader) {
      return reader.getString("name");
    }

    public void write(Object value, XmlElementWriter writer) {
      writer.setString("name", (String) value);
    }

    public String typeName() {
      return "Name";
    }
  }

  @Before
  public void setUp() {
    // `FileSystems` holds one global file system. This replacement sends every path the helpers
    // resolve into the temporary folder, using plain `java.io` file access.
    FileSystems.setFileSystem(new FileSystem() {
      public long getLength(File file) { return file.length(); }
      public File resolvePath(String path) { return new File(folder.getRoot(), path); }
      public boolean exists(File file) { return file.exists(); }
      public InputStream openInput(File file) throws FileNotFoundException { return new FileInputStream(file); }
      public OutputStream openOutput(File file) throws FileNotFoundException { return new FileOutputStream(file); }
    });
    // The files sit in a `config` subfolder that does not exist before the first write.
    main = new File(folder.getRoot(), "config/options.txt");
    backup = new File(folder.getRoot(), "config/options.bak");
  }

  @Test
  public void savedFileIsCipheredAndReadsBack() throws Exception {
    // `writeObject` takes the main file first and the backup second.
    XmlFiles.writeObject(main, backup, "wizard", new NameConverter(), cipher);

    // ISO-8859-1 maps every byte to exactly one char, so searching for the plain name looks at the
    // stored bytes as they are.
    String stored = new String(ByteUtils.readFile(main), StandardCharsets.ISO_8859_1);
    assertFalse(stored.contains("wizard"));
    // `readWithBackup` takes the backup first and the main file second, the reverse of
    // `writeObject`.
    assertEquals("wizard", XmlFiles.readWithBackup(backup, main, new NameConverter(), cipher));
  }

  @Test
  public void damagedMainFileFallsBackToBackupAndIsRestored() throws Exception {
    XmlFiles.writeObject(main, backup, "wizard", new NameConverter(), cipher);
    // The main file is overwritten with text that is neither ciphered nor complete, so reading it
    // fails and the backup is read instead.
    ByteUtils.writeFile("<broken".getBytes(StandardCharsets.UTF_8), main);

    assertEquals("wizard", XmlFiles.readWithBackup(backup, main, new NameConverter(), cipher));
    // After the fallback read, the main file has been rewritten with exactly the backup's bytes.
    assertArrayEquals(ByteUtils.readFile(backup), ByteUtils.readFile(main));
  }

  @Test
  public void missingFilesGiveNull() {
    // With no file written in this test's folder, the read gives null rather than throwing.
    assertNull(XmlFiles.readWithBackup(backup, main, new NameConverter(), cipher));
  }
}
