/*
 * Tracks one touch over a scene's menu buttons and fires the button under the finger on release.
 * bindScene collects the buttons. press records the first hit as the pressed button. drag re-tests
 * hits and highlights only that pressed button. release plays the hovered button's select sound
 * and calls its update, then deactivate hides every highlight. drag and release do nothing unless
 * press has run since the last deactivate.
 */
package game;

import app.body.Body;
import app.body.SpatialWorld;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TouchSelector
{
    private List nodes;
    private MenuButton pressed;
    private MenuButton hovered;
    private int lastX;
    private int lastY;
    private boolean active;
    
    public TouchSelector() {
        this.nodes = new ArrayList();
    }
    
    /**
     * The old list and hovered button are cleared first, so rebinding after the scene changes
     * leaves no stale buttons; pressed is kept.
     */
    public final void bindScene(final SpatialWorld spatialWorld) {
        this.nodes.clear();
        this.hovered = null;
        final Iterator<Body> iterator = spatialWorld.queryAll().iterator();
        while (iterator.hasNext()) {
            final Body body = iterator.next();
            if (body instanceof MenuButton) {
                final MenuButton button = (MenuButton)body;
                this.nodes.add(button);
            }
        }
    }
    
    public final void reset() {
        this.deactivate();
    }
    
    public final void deactivate() {
        this.active = false;
        int i = 0;
        int size = this.nodes.size();
        while (i < size) {
            ((MenuButton) this.nodes.get(i)).setVisible(false);
            ++i;
        }
        this.hovered = null;
    }
    
    /**
     * Clearing hovered first and checking it in the loop makes the earliest button in list order
     * win when hits overlap; every other button is hidden.
     */
    private void updateSelection(final int lastX, final int lastY) {
        this.lastX = lastX;
        this.lastY = lastY;
        this.hovered = null;
        int i = 0;
        int size = this.nodes.size();
        while (i < size) {
            final MenuButton menuButton = (MenuButton) this.nodes.get(i);
            // only the first hit counts, and only the button pressed first while a press is held
            if (menuButton.hitTest(this.lastX, this.lastY) && this.hovered == null && (this.pressed == null || this.pressed == menuButton)) {
                this.hovered = menuButton;
                menuButton.setVisible(true);
            }
            else {
                menuButton.setVisible(false);
            }
            ++i;
        }
    }
    
    public final void press(final int lastX, final int lastY) {
        // pressed must be cleared before the hit test so that any button can match. The hit then
        // becomes the pressed button, or stays null if the touch missed them all, in which case
        // later drags may hover any button.
        this.pressed = null;
        this.active = true;
        this.updateSelection(lastX, lastY);
        this.pressed = this.hovered;
    }
    
    public final void drag(final int n, final int n2) {
        if (this.active) {
            this.updateSelection(n, n2);
        }
    }
    
    public final void release(final int n, final int n2) {
        if (this.active) {
            // The final hit test uses the release point, so lifting off the pressed button fires
            // nothing.
            this.updateSelection(n, n2);
            if (this.hovered != null) {
                final MenuButton hovered = this.hovered;
                hovered.playSelectSound();
                hovered.update();
            }
            // Runs whether or not a button was hit, ending the touch.
            this.deactivate();
        }
    }
    
    public final MenuButton getPressed() {
        return this.pressed;
    }
    
    public final MenuButton getSelected() {
        return this.hovered;
    }
    
    public final List getNodes() {
        return this.nodes;
    }
}
