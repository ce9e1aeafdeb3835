/*
 * Wrapper that pairs a damage use with its Element; spells share static instances of it, such as
 * the fire one.
 */
package game;

/**
 * Holds one Element fixed at construction. There is no setter, so the reference never changes.
 */
public final class DamageType {
    private Element element;

    public DamageType(Element element) {
        this.element = element;
    }

    public final Element getElement() {
        return element;
    }
}
