/*
 * Base for XML converters of game assets: it fixes the converter's type name at construction and
 * keeps the GameAssets that subclasses reach through getAssets.
 */
package app.graphics;

import app.xml.XmlConverter;

public abstract class AssetConverter implements XmlConverter {

  private final String name;
  private final GameAssets assets;

  /**
   * typeName returns the name given here; subclasses supply read and write.
   */
  public AssetConverter(String typeName, GameAssets assets) {
    this.name = typeName;
    this.assets = assets;
  }

  @Override
  public final String typeName() {
    return name;
  }

  public final GameAssets getAssets() {
    return assets;
  }

}
