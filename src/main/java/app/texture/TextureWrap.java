/*
 * Texture wrap modes, each carrying its OpenGL enum value in glValue.
 */
package app.texture;

public enum TextureWrap
{
    CLAMP_TO_EDGE (33071), REPEAT (10497);

    public final int glValue;

    private TextureWrap (int glValue)
    {
        this.glValue = glValue;
    }
}
