package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LzmaDecoder {
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(LzmaDecoder.class);

  public static void decode(InputStream compressedStream, OutputStream stream) throws IOException{
    byte[] properties = new byte[5];
    // The header is 5 property bytes followed by an 8-byte little-endian output size.
    // A single read may return fewer bytes than are left, so reading goes on until five arrive.
    int read = 0, count;
    while (read < 5 && (count = compressedStream.read(properties, read, 5 - read)) > 0)
      read += count;
    if (read != 5)
      throw new IllegalArgumentException("input .lzma file is too short");

    lzma.sdk.lzma.Decoder decoder = new lzma.sdk.lzma.Decoder();
    decoder.setDecoderProperties(properties);

    // The stream size follows the properties as 8 little-endian bytes.
    long outSize = 0;
    for (int i = 0; i < 8; i++) {
      int v = compressedStream.read();
      if (v < 0)
        throw new IOException("Can't read stream size");
      // Bytes 00 10 00 00 00 00 00 00 give 0x10 << 8 = 4096.
      outSize |= (long)v << (8 * i);
    }
    try {
      if (! decoder.code(compressedStream, stream, outSize))
        throw new IOException("Error in data stream");
    } catch (OutOfMemoryError e) {
      // Running out of memory while decoding is reported as a DecodeException, which is an
      // IOException.
      throw new DecodeException("Error decoding: OutOfMemory");
    }
  }
}
