/*
 * Three-part version number that prints as major.minor.micro, e.g. 1.2.3, and compares by value.
 * Its fields are package-private so VersionCodec can read them when writing XML, and VersionCodec
 * and VersionReader build instances through the three-argument constructor.
 */
package app.util;

import app.util.binary.BinaryConverter;
import app.util.binary.BinaryStore;
import app.xml.XmlConverter;

public class Version {
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(Version.class);
  private static Version ZERO = new Version(0, 0, 0);

  final int major, minor, micro;

  public Version(int major, int minor, int micro) {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
  }

  /**
   * Defaults to 0.0.0.
   */
  public Version() {
    this(0, 0, 0);
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    result.append(major).append(".").append(minor).append(".").append(micro);
    return result.toString();
  }

  /**
   * Fields are mixed in the order major, micro, minor; e.g. 1.2.3 gives ((31+1)*31+3)*31+2 =
   * 30847. Equal versions hash equally since equals checks the same three fields.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + major;
    result = prime * result + micro;
    result = prime * result + minor;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact class, so a subclass instance never equals a Version.
    if (getClass() != obj.getClass())
      return false;
    Version other = (Version) obj;
    if (major != other.major)
      return false;
    if (micro != other.micro)
      return false;
    if (minor != other.minor)
      return false;
    return true;
  }

  /**
   * Created once at class load; STORE is built around READER.
   */
  private static XmlConverter SERIALIZER = new VersionCodec();
  private static BinaryConverter READER = new VersionReader();
  private static BinaryStore STORE = new BinaryStore(READER);
}
