package game;

import app.util.ByteUtils;
import app.util.io.BitInputStream;
import app.util.io.BitOutputStream;
import java.io.File;

/**
 * Records touches into a bit stream and replays them frame by frame. After the header, the stream
 * alternates a frame delta and a touch record, and ends with one last frame delta.
 */
public class ReplayRecorder {
	private GameContext game;
	private SpellCaster inputHandler;
	private Stage listener;
	private BitOutputStream buffer;

	private BitInputStream reader;
	private int touchX, touchY;
	private int frame;
	private boolean playing;

	private int lastFrame, lastX, lastY;
	private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(ReplayRecorder.class);
	private int pendingX, pendingY;
	private boolean touchPending;

	public ReplayRecorder(GameContext game, SpellCaster inputHandler, Stage listener) {
		this.game = game;
		this.inputHandler = inputHandler;
		this.listener = listener;
		buffer = new BitOutputStream();
	}

	public final boolean isPlaying() {
		return playing;
	}

	public final void stop() {
		playing = false;
	}

	/**
	 * While playing, replays every recorded touch scheduled for the current frame. Afterwards flushes a
	 * pending touch to the recording.
	 */
	public final void playReplay() {
		// Each loop pass consumes one touch record and then the frame delta to the next record.
		// Any read failure ends playback.
		if (playing) {
			int now = game.getScreenManager().getPlayingScreen().getElapsedFrames();
			while (now == frame && playing) {
				try {
					int flags = reader.readBits(8);

					// Values 8 and up mark the wide form with 16-bit deltas. Subtracting 8 leaves
					// the action: 0 move, 1 press, 2 release.
					boolean absolute = (flags >= 8);
					int dx, dy;
					if (absolute) {
						flags -= 8;
						dx = reader.readSignedBits(16);
						dy = reader.readSignedBits(16);
					} else {
						dx = reader.readSignedBits(8);
						dy = reader.readSignedBits(8);
					}
					// Deltas accumulate, so every touch depends on all earlier ones being replayed
					// in order.
					touchX += dx;
					touchY += dy;

					if (flags == 0) {
						inputHandler.onMove(touchX, touchY, 0);
					} else if (flags == 1) {
						inputHandler.onPress(touchX, touchY, 0, 0);
					} else if (flags == 2) {
						inputHandler.onRelease(touchX, touchY, 0, 0);
					} else {
						log.warn("Invalid touch: " + flags);
					}
				} catch (Exception e) {
					log.error("RF READ SC", e);
					playing = false;
				}

				try {
					int delta = reader.readBits(8);
					// 255 is an escape byte followed by 16 more bits. For example, 255 then 45
					// gives a delta of 300.
					if (delta == 255) {
						delta += reader.readBits(16);
					}
					frame += delta;
				} catch (Exception e) {
					log.error("RF READ UE", e);
					playing = false;
				}
			}
		}

		// A pending touch is written as a move (action 0).
		if (touchPending) {
			touchPending = false;
			recordTouch(0, pendingX, pendingY);
		}
	}

	/** Begins writing level data to the replay buffer. */
	public final void beginRecording() {
		StageScreen screen = game.getScreenManager().getPlayingScreen();
		lastFrame = screen.getElapsedFrames();
		// The first recorded touch is stored as a delta from (0, 0).
		lastX = 0;
		lastY = 0;
		touchPending = false;
		buffer.reset();
		try {
			// 16-bit header
			buffer.writeBits(16, 0);

			// Timestamp
			buffer.writeLong(System.currentTimeMillis());

			// Write the game state to the replay
			EquipmentStatus.write(screen.getEquipmentStatus(), buffer);

			// Write the stage descriptor, and the level data if necessary
			GroupIndex data = screen.getStage();
			buffer.writeBits(8, data.getWorld());
			buffer.writeBits(8, data.getStageNumber());
			// Only world 0, level 0 carries its raw stage data inline, prefixed with its length.
			if (data.getWorld() == 0 && data.getStageNumber() == 0) {
				byte[] bytes = screen.getStageData();
				buffer.writeInt(bytes.length);
				buffer.write(bytes);
			}

			// Write the stage level
			buffer.writeInt(screen.getStageLevel());

		} catch (Exception e) {
			log.error("RF WL", e);
		}
	}

	/**
	 * Writes the final frame marker to the stream and, unless a replay was being played back, saves the
	 * replay locally when it is a high score.
	 */
	public final void finishRecording(boolean highScore) {
		try {
			StageScreen screen = game.getLevel();

			// Write final frame marker
			writeFrameTime(screen.getElapsedFrames() + 1);

			// Read back the replay buffer
			byte[] bytes = buffer.toByteArray();
			if (playing) {
				// Don't save replays from playback
				log.info("Replay playback complete");
			} else {
				// Save replay
				GroupIndex data = screen.getStage();
				if (highScore) {
					// Save high score replay locally
					File file = StageManager.replayFile("highscore-" + data.getId());
					log.info("Saving high score replay (" + bytes.length + " bytes) to " + file.getAbsolutePath());
					file.getParentFile().mkdirs();
					ByteUtils.writeFile(bytes, file);
				}
			}

		} catch (Exception e) {
			log.error("RF OSE", e);
		}
	}

	private void writeFrameTime(int frame) {
		// Write the frame difference from lastFrame as a varint
		try {
			int delta = frame - lastFrame;
			lastFrame = frame;
			// Deltas of 255 or more use the escape byte plus 16 bits (300 becomes 255, 45).
			// Smaller deltas take a single byte.
			if (delta >= 255) {
				buffer.writeBits(8, 255);
				buffer.writeBits(16, delta - 255);
			} else {
				buffer.writeBits(8, delta);
			}

		} catch (Exception e) {
			log.error("RF REC UE", e);
		}
	}

	public final void setPendingTouch(int x, int y) {
		touchPending = true;
		pendingX = x;
		pendingY = y;
	}

	public final void recordTouch(int action, int x, int y) {
		// The pending touch is flushed first so it keeps its place before this touch. The flag is
		// cleared before the call, so the recursion goes only one level deep.
		if (touchPending) {
			touchPending = false;
			recordTouch(0, pendingX, pendingY);
		}
		int dx = x - lastX;
		int dy = y - lastY;
		lastX = x;
		lastY = y;

		StageScreen level = game.getLevel();
		writeFrameTime(level.getElapsedFrames());

		// Write the deltas as either small (byte) or big (short) signed values
		try {
			// When either delta falls outside a signed byte, both are written as 16 bits and the
			// action gets 8 added.
			boolean absolute = (dx < -128 || dx > 127 || dy < -128 || dy > 127);
			if (absolute) {
				buffer.writeBits(8, 8 + action);
				buffer.writeSignedBits(16, dx);
				buffer.writeSignedBits(16, dy);
			} else {
				buffer.writeBits(8, action);
				buffer.writeSignedBits(8, dx);
				buffer.writeSignedBits(8, dy);
			}
		} catch (Exception e) {
			log.error("RF REC T", e);
		}
	}
}
