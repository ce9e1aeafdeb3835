/*
 * Checks the binary readers against bytes laid out by hand with `BinaryWriter`. A `ListCodec`
 * reads a count and then that many `Image` records, consuming nothing beyond them. A `MapReader`
 * pairs a `CharacterReader` key with a glyph parser for each entry. `readLength` reads 16- and
 * 8-bit lengths as unsigned numbers.
 */
package app.util.binary;

import static org.junit.Assert.assertEquals;

import app.font.GlyphInfo;
import app.texture.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The binary formats of image packs and font glyph tables. */
public class BinaryCodecTest {

  @Test
  public void imageListIsReadAndLeavesTheRestOfThePackUnread() throws Exception {
    BinaryWriter out = new BinaryWriter();
    // The layout is: an int count of 1, a short name length of 13 followed by the 13 name bytes,
    // then the ints 2, 3, 64 and 32 for the one image.
    out.writeInt(1);
    out.writeShort(13);
    out.writeBytes("title/foo.png");
    out.writeInt(2);
    out.writeInt(3);
    out.writeInt(64);
    out.writeInt(32);
    out.writeInt(10005); // the texture header that follows the list
    DataInputStream pack = new DataInputStream(new ByteArrayInputStream(out.toBytes()));

    // The reader wraps the same `DataInputStream`, so what it leaves unread can still be read from
    // `pack` afterwards.
    List images = new ListCodec(Image.CODEC).read(new BinaryReader(pack));

    Image image = (Image) images.get(0);
    assertEquals(1, images.size());
    assertEquals("title/foo.png", image.getName());
    assertEquals(2, image.getOffsetX());
    assertEquals(3, image.getOffsetY());
    // Reading 10005 next shows that the codec stopped exactly at the end of the list.
    assertEquals(10005, pack.readInt());
  }

  @Test
  public void glyphTableMapsCharactersToGlyphs() throws Exception {
    BinaryWriter out = new BinaryWriter();
    // The entry count is 2. Each entry is a char followed by seven ints, counting up from the
    // char's code.
    out.writeInt(2);
    for (char c = 'A'; c <= 'B'; c++) {
      out.writeChar(c);
      for (int i = 0; i < 7; i++)
        out.writeInt(c + i);
    }

    Map glyphs = new MapReader(new CharacterReader(), GlyphInfo.PARSER).read(new BinaryReader(out.toBytes()));

    assertEquals(2, glyphs.size());
    // For 'B' (66) the ints are 66 through 72. The glyph prints 66 and 67 as a pair, then 68x69.
    assertEquals("ci:(66,67),68x69", glyphs.get(Character.valueOf('B')).toString());
  }

  @Test
  public void lengthsAreUnsigned() throws Exception {
    BinaryWriter out = new BinaryWriter();
    // 0xFFFF read as a signed short would be -1, and 0x80 read as a signed byte would be -128.
    // `readLength` must return 65535 and 128 instead.
    out.writeShort(0xFFFF);
    out.writeByte(0x80);
    BinaryReader in = new BinaryReader(out.toBytes());
    assertEquals(65535, in.readLength(16));
    assertEquals(128, in.readLength(8));
  }
}
