package app.util;

/** Simple implementation of a radix sort that also handles negative values. */

public final class RadixSorter {
  /**
  Get a sorted list of indices to read from to access the given values
  in sorted order. This is stable (e.g. given the same input and array,
  the indices are the same each time, with no arbitrary ordering changes).

  The list is valid until the next radix sort call.

  @param values The values to sort by.
  @param size The number of elements to sort
  */
  public final int[] sort(int[] values, int size) {
    // Null is rejected. A size of 0 returns the values array itself, not an index list.
    if (values == null)
      throw new IllegalArgumentException("Null array input to radix sort");
    if (size == 0)
      return values;

    // The arrays only grow, so the returned array may be longer than size. Only its first size
    // entries count.
    ensureCapacity(size);

    // Clearing the bins (entire array)
    for (int col = 0; col < histogram.length; ++col)
      histogram[col] = 0;

    // Account for repeat sorts
    int startIndex = 0;

    // Create histograms if the last sort wasn't the same length
    if (lastLength != size) {
      // Fill the indices list
      for (int i = 0; i < size; ++i)
        indices[i] = i;
    } else {
      // At the same length as the last call, walk the previous order. If the values still come out
      // non-decreasing, the old indices are returned without any pass.
      boolean doSort = true;
      int curVal = values[indices[0]];  // Indirect access to get the num
      // Compare the input with the previous values & fetch the histogram
      for (int i = 0; i < size; ++i) {
        int index = indices[i];
        int cmpVal = values[index];
        if (cmpVal >= curVal) {
          // Counts by input position, not sorted position. With the loop below starting at
          // startIndex, each value is counted exactly once.
          index = values[i];
          ++histogram[(index       & 0xFF) +   0];
          ++histogram[(index >>  8 & 0xFF) + 256];
          ++histogram[(index >> 16 & 0xFF) + 512];
          ++histogram[(index >> 24 & 0xFF) + 768];
          curVal = cmpVal;
        } else {
          // The current value is less than the previous,
          // so get out of here.
          doSort = false;
          startIndex = i;
          break;
        }
      }

      // If the values were larger than before, then
      // just use the old set - it's ready
      if (doSort)
        return indices;
    }

    // Remembered so the next call with the same size can try to reuse this order.
    lastLength = size;

    // Get the histogram for the rest
    {
      // Starts where the check stopped, or at 0 when the length changed, completing the histogram
      // of all size values.
      for (int i = startIndex; i < size; ++i) {
        int index = values[i];
        ++histogram[(index       & 0xFF) +   0];
        ++histogram[(index >>  8 & 0xFF) + 256];
        ++histogram[(index >> 16 & 0xFF) + 512];
        ++histogram[(index >> 24 & 0xFF) + 768];
      }
    }

    // Create an offset list for the negative values
    int negativesStart = 0;
    // Top-byte bins 128 to 255 hold the negative values in two's complement. Their count is where
    // non-negative values start in the last pass.
    for (int i = 128; i < 256; ++i)
      negativesStart += histogram[(3<<8) + i];

    // Now sort each group, ignoring a group if it's all the same value
    for (int i = 0; i < 4; ++i) {

      // See if we need to sort this row
      boolean doSort = true;
      // If the first non-empty bin holds all size values, every value shares this byte and the
      // pass is skipped.
      for (int index = 0; index < 256; ++index) {
        if (histogram[(i << 8) + index] == size) {
          doSort = false;
          break;
        } else if (histogram[(i << 8) + index] != 0)
          break;
      }

      // Skip this row if it doesn't need sorting
      if (!doSort)
        continue;

      // Create a row to update - When we're sorting the
      // negative, we need offset all the values and
      // rotate them
      if (i != 3) {
        // Prefix sums: each bin starts after all smaller bins. Counts 2, 0, 3 give starts 0, 2, 2.
        offsets[0] = 0;
        for (int j = 1; j < 256; ++j)
          offsets[j] = offsets[j-1]+histogram[(i<<8)+j-1];
      } else {
        // Negative
        offsets[0] = negativesStart;
        // Top bytes 0 to 127 (non-negative values) start after all negatives.
        for (int j = 1; j < 128; ++j)
          offsets[j] = offsets[j-1]+histogram[(i<<8)+j-1];

        // Positive - offset by negative values
        offsets[128] = 0;
        // Top bytes 128 to 255 (negative values) fill from 0. They ascend because 0x80 is the most
        // negative.
        for (int j = 129; j < 256; ++j)
          offsets[j] = offsets[j-1]+histogram[(i<<8)+j-1];
      }

      // Calculate where in the out list this value
      // will take us
      final int shift = i<<3;
      // The scatter is stable: equal bytes keep the order from the previous pass, so each byte
      // pass preserves the earlier ones.
      for (int j = 0; j < size; ++j) {
        // Place the elements.
        int index = indices[j];
        final int offset = (values[index] >> shift) & 0xFF;
        tempIndices[offsets[offset]++] = index;
      }

      // Swap the buffers (we're not going to bother
      // clearing the old one)
      final int[] temp = indices;
      // The returned array is reused on the next call. Callers must copy it to keep the result.
      indices = tempIndices;
      tempIndices = temp;
    }

    return indices;
  }

  private RadixSorter() {
    ensureCapacity(64);
  }

  /**
   * The argument is ignored.
   */
  public RadixSorter(byte unused) {
    this();
  }

  private final int[] histogram = new int[256*4];
  private final int[] offsets = new int[256];

  private int[] indices;  // The returned (correctly sorted) list each time is this array
  private int[] tempIndices;   // Offsets indices into array (used for radix sorting)
  private int[] spare;
  private int capacity = -1;
  private int lastLength;

  private SortCache cachedSorter = null;

  private void ensureCapacity(final int size) {
    if (size <= capacity) return;

    indices = new int[size];
    tempIndices = new int[size];
    spare = new int[size];
    capacity = size;

    // Initially, we have no binding (the list isn't sorted yet!)
    for (int i = 0; i < capacity; ++i) {
      indices[i] = i;
    }
  }

}
