/*
 * Draws one purchasable item in the vault screen and handles clicks on it. step advances the child
 * animations, wraps a 30-frame spinner cycle and polls the billing status. update reads the item's
 * ToggleState and then ignores the click, starts a purchase or toggles the item. The draw methods
 * read that same state each frame to pick a Buy, On, Off or spinner display. Every instance shares
 * one static scale set through setOffset.
 */
package game;

import app.util.Analytics;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.font.config.FontPresets;
import app.texture.Image;
import java.util.LinkedHashMap;
import java.util.Map;

public class VaultItemButton extends SpriteButton {
	private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(VaultItemButton.class);
	
	/**
	 * Tint for the overlay pass in drawHighlighted: light gray at half alpha.
	 */
	public static final Color DIM_COLOR;
	static {
		DIM_COLOR = new Color(0.8f, 0.8f, 0.8f, 0.5f);
	}
	
	/**
	 * Shared by every instance and used as an x/y scale in both draw methods; until setOffset runs
	 * both are 0, so nothing shows.
	 */
	private static float offsetX, offsetY;

	/**
	 * 1800 / 60 = 30 frames per spinner cycle; FRAME_STEP = 1/30.
	 */
	private static final int FRAME_COUNT = Math.round(1800f * (1f / 60f));
	private static final float FRAME_STEP = 1f / FRAME_COUNT;
	/**
	 * One step of a 16-position spinner (360 / 16 = 22.5 degrees).
	 */
	private static final float spinnerCos = Mathf.cosDeg(22.5f);
	private static final float spinnerSin = Mathf.sinDeg(22.5f);
	
	private int frame;
	private BillingStatus billingStatus = BillingStatus.UNINITIALIZED;
		
	private MascotAnimation zappyWidget;
	private StaffIcon staffWidget;	
	private VaultIcon henryWidget;		
	private HeroPack item;
	private GameContext context;

	public static void setOffset(float x, float y) {
		VaultItemButton.offsetX = x;
		VaultItemButton.offsetY = y;
	}

	public VaultItemButton(GameContext context, int titleId, HeroPack item) {
		super(context, titleId, context.getResourceManager().getObject("vault/item_background.poly"));
		this.context = context;
		this.item = item; 		
		zappyWidget = new MascotAnimation(context);
		staffWidget = new StaffIcon(context);
		henryWidget = new VaultIcon(context);
	}
    
	@Override
	public final void step() {
		super.step();
		zappyWidget.tickEyes();
		staffWidget.advance();
		henryWidget.advance();
		frame++;
		// Keeps frame in 0..29, so the spinner progress f stays below about 1.
		if (frame == FRAME_COUNT) frame = 0;
		// Without a controller the status falls back to UNINITIALIZED, which update handles by
		// showing the dialog instead of buying.
		if (context.getController() != null) {
			billingStatus = context.getController().getState();
		} else {
			billingStatus = BillingStatus.UNINITIALIZED;
		}
	}
	
	@Override
	public final void update() {
		// The in-progress flag is checked before ownership, so a click during a purchase changes
		// nothing.
		final ToggleState state = context.getEquipment().getStatus().getStatus(item);
		if (state.getVisible()) {
			//purchase is in progress
			log.info("Ignoring click on " + item.id + ", purchase is in progress");
		} else if (!state.getActive()) {
			//item is not purchased yet
			//send out an analytics event
    		final Map<String,Object> values = new LinkedHashMap<String, Object>();
    		values.put("referrer", context.getScreenManager().getVaultScreen().getSelectedName());
    		values.put("target", item.id);
    		values.put("price", item.price);
    		values.put("billingStatus", billingStatus.toString());
    		Analytics.logEvent("vaultClickToBuy", values);    		
    		if (billingStatus == BillingStatus.SUPPORTED) {
    			context.getController().showMessage(item.id);
    			state.setEnabled(true);
    			// Restarts the spinner from its first position.
    			this.frame = 0;
    		} else {
    			log.warn("Failed to initiate purchase for " + item.id + ", billing service status = " + billingStatus);
    			context.getScreenManager().getVaultScreen().setDialogVisible(true);
    		}
		} else {
			//item is already purchased: toggle it on or off
			if (state.getEnabled()) {
				state.setEnabled(false);
			} else if (!state.getEnabled()) {
				state.setEnabled(true);
			}
		}
		// Runs on every path, including ignored clicks and failed purchase starts.
		context.getEquipment().save();
	}
	
	@Override
	public final void drawIdle(float dt) {
		// The push/pop pair keeps the shared scale from leaking into later draws.
		QuadBatch.pushMatrix();
		QuadBatch.scaleXY(offsetX, offsetY);
		QuadBatch.setColor(Color.WHITE);
		this.getSprite().draw();
		renderItemInfo(dt);
		renderEffect(dt);
		QuadBatch.popMatrix();
	}
	
	@Override
	public final void drawHighlighted(float dt) {
		QuadBatch.pushMatrix();
		QuadBatch.scaleXY(offsetX, offsetY);
		QuadBatch.setColor(Color.WHITE);
		this.getSprite().draw();
		// Each layer is drawn white and then again in DIM_COLOR on top, giving a translucent gray
		// wash over the idle look.
		QuadBatch.setColor(DIM_COLOR);
		this.getSprite().draw();		
		QuadBatch.setColor(Color.WHITE);
		renderItemInfo(dt);
		QuadBatch.setColor(DIM_COLOR);
		renderItemInfo(dt);		
		QuadBatch.setColor(Color.WHITE);
		renderEffect(dt);
		QuadBatch.setColor(DIM_COLOR);
		renderEffect(dt);
		QuadBatch.popMatrix();
	}
	
