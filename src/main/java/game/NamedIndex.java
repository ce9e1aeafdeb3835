/*
 * Pairs a name with an index, and the index starts at zero.
 */
package game;

public final class NamedIndex
{
    String name;
    int index;
    
    NamedIndex(final String name) {
        this.name = name;
    }
}
