/*
 * Reader over the root element of an XML file. When the file is missing, it reads an empty element
 * instead of failing, so every getter returns its default value. Parse failures still propagate as
 * IOException.
 */
package app.xml;

import app.util.FileSystems;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

public class RootElementReader extends XmlElementReader {

    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(RootElementReader.class);

    public RootElementReader(File file) throws IOException {
        // The element is built in a static helper because the call to super must come first in the
        // constructor.
        super(readRootElement(file));
    }

    private static Element readRootElement(File file) throws IOException {
        Element e;
        if (FileSystems.exists(file)) {
            Document document = XmlFiles.readDocument(file);
            e = document.getRootElement();
        } else {
            log.warn("XML root file does not exist: " + file);
            // Names the empty element after the file so callers still get an element; it has no
            // attributes or children.
            e = new Element(file.getName());
        }
        return e;
    }//readRootElement

}
