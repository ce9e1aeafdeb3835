package app.util;

/**
* Info about a single preference.
*/
public interface Preferences {
  /**
   * Describes one preference. Its value is set from a string.
   */
  public String getLabel();
  public float getScale();
  public boolean isEnabled();
  public void setValue(String value);
}
