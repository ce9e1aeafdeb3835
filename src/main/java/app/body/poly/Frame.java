package app.body.poly;

public final class Frame {
    /**
     * Integer division gives a default delay of 33 ms.
     */
    int delayMs = 1000 / 30;
    TexturedPoly poly = new TexturedPoly();

    public Frame() {
    }

    public final TexturedPoly getPoly() {
        return poly;
    }
}
