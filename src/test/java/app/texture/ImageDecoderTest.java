/*
 * Checks how `ImageDecoder.read` handles a payload made of a leading int header, an optional
 * LZMA-compressed alpha plane, and then the colour image. The colour bytes go to whatever
 * `ImageSource` was set through the static `setReader`, so each test sets it before reading. With
 * header 0x21 the alpha plane is unpacked and written over the alpha byte of each pixel. With
 * header 0 the colour image comes back unchanged. A last test checks that image descriptors
 * compare by path.
 */
package app.texture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import lzma.sdk.lzma.Encoder;
import org.junit.Test;

/** The APEG image payload: a colour image with its alpha plane kept apart. */
public class ImageDecoderTest {

  /** Colour images of 2x1 pixels stored as raw RGBA bytes, as a platform decoder would give them. */
  private static final ImageSource RAW = new ImageSource() {
    // Reads exactly 8 bytes, one RGBA quadruple for each of the 2x1 pixels, so the payload must
    // end with exactly the colour bytes.
    public RawImage decode(InputStream in) {
      try {
        byte[] data = new byte[8];
        new java.io.DataInputStream(in).readFully(data);
        return new RawImage(data, 2, 1);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  };

  /**
   * Two pixels, RGB 1,2,3 and 4,5,6, each with alpha byte -1, which is 0xFF.
   */
  private static final byte[] COLOUR = {1, 2, 3, -1, 4, 5, 6, -1};

  @Test
  public void lzmaAlphaPlaneReplacesTheAlphaOfTheColourImage() throws Exception {
    byte[] alpha = {0x40, (byte) 0x80};
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(payload);
    out.writeInt(0x21);
    Encoder encoder = new Encoder();
    // The LZMA SDK stream starts with the coder properties followed by an 8-byte little-endian
    // uncompressed size.
    encoder.writeCoderProperties(out);
    // Writes the 8-byte size field: the low byte is 2, the length of the alpha plane, and the
    // other seven bytes are zero.
    for (int i = 0; i < 8; i++)
      out.write(i == 0 ? alpha.length : 0);
    // Both size arguments are -1, so the encoder compresses until the input ends.
    encoder.code(new ByteArrayInputStream(alpha), out, -1, -1, null);
    out.write(COLOUR);
    // `setReader` is static, so this reader stays in place for every later `read` until it is set
    // again.
    ImageDecoder.setReader(RAW);

    RawImage image = ImageDecoder.read(new ByteArrayInputStream(payload.toByteArray()));

    // Each pixel keeps its RGB bytes, while its alpha becomes the matching plane byte: 0xFF
    // becomes 0x40 for the first pixel and 0x80 for the second.
    assertArrayEquals(new byte[] {1, 2, 3, 0x40, 4, 5, 6, (byte) 0x80}, image.getData());
  }

  @Test
  public void imageWithoutAlphaPlaneKeepsItsColours() throws Exception {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(payload);
    // A header of 0 is followed directly by the colour bytes, with no alpha section between them.
    out.writeInt(0);
    out.write(COLOUR);
    ImageDecoder.setReader(RAW);

    assertArrayEquals(COLOUR, ImageDecoder.read(new ByteArrayInputStream(payload.toByteArray())).getData());
  }

  @Test
  public void equalDescriptorsFindEachOtherInAHashSet() {
    Set descriptors = new HashSet();
    descriptors.add(new ImageDescriptor("fonts/Arial.png"));

    // A second descriptor built from the same path must hash and compare equal to the first.
    assertTrue(descriptors.contains(new ImageDescriptor("fonts/Arial.png")));
  }
}