	private void renderItemInfo(float dt) {		
		final ToggleState state = context.getEquipment().getStatus().getStatus(item);		
		QuadBatch.pushMatrix();
		// The inner push is popped after the button area and the outer one after the icon, so each
		// of the three regions starts from the same origin.
		QuadBatch.pushMatrix();		
		QuadBatch.translate(142, -50);
		// The spinner shifts by the buy button's half size so it is centred where that button
		// would be, without drawing the button.
		if (state.getVisible()) {
			final Image button = context.getResourceManager().loadImage("vault/buy_background.png");
			QuadBatch.translate(Math.round(button.halfWidth), Math.round(button.halfHeight));
			final float frameScale = FRAME_STEP;			
			final float f = (frame + dt) * frameScale;
			final Image spinner = context.getResourceManager().loadImage("vault/spinner.png");
			final float ox = 30f - spinner.halfWidth * 1f;
			final float oy = spinner.halfHeight * -1f;
			// Truncating f·16 picks one of 16 fixed positions, so the spinner turns in 22.5-degree
			// jumps; e.g. frame 15 gives f = 0.5, position 8 and a rotation of 90 − 180 = −90
			// degrees.
			QuadBatch.rotate(90 - ((int)(f * 16)) * 22.5f);
			float alpha = 1f;
			// 15 copies, each one step further round and 1/15 dimmer (alpha 1 down to 0.067),
			// leave one of the 16 positions empty and form a fading tail.
			for (int i = 0; i < 15; i++) {
				QuadBatch.setColorRgba(alpha, alpha, alpha, alpha);
				QuadBatch.pushMatrix();
				QuadBatch.translate(ox, oy);
				QuadBatch.scale(1f);
				spinner.draw();
				QuadBatch.popMatrix();
				QuadBatch.rotateCosSin(spinnerCos, spinnerSin);			
				alpha -= (1f / 15f);
			}
			QuadBatch.setColor(Color.WHITE);
		} else if (!state.getActive()) {				
			final Image button = context.getResourceManager().loadImage("vault/buy_background.png");
			button.draw();
			QuadBatch.translate(Math.round(button.halfWidth), Math.round(button.halfHeight));
			context.getResourceManager().loadFont(FontPresets.ARIAL_32_SMOOTH).draw("Buy", 0, 0, 33);
			context.getResourceManager().loadFont(FontPresets.ARIAL_32_SMOOTH).draw(item.price, 0, 0, 17);
		} else if (state.getEnabled()) {
			final Image button = context.getResourceManager().loadImage("vault/on_background.png");
			button.draw();
			QuadBatch.translate(Math.round(button.halfWidth), Math.round(button.halfHeight));
			context.getResourceManager().loadFont(FontPresets.ARIAL_32_SMOOTH).draw("On", 0, 0, 3);			
		} else if (!state.getEnabled()) {
			final Image button = context.getResourceManager().loadImage("vault/off_background.png");			
			button.draw();
			QuadBatch.translate(Math.round(button.halfWidth), Math.round(button.halfHeight));
			context.getResourceManager().loadFont(FontPresets.ARIAL_32_SMOOTH).draw("Off", 0, 0, 3);
		}		
		QuadBatch.popMatrix();
		QuadBatch.pushMatrix();
		QuadBatch.translate(-124, 42);
		context.getResourceManager().loadFont(FontPresets.ARIAL_32).draw(item.title, 0, 0, 20);
		QuadBatch.translateY(-36);
		context.getResourceManager().loadFont(FontPresets.ARIAL_20).draw(item.subtitle, 0, 0, 20);
		QuadBatch.translateY(-24);
		context.getResourceManager().loadFont(FontPresets.ARIAL_20).draw(item.description, 0, 0, 20);
		QuadBatch.popMatrix();			
		// These offsets must match renderEffect so that the overlays line up; items not listed
		// here draw no icon.
		switch (this.item) {
			case ZAPPY: {
				QuadBatch.translate(-295, -65);
				zappyWidget.drawEmptyIcon();
				break;
			}
			case STAFF_OF_SKULLS: {
				QuadBatch.translate(-248, -55);				
				staffWidget.draw(dt);				
				break;
			}
			case HENRY_THE_WISE: {				
				QuadBatch.translate(-255, -71);				
				henryWidget.drawIcon();
				break;
			}
		}		
		QuadBatch.popMatrix();
	}
	
	private void renderEffect(float dt) {
		// Only ZAPPY and HENRY_THE_WISE get an overlay on top of their icon; STAFF_OF_SKULLS is
		// drawn entirely in renderItemInfo.
		switch (this.item) {
			case ZAPPY: {
				QuadBatch.pushMatrix();
				QuadBatch.translate(-295, -65);				
				zappyWidget.draw(dt);
				QuadBatch.popMatrix();
				break;
			}
			case HENRY_THE_WISE: {
				QuadBatch.pushMatrix();
				QuadBatch.translate(-255, -71);
				henryWidget.drawBlink(dt);
				QuadBatch.popMatrix();
				break;
			}
		}				
	}
		
}
