/*
 * Builds the title picture as a physics body whose shape comes from the vertices of
 * skeleton/ant.poly. The constructor loads ten images once into static fields that all instances
 * share, and step advances three sine cycles once per physics step. render samples those cycles at
 * the interpolation point and draws the layers back to front inside a balanced QuadBatch matrix
 * stack. The two arm layers each turn by their own cycle, while seven layers share one sway angle.
 */
package game;

import app.body.PhysicsBody;
import app.body.TileMapLoader;
import app.geometry.Cycle;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Draws ten static title images as layers on a body shaped by the ant polygon. Each moving layer
 * sits between a joint matrix and an image matrix with a rotate between them, so it turns about
 * its joint.
 */
public final class TitleArt extends PhysicsBody {
	/**
	 * These are built once in the static block. render uses A alone for the background, then pairs
	 * the others by consecutive letters, B with C through R with S, where the first matrix of each
	 * pair is pushed before the rotate and the second after it.
	 */
	private static final Matrix3 identityTransform2, antTransformA,
			antTransformB, antTransformK, antTransformC, antTransformL,
			antTransformD, antTransformM, antTransformE, antTransformN,
			antTransformF, antTransformO, antTransformG, antTransformP,
			antTransformH, antTransformQ, antTransformI, antTransformR,
			antTransformJ, antTransformS;
	/**
	 * These are the layer images. titleFrame9 is the opaque background and is drawn first, and
	 * titleFrame0 is drawn last, over all the others.
	 */
	private static Image titleFrame0;
	private static Image titleFrame1;
	private static Image titleFrame2;
	private static Image titleFrame3;
	private static Image titleFrame4;
	private static Image titleFrame5;
	private static Image titleFrame6;
	private static Image titleFrame7;
	private static Image titleFrame8;
	private static Image titleFrame9;
	private static final Matrix3 identityTransform;

	/**
	 * Returns titleFrame9, which stays null until the first TitleArt has been constructed.
	 */
	public static Image getTitleFrame9() {
		return titleFrame9;
	}

	/**
	 * The two arm cycles are sampled once per frame, and each turns only its own layer,
	 * titleFrame8 or titleFrame7.
	 */
	private Cycle leftArmWobble, rightArmWobble;

	private Cycle tailWobble;

	/**
	 * This is kept as a field but is written and read only within a single render call.
	 */
	private float swayAngle;

	public TitleArt(final GameContext args) {
		super(args.getResourceManager().getObject("skeleton/ant.poly")
				.getVertices(), true);
		this.leftArmWobble = new SineCycle(-90.0f, -4.0f, 2.0f, 60.0f);
		this.rightArmWobble = new SineCycle(30.0f, -1.5f, 1.5f, 60.0f);
		this.tailWobble = new SineCycle(0.0f, -5.0f, 5.0f, 60.0f);
		// The images are static and shared by every instance. titleFrame0 is loaded last, so if
		// any load throws, this check fails again and the next construction retries.
		if (TitleArt.titleFrame0 == null) {
			final TileMapLoader resources = args.getResourceManager();
			titleFrame9 = resources
					.loadImage("title/title06e1croppedpsd_0009_jpeg.png");
			titleFrame8 = resources
					.loadImage("title/title06e1croppedpsd_0008.png");
			titleFrame7 = resources
					.loadImage("title/title06e1croppedpsd_0007.png");
			titleFrame6 = resources
					.loadImage("title/title06e1croppedpsd_0006.png");
			titleFrame5 = resources
					.loadImage("title/title06e1croppedpsd_0005.png");
			titleFrame4 = resources
					.loadImage("title/title06e1croppedpsd_0004.png");
			titleFrame3 = resources
					.loadImage("title/title06e1croppedpsd_0003.png");
			titleFrame2 = resources
					.loadImage("title/title06e1croppedpsd_0002.png");
			titleFrame1 = resources
					.loadImage("title/title06e1croppedpsd_0001.png");
			titleFrame0 = resources
					.loadImage("title/title06e1croppedpsd_0000.png");
		}
		// The origin is only the starting place; the title screen's layout later moves the art to
		// the centre of the clip bounds.
		this.setPosition(0.0f, 0.0f);
	}

