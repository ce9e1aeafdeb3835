package app.util;

/**
* An object that can be turned on or off, and started
* if necessary. 
*/
public interface Switchable {
  /** A chance to run preliminary setup code. */
  public void start();

  /** Turn the instance on or off. */
  public void setActive(boolean val);  
}
