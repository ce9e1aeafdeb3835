/*
 * A menu button built on a physics body that draws itself at its position pushed forward by
 * velocity times dt, then lets subclasses add content through draw. Hit testing accepts a point
 * only when the button is enabled and not disabled, checking the bounding box first and then exact
 * polygon containment. It reports itself always active, sits on the menu layer, collides with
 * nothing, and uses its index as the draw order.
 */
package game;

import app.body.PhysicsBody;
import app.geometry.Shapes;
import app.geometry.Vector;
import app.graphics.QuadBatch;

public abstract class MenuButton extends PhysicsBody {
	private GameContext game;
	private int index;

	private String selectSound = "ui_menu_select.wav";
	private boolean enabled = true;
	private boolean visible;
	private boolean disabled;

	public MenuButton(GameContext game, int index, Vector[] points) {
		super(points, true);
		this.game = game;
		this.index = index;
	}

	@Override
	public void render(float dt) {
		// Clearing enabled hides the button and stops hit tests; the separate visible flag is not
		// consulted here.
		if (enabled) {
			QuadBatch.pushMatrix();
			Vector position = getPosition();
			Vector velocity = getVelocity();
			// For example, position (10,20), velocity (4,0) and dt 0.5 draw at (12,20).
			QuadBatch.translate(position.x + velocity.x * dt, position.y + velocity.y * dt);
			draw(dt);
			QuadBatch.popMatrix();
		}
	}

	public void draw(float dt) {
	}

	public final void clearSelectSound() {
		// After this, playSelectSound plays nothing.
		selectSound = null;
	}

	public void playSelectSound() {
		if (selectSound != null) {
			game.getEffects().playSoundAlias(selectSound);
		}
	}

	public final boolean hitTest(float x, float y) {
		// The bounds check rejects cheaply first; the point is then shifted by the position
		// because the vertices are relative to it.
		return enabled && !disabled && getBounds().contains(x, y)
				&& Shapes.containsPoint(getVertices(), x - (getPosition().x), y - (getPosition().y));
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public abstract void update();

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getDrawOrder() {
		return index;
	}

	@Override
	public int getLayer() {
		return Layer.MENU;
	}

	@Override
	public int getCollisionMask() {
		return 0;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final GameContext getGame() {
		return game;
	}
}
