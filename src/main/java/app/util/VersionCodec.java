/*
 * Maps a Version to and from XML as three integers named major, minor and micro, under the type
 * name TripleVersion.
 */
package app.util;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class VersionCodec implements XmlConverter {
  @Override
  public Object read(final XmlElementReader r) {
    final int major = r.getInt("major");
    final int minor = r.getInt("minor");
    final int micro = r.getInt("micro");
    return new Version(major, minor, micro);
  }

  @Override
  public void write(Object value, XmlElementWriter w) {
    // Any value that is not a Version fails here with ClassCastException.
    final Version v = (Version) value;
    w.setInt("major", v.major);
    w.setInt("minor", v.minor);
    w.setInt("micro", v.micro);
  }

  @Override
  public String typeName() {
    return "TripleVersion";
  }

}