	@Override
	public final void render(final float interpolation) {
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		final Vector position = this.getPosition();
		final Vector velocity = this.getVelocity();
		// The body is drawn ahead of its last physics state by velocity times interpolation. For
		// example, x 100, velocity.x 4 and interpolation 0.5 draw at x 102.
		QuadBatch.translate(position.x + velocity.x * interpolation, position.y
				+ velocity.y * interpolation);
		// The angle is extrapolated the same way, using the angular velocity.
		QuadBatch.rotate(this.getAngle() + this.getAngularVelocity()
				* interpolation);
		// Combining an identity matrix leaves the transform unchanged, but it still adds a stack
		// level that a later pop must match.
		QuadBatch.pushMatrixCombined(TitleArt.identityTransform);
		// Sampled once per frame and shared by the seven layers from titleFrame6 to titleFrame0,
		// so they sway in step.
		this.swayAngle = this.tailWobble.valueAt(interpolation);
		QuadBatch.pushMatrixCombined(TitleArt.identityTransform2);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformA);
		// the background frame is opaque, so it is drawn without blending
		QuadBatch.disableBlending();
		TitleArt.titleFrame9.draw();
		QuadBatch.enableBlending();
		// These two pops undo A and identityTransform2, so every following layer starts from the
		// level set up above.
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// Each moving layer follows the same steps: the joint matrix moves to the pivot, the
		// rotate turns about it, and the inner matrix places the image relative to that pivot.
		QuadBatch.pushMatrixCombined(TitleArt.antTransformB);
		// The shift comes before the rotate, so it moves the pivot the arm wobble turns about.
		QuadBatch.translateY(10.0f);
		QuadBatch.rotate(this.rightArmWobble.valueAt(interpolation));
		QuadBatch.pushMatrixCombined(TitleArt.antTransformC);
		TitleArt.titleFrame8.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformD);
		QuadBatch.translateY(10.0f);
		QuadBatch.rotate(this.leftArmWobble.valueAt(interpolation));
		QuadBatch.pushMatrixCombined(TitleArt.antTransformE);
		TitleArt.titleFrame7.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformF);
		// The first of the seven layers that share swayAngle. Changing one of their rotates alone
		// would break their shared motion.
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformG);
		TitleArt.titleFrame6.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformH);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformI);
		TitleArt.titleFrame5.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformJ);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformK);
		TitleArt.titleFrame4.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformL);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformM);
		TitleArt.titleFrame3.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformN);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformO);
		TitleArt.titleFrame2.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformP);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformQ);
		TitleArt.titleFrame1.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(TitleArt.antTransformR);
		QuadBatch.rotate(this.swayAngle);
		QuadBatch.pushMatrixCombined(TitleArt.antTransformS);
		TitleArt.titleFrame0.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// These last two pops close the levels opened above, so the shared QuadBatch stack is left
		// exactly as render found it.
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
	}

	/**
	 * Wobble cycles advance once per physics step. render only samples them at the interpolation
	 * point.
	 */
	@Override
	public final void step() {
		// The body's own physics step runs before the cycles advance.
		super.step();
		this.leftArmWobble.advance();
		this.rightArmWobble.advance();
		this.tailWobble.advance();
	}

	static {
		// These are fixed layout offsets. Each joint matrix pairs with the image matrix pushed
		// after the rotate in render, so edit them in pairs.
		identityTransform = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		// The matrices with a non-identity 2x2 part (I, K, M, Q, S) also rotate their image. For
		// example, in I, 0.9961947 squared plus 0.08715574 squared is about 1, so it turns the
		// image without scaling it.
		identityTransform2 = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		antTransformA = new Matrix3(1.0f, 0.0f, -433.0f, 0.0f, 1.0f, -301.0f);
		antTransformB = new Matrix3(1.0f, 0.0f, 242.0f, 0.0f, 1.0f, 279.0f);
		antTransformC = new Matrix3(1.0f, 0.0f, -331.0f, 0.0f, 1.0f, -204.0f);
		antTransformD = new Matrix3(1.0f, 0.0f, -338.0f, 0.0f, 1.0f, 278.0f);
		antTransformE = new Matrix3(1.0f, 0.0f, -95.0f, 0.0f, 1.0f, -80.0f);
		antTransformF = new Matrix3(1.0f, 0.0f, 24.0f, 0.0f, 1.0f, 240.0f);
		antTransformG = new Matrix3(1.0f, 0.0f, -128.0f, 0.0f, 1.0f, -66.0f);
		antTransformH = new Matrix3(1.0f, 0.0f, 14.0f, 0.0f, 1.0f, 204.0f);
		antTransformI = new Matrix3(0.9961947f, -0.08715574f, -104.75216f,
				0.08715574f, 0.9961947f, -107.54253f);
		antTransformJ = new Matrix3(1.0f, 0.0f, 48.0f, 0.0f, 1.0f, 246.0f);
		antTransformK = new Matrix3(0.17364822f, -0.9848077f, 41.890892f,
				0.9848077f, 0.17364822f, -145.07614f);
		antTransformL = new Matrix3(1.0f, 0.0f, 66.0f, 0.0f, 1.0f, 258.0f);
		antTransformM = new Matrix3(0.34202015f, -0.9396926f, 88.00589f,
				0.9396926f, 0.34202015f, -86.3195f);
		antTransformN = new Matrix3(1.0f, 0.0f, 174.0f, 0.0f, 1.0f, 287.0f);
		antTransformO = new Matrix3(1.0f, 0.0f, -46.0f, 0.0f, 1.0f, -136.0f);
		antTransformP = new Matrix3(1.0f, 0.0f, 288.0f, 0.0f, 1.0f, 244.0f);
		antTransformQ = new Matrix3(0.9659258f, -0.25881904f, -104.276f,
				0.25881904f, 0.9659258f, -91.24368f);
		antTransformR = new Matrix3(1.0f, 0.0f, 336.0f, 0.0f, 1.0f, 273.0f);
		antTransformS = new Matrix3(0.57357645f, -0.81915206f, -15.909515f,
				0.81915206f, 0.57357645f, -154.0921f);
	}
}
