/*
 * Chooses which of three fixed tutorial banners to show, based on which queued spells of the
 * current level are still alive. The static block builds each banner's size, offset and text
 * anchor by chaining vector additions, and gives the banners fixed priorities. resetProgress must
 * run before findTarget, since it fetches the list that findTarget indexes.
 */
package game;

import app.geometry.Vector;

import java.util.List;

public final class TutorialScreen extends TutorialHint {
    private static final Vector bannerSize = new Vector(398.0F, 55.0F);
    private static final Vector bannerSizeOffset;
    private static final Vector bannerLeftAnchor;
    private static final Vector bannerSizeAlt;
    private static final Vector bannerOffsetAlt;
    private static final Vector bannerTextOffset;
    private static final Vector wideBannerSize;
    private static final Vector wideBannerOffset;
    private static final Vector wideBannerTextOffset;
    private static final HintTarget hintOne;
    private static final HintTarget hintTwo;
    private static final HintTarget hintThree;
    private List spells;

    static {
        // Each vector builds on the one before. The offset is the size plus (0, 256), giving (398,
        // 311), and the anchor adds (0, 25) for (398, 336).
        bannerSizeOffset = bannerSize.plus(new Vector(0.0F, 256.0F));
        bannerLeftAnchor = bannerSizeOffset.plus(new Vector(0.0F, 25.0F));
        bannerSizeAlt = new Vector(217.0F, 55.0F);
        // Likewise the alternate offset is (217, 231), and its text anchor adds (20, 10) for (237,
        // 241).
        bannerOffsetAlt = bannerSizeAlt.plus(new Vector(0.0F, 176.0F));
        bannerTextOffset = bannerOffsetAlt.plus(new Vector(20.0F, 10.0F));
        wideBannerSize = new Vector(713.0F, 55.0F);
        // Unlike the other two, the wide banner's vertical shift is rotated before it is added to
        // the size.
        wideBannerOffset = wideBannerSize.plus((new Vector(0.0F, 176.0F)).rotated(26.0F));
        wideBannerTextOffset = wideBannerOffset.plus(new Vector(-65.0F, 40.0F));
        // All three banners show the same two text lines and differ only in geometry and priority.
        hintOne = new HintTarget("Swipe the ground to", "create a grass blade", bannerLeftAnchor, bannerSize, bannerSizeOffset);
        hintTwo = new HintTarget("Swipe the ground to", "create a grass blade", bannerTextOffset, bannerSizeAlt, bannerOffsetAlt);
        hintThree = new HintTarget("Swipe the ground to", "create a grass blade", wideBannerTextOffset, wideBannerSize, wideBannerOffset);
        hintOne.priority = 33;
        hintTwo.priority = 6;
        hintThree.priority = 10;
    }

    public TutorialScreen(GameContext context) {
        super(context);
    }

    @Override
    public final void resetProgress() {
        // Keeps a reference to the level's queued item list, which findTarget reads by fixed
        // index.
        this.spells = this.getGame().getLevel().getLevelState().getQueuedItems();
    }

    @Override
    public final HintTarget findTarget() {
        // Spells 13, 5 and 17 are checked in that order and the first alive one wins. Returns
        // null when none is alive. The list needs at least 18 entries.
        return ((Spell) this.spells.get(13)).isAlive() ? hintOne : (((Spell) this.spells.get(5)).isAlive() ? hintTwo : (((Spell) this.spells.get(17)).isAlive() ? hintThree : null));
    }
}
