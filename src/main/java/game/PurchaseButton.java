/*
 * Button that advertises one HeroPack. step ticks all three icon animations every frame, whichever
 * item is set, and moves the mascot's mouth only while the effect flag is on. drawIdle draws only
 * the current item's icon inside a scaled, pushed matrix. update opens the vault with the stored
 * source, item and amount and the level's current stage; until setItem and setAmount are called,
 * it passes null and 0.
 */
package game;

import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Hero advert: shows a vault item's icon and opens the vault for it when pressed. The referrer
 * records where it was pressed, which item, which speech line and which stage.
 */
public final class PurchaseButton extends SpriteButton {
    /**
     * Passed unchanged to openVault on every press.
     */
    private String source;
    /**
     * Both curves are sampled with the draw alpha to scale the icon on each axis.
     */
    private EaseCurve scaleX;
    private EaseCurve scaleY;
    private HeroPack item;
    /**
     * Passed to openVault together with the item.
     */
    private int amount;
    private boolean effectActive;
    /**
     * All three icons are built up front and ticked every step, so switching items shows an
     * animation that is already running.
     */
    private MascotAnimation zappyIcon;
    private StaffIcon staffIcon;
    private VaultIcon henryIcon;

    public PurchaseButton(GameContext game, String source, EaseCurve scaleX, EaseCurve scaleY) {
        super(game, 0, game.getResourceManager().getObject("playing_overlay/button.poly"));
        this.source = source;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.zappyIcon = new MascotAnimation(game);
        this.staffIcon = new StaffIcon(game);
        this.henryIcon = new VaultIcon(game);
    }

    public final HeroPack getItem() {
        return item;
    }

    public final void setItem(HeroPack item) {
        this.item = item;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * While active, Zappy's mouth moves as if talking; otherwise it stays closed.
     */
    public final void setEffectActive(boolean effectActive) {
        this.effectActive = effectActive;
    }

    @Override
    public final void step() {
        super.step();
        zappyIcon.tickEyes();
        if (effectActive) {
            zappyIcon.tickMouth();
        } else {
            zappyIcon.resetMouth();
        }
        staffIcon.advance();
        henryIcon.advance();
    }

    @Override
    public final void update() {
        this.getGame().getScreenManager().openVault(source, item, amount, this.getGame().getLevel().getStage());
    }

    /**
     * Draws the item's icon centred on the button, scaled by the two curves. Nothing is drawn
     * without an item.
     */
    @Override
    public final void drawIdle(float alpha) {
        if (item == null) {
            return;
        }
        QuadBatch.pushMatrix();
        // Scaling comes before centerOn's translate, so the shift is in scaled units and the
        // icon's centre stays on the origin at any scale.
        QuadBatch.scaleXY(scaleX.sample(alpha), scaleY.sample(alpha));
        QuadBatch.setColor(Color.WHITE);
        // An item value with no case here draws nothing, but the matrix is still popped below.
        switch (item) {
            case ZAPPY:
                centerOn("vault/icon_zappy_empty.png");
                zappyIcon.drawEmptyIcon();
                zappyIcon.draw(alpha);
                break;
            case STAFF_OF_SKULLS:
                centerOn("vault/icon_staff_of_skulls.png");
                staffIcon.draw(alpha);
                break;
            case HENRY_THE_WISE:
                centerOn("vault/icon_henry.png");
                henryIcon.drawIcon();
                henryIcon.drawBlink(alpha);
                break;
        }
        QuadBatch.popMatrix();
    }

    private void centerOn(String iconPath) {
        Image icon = this.getGame().getResourceManager().loadImage(iconPath);
        // Shifts left and up by half the icon's size, rounded. For example, a 64 by 48 icon moves
        // by -32 and -24, putting its centre on the current origin. The image is looked up through
        // the resource manager on every draw.
        QuadBatch.translate(-Math.round(icon.halfWidth), -Math.round(icon.halfHeight));
    }
}
