package game;

public final class KeyTable
{
    /**
     * final fixes only the reference, so the 80 elements stay writable.
     */
    public static final int[] keyTable;
    
    static {
        // Placeholder key: the 80 real key values are to be filled in here
        keyTable = new int[80];
    }
}
