/*
 * Loads and saves objects as XML files through an XmlConverter, optionally passing the bytes
 * through a Cipher. writeObject serializes once and writes the same bytes to both a main file and
 * a backup file. readWithBackup tries the backup first and falls back to the main file. When the
 * main file loads, readWithBackup copies it over the backup. Parse failures from the stream
 * readers are wrapped in WrappedIOException.
 */
package app.xml;

import app.util.ByteUtils;
import app.util.FileSystems;
import app.util.FileUtils;
import app.util.WrappedIOException;
import app.util.binary.BinaryReader;
import app.util.binary.BinaryWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlFiles {

    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(XmlFiles.class);

    public static Document readDocument(File file) throws IOException {
        InputStream in = FileSystems.openInput(file);
        try {
            Document doc = readDocument(in);
            return doc;
        } finally {
            // Closing in finally releases the stream even when parsing throws.
            in.close();
        }
    }//readDocument

    private static Document readDocument(InputStream in)
            throws WrappedIOException {
        try {
            SAXBuilder builder = new SAXBuilder();
            // keep external entities from being resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(in);
            return doc;
        } catch (Exception ex) {
            // Any parser or I/O failure reaches callers as a WrappedIOException.
            throw new WrappedIOException(ex);
        }
    }//readDocument

    public static Object readObject(File file, XmlConverter converter)
            throws WrappedIOException {
        try {
            Document doc = readDocument(file);
            Element element = doc.getRootElement();
            return readObject(element, converter);
        } catch (Exception ex) {
            // Adds the absolute path so the failing file can be identified.
            throw new WrappedIOException("Failed to load XML file "
                    + file.getAbsolutePath(), ex);
        }
    }//readObject

    private static Object readObject(InputStream in, XmlConverter converter)
            throws WrappedIOException {
        try {
            Document doc = readDocument(in);
            Element element = doc.getRootElement();
            return readObject(element, converter);
        } catch (Exception ex) {
            throw new WrappedIOException("Failed to load XML", ex);
        }
    }

    private static Object readObject(Element element, XmlConverter converter) {
        XmlElementReader reader = new XmlElementReader(element);
        return converter.read(reader);
    }//readObject

    public static void writeObject(File file, File backup, Object object,
                                   XmlConverter converter, Cipher cipher) throws IOException {
        BinaryWriter out = new BinaryWriter();
        // Pretty format adds indentation and line breaks to the saved XML.
        XMLOutputter writer = new XMLOutputter(Format.getPrettyFormat());
        try {
            // The root element is named by the converter's typeName.
            XmlElementWriter xmlWriter = new XmlElementWriter(converter.typeName());
            converter.write(object, xmlWriter);
            Element element = xmlWriter.getElement();
            Document doc = new Document(element);
            writer.output(doc, out);
        } catch (Exception ex) {
            throw new WrappedIOException("Failed to save XML", ex);
        }
        // The whole document is buffered in memory before anything is written, so a serialization
        // failure leaves both files untouched.
        byte[] data = out.toBytes();
        if (cipher != null) {
            data = cipher.encrypt(data);
        }

        // getParentFile is null for a bare relative name, and such a file needs no directories
        // created.
        if(file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ByteUtils.writeFile(data, file);

        if(backup.getParentFile() != null) {
            backup.getParentFile().mkdirs();
        }
        // The backup gets the same bytes as the main file, already encrypted if a cipher is set.
        ByteUtils.writeFile(data, backup);
    }//writeObject

    public static Object readWithBackup(File file, File backup,
            XmlConverter converter, Cipher cipher) {
            
        Object object = null;
        // The backup is tried first; a failure is only logged, so the main file is tried next.
        if (backup.exists()) {
            try {
                byte[] bytes = ByteUtils.readFile(backup);
                if (cipher != null) {
                    bytes = cipher.decrypt(bytes);
                }
                InputStream in = new BinaryReader(bytes);
                object = readObject(in, converter);
            } catch (Exception ex) {
                log.warn("Failed to load XML from " + backup, ex);
            }
        }

        // Also reached when the backup parsed but the converter returned null. The result stays
        // null when both sources fail.
        if (object == null && file.exists()) {
            try {
                byte[] bytes = ByteUtils.readFile(file);
                if (cipher != null) {
                    bytes = cipher.decrypt(bytes);
                }
                InputStream in = new BinaryReader(bytes);
                object = readObject(in, converter);
                log.info("Copying backup XML " + file
                        + " to " + backup);
                // Runs only after the main file has loaded, so the backup is overwritten only with
                // a copy of a file that was readable.
                FileUtils.copyFile(file, backup);
            } catch (Exception ex) {
                log.error("Failed to load backup XML from "
                        + file, ex);
            }
        }

        return object;
    }//readWithBackup

}
