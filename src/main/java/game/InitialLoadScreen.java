/*
 * First scene, which builds a CompositeTask of preload steps on its first draw call and runs it
 * for up to BUDGET milliseconds per call. Each draw returns early while work remains. Once the
 * task reports done, or an IOException is caught, it calls game.finishLoading. The loading work
 * runs in draw and the black fill in update, and input handlers ignore every event.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.FloatBounds;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.util.CompositeTask;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * First scene: a black screen while the image packs and sounds are precached a slice per tick.
 * When all is loaded it finishes loading the game, which builds the other screens and starts.
 */
public final class InitialLoadScreen extends Scene {

	private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(InitialLoadScreen.class);

	/**
	 * Milliseconds of loading per tick; a tick lasts about 33.
	 */
	private static final double BUDGET = 20.0;

	GameContext game;

	private CompositeTask task;

	public InitialLoadScreen(GameContext game) {
		this.game = game;
	}

	/**
	 * Images, then sounds, then animations. The one-item listeners record when the images and the
	 * sounds are done.
	 */
	private CompositeTask createTask() throws IOException {
		TileMapLoader assets = this.game.getResourceManager();
		// The image, sound and ready listeners all receive this one shared single-element list.
		List one = Collections.singletonList(Boolean.TRUE);
		List tasks = new ArrayList();
		tasks.add(assets.getImageAtlas().buildPreloadTask(new ArrayList()));
		tasks.add(new ImagePrecacheListener(this, one));
		tasks.add(assets.getSoundLoader().getPreloadTask());
		tasks.add(new AudioPrecacheListener(this, one));
		tasks.add(new ItemFadeListener(this, new ArrayList(), assets));
		tasks.add(new ReadyListener(this, one));
		// The listeners are placed straight after the preload step they follow, and the second
		// argument is passed as null.
		return new CompositeTask(tasks, null);
	}

	/**
	 * A failed precache is logged and loading finishes anyway; images and sounds then load when
	 * first used.
	 */
	@Override
	public final void draw() {
		try {
			if (this.task == null) {
				// Built on the first draw, so the atlas and sound loader are only asked for their
				// preload tasks once this scene starts drawing.
				this.task = createTask();
			}
			// A false result ends this call here, which keeps finishLoading from running while
			// work is left.
			if (!this.task.runFor(BUDGET)) {
				return;
			}
		} catch (IOException e) {
			log.error("Failed to precache assets", e);
		}
		this.game.finishLoading();
	}

	@Override
	public final void update(float delta) {
		FloatBounds bounds = Letterbox.getClipBounds();
		// Nothing is painted until the letterbox has clip bounds.
		if (bounds != null) {
			// Blending is off for the fill so the black replaces what is there, then turned back
			// on for later drawing.
			QuadBatch.disableBlending();
			QuadBatch.setColor(Color.BLACK);
			QuadBatch.drawRect(bounds.minX, bounds.minY, bounds.width, bounds.height);
			QuadBatch.enableBlending();
		}
	}

	@Override
	public final void onPress(int x, int y, int pointer, int button) {
	}

	@Override
	public final void onRelease(int x, int y, int pointer, int button) {
	}

	@Override
	public final void onMove(int x, int y, int pointer) {
	}

}
