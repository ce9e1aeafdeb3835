/*
 * Base for screens: subclasses supply update and draw, reset runs update(0), the other hooks do
 * nothing, and scenes are not blocking by default.
 */
package game;

public abstract class Scene implements TouchListener {

	public abstract void update(float arg0);
	
	public void reset() {
		this.update(0);
	}
	
	public abstract void draw();

	public void onShow() {
		// do nothing
	}
	
	public void onHide() {
		// do nothing
	}

	public void onDispose() {
		// do nothing
	}

	public boolean isBlocking() {
		return false;
	}

}
