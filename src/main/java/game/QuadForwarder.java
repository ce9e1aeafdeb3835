/*
 * Turns each incoming quad into a Spark read from the TrailEffect's particle store. While flags
 * remain, each quad uses up one flag and is dropped if that flag is set; the active count stops at
 * 256.
 */
package game;

final class QuadForwarder implements QuadConsumer {

	private TrailEffect state;
	
	QuadForwarder(TrailEffect state) {
		this.state = state;
	}

	@Override
	public final void accept(float x0, float y0, float x1, float y1,
			float x2, float y2, float x3, float y3) {
		if (this.state.hasCurrent) {
			final int paused = this.state.index++;
			// After the last flag hasCurrent turns false, so every later quad makes a spark.
			this.state.hasCurrent = this.state.index < this.state.flags.length;
			if (this.state.flags[paused]) {
				return;
			}
		}

		Spark next = (Spark) this.state.particles.read();
		next.init(x0, y0, x1, y1, x2, y2, x3, y3);
		if (this.state.activeCount < 256) {
			this.state.activeCount++;
		}
	}

}
