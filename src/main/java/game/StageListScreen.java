/*
 * Lays out the selected kingdom's stages as hex tiles in a SpatialWorld, one 16-stage page per
 * rowHeight of x, and scrolls them by setting tile x velocities that the world's step applies. The
 * touch callbacks only record tracker state, swiping, snapTarget and pendingFling. draw runs once
 * per tick and turns that state into a per-frame velocity, snapping, arrow curves and dialog
 * progress. update renders with an interpolation delta and rebuilds the layout when the clip
 * bounds change. scrollOffset must mirror the tiles' movement, and the arrow buttons read the
 * curve fields and dialog directly. While the dialog is shown, it receives every touch.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.texture.Image;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.util.NumberFormats;
import app.util.ObjectUtils;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.geometry.Vector;

/**
 * Stage select for one kingdom: each screen of 16 stages is one page, and pages sit side by side
 * horizontally. Swipes scroll between pages and the view snaps to a page.
 */
public class StageListScreen extends Scene {
    /**
     * Supplies progress, resources and sound effects.
     */
    private GameContext game;

    // Physics world which contains stage tiles.
    private SpatialWorld stage;

    // The hex tile.
    private TexturedPoly hexPoly;

    // The selected kingdom.
    private Kingdom currentWorld;

    // Hex tile dimensions.
    private int hexWidth;
    private int hexHeight;

    // Interior region of the screen.
    private FloatBounds selectionBounds;
    /**
     * Horizontal center of selectionBounds; rows and the title are centered on it.
     */
    private float centerX;

    // Background image.
    private Image backgroundImage;

    // Font for the kingdom name.
    private BitmapFont titleImage;
    /**
     * Its height is reserved at the top of the bounds for the title, and vertical layout subtracts
     * it.
     */
    private Image worldTextBackground;

    // Buttons.
    private MenuButton backButton;
    /**
     * Disabled unless there is room to scroll toward maxOffset.
     */
    private MenuButton leftArrow;
    private MenuButton rightArrow;

    // All tiles currently visible.
    private List tiles = new ArrayList();

    // The level ID of the selected chunk.
    private ChunkId selectedLevel = null;

    // Velocity tracker used for swipes.
    private VelocityTracker swipeTracker = new VelocityTracker();

    // Tracks pointer drags.
    private PointerTracker tapTracker = new PointerTracker();

    // Whether user is currently swiping.
    private boolean swiping;

    // Tile currently selected by the user.
    private StageButton selectedTile;

    // Whether a snap is pending and tracking.
    private boolean snapping;

    // Last scroll value. Used to determine whether scroll has changed.
    private float lastScrollValue;

    // Whether screen has snapped to the target position.
    private boolean snapped;

    // Whether a swipe to another row is in progress.
    private boolean flicked;

    // Routes touch events to the buttons.
    private TouchSelector touchState = new TouchSelector();

    // Current snap target.
    private int snapTarget;

    // Current scroll offset.
    private float scrollOffset;

    // Drag offset taken from the tap tracker.
    private float tapOffset;

    // Current screen scroll speed.
    private float velocity;

    // Speed due to a pending fling (swipe with release velocity)
    private float pendingFling;

    // Interactive arrow curves.
    private static final float HEX_WIDTH_A = 6;
    private static final float HEX_HEIGHT_A = 16.5f;
    /**
     * The Top pair follows the highlight state, the Mid pair follows whether the left move is
     * allowed, and the Bottom pair follows whether the right move is allowed. update passes the
     * Top pair to StageButton.setScale.
     */
    EaseCurve leftAnimTop = new EaseCurve(HEX_WIDTH_A, HEX_HEIGHT_A, 2);
    EaseCurve leftAnimMid = new EaseCurve(HEX_WIDTH_A, HEX_HEIGHT_A, 2);
    EaseCurve leftAnimBottom = new EaseCurve(HEX_WIDTH_A, HEX_HEIGHT_A, 2);
    private static final float HEX_WIDTH_B = 6;
    private static final float HEX_HEIGHT_B = 16.5f;
    EaseCurve rightAnimTop = new EaseCurve(HEX_WIDTH_B, HEX_HEIGHT_B, 2);
    EaseCurve rightAnimMid = new EaseCurve(HEX_WIDTH_B, HEX_HEIGHT_B, 2);
    EaseCurve rightAnimBottom = new EaseCurve(HEX_WIDTH_B, HEX_HEIGHT_B, 2);

    // Maximum scroll offset.
    private int maxOffset;

    // Minimum scroll offset.
    private int minOffset;

    // Width of one page of stages.
    private int rowHeight;

    /** Map from kingdom to currently-selected level. */
    private Map levelByWorld = new HashMap();

    // Dialog for unlock hints.
    Dialog dialog;

    // Log.
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(StageListScreen.class);
    /**
     * Shared SimpleDateFormat instances are not thread-safe, so formatDate must not run on two
     * threads at once. Locale.US keeps English month names to match the English suffixes.
     */
    private static SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMMM", Locale.US);
    /**
     * "d" has no leading zero, so formatDate can parse the text straight back into the day number.
     */
    private static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("d", Locale.US);

    /** Constructor. */
    public StageListScreen(GameContext game) {
        // The world starts at 800×480; rebuildLayout replaces its bounds with the clip bounds.
        // selectedLevel stays null until setSelectedLevel or selectWorld runs, and rebuildLayout
        // reads it, so one of those must run before the screen is laid out.
        this.game = game;
        stage = new SpatialWorld(800, 480);

        // Load hex assets.
        TileMapLoader loader = game.getResourceManager();
        hexPoly = loader.getObject("select_stage/blue_hex.poly");
        // These bounds give the hex size that drives all row spacing and vertical placement.
        Bounds hexBounds = new Bounds(hexPoly.getVertices());
        hexWidth = hexBounds.width();
        hexHeight = hexBounds.height();

        // Load background assets.
        backgroundImage = loader.loadImage("select_stage/background_jpeg.png");
        titleImage = loader.loadFont(FontPresets.ARIAL_32);

        worldTextBackground = loader.loadImage("select_stage/world_text_background.png");
        // Load buttons.
        backButton = new StageBackButton(this, game,
            loader.getObject("select_stage/back.poly"));
        leftArrow = new StageLeftArrow(this, game,
            loader.getObject("select_stage/arrow_left.poly"));
        rightArrow = new StageRightArrow(this, game,
            loader.getObject("select_stage/arrow_right.poly"));

        // The dialog gets the same world and touch selector as the tiles.
        dialog = new Dialog(game, "dialog/dialog_background.png", stage, touchState, false);
    }

    /** Highlights the left and right arrows. */
    private void setHighlighted(boolean highlighted) {
        // The top curves scale the tiles in update: 0.8 while swiping, 1 otherwise.
        leftAnimTop.setTarget(highlighted ? 0.8f : 1f);
        rightAnimTop.setTarget(highlighted ? 0.8f : 1f);
    }

    @Override
    public final void onHide() {
        // Clears touch, swipe, curve and dialog state, so the screen starts fresh when shown
        // again.
        super.onHide();
        swiping = false;
        selectedTile = null;
        touchState.reset();
        swipeTracker.clear();
        leftAnimTop.reset(0, 1);
        leftAnimMid.reset(0, 1);
        leftAnimBottom.reset(0, 1);
        rightAnimTop.reset(0, 1);
        rightAnimMid.reset(0, 1);
        rightAnimBottom.reset(0, 1);
        dialog.setShown(false);
    }

    /** Returns a string formatting of date. */
    private static String formatDate(long time) {
        String result;
        try {
            Date date = new Date(time);
            String month = MONTH_FORMAT.format(date);
            String day = DAY_FORMAT.format(date);
            result = month + " " + day;
            int monthday = Integer.parseInt(day);
            // 11 to 13 take "th" despite their last digit: 1st, 2nd, 3rd, 11th, 12th, 13th, 21st,
            // 22nd, 23rd.
            if ((monthday >= 11) && (monthday <= 13)) {
                result += "th";
            } else {
                switch (monthday % 10) {
                    case 1:
                        result += "st";
                        break;
                    case 2:
                        result += "nd";
                        break;
                    case 3:
                        result += "rd";
                        break;
                    default:
                        result += "th";
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure shows "?" instead of a date.
            LOG.error("Failed to get date text for " + time, e);
            result = "?";
        }
        return result;
    }

    /**
     * Fills the dialog with the unlock date and remaining time, then shows it. At exactly 10 h the
     * floor branch is taken and shows "10 hours 0 minutes". Above 10 h, minutes are dropped. Under
     * one hour, the hours part is left out: 2,700,000 ms shows "45 minutes".
     */
    public final void updateUnlockTimer(long futureTime) {
        // futureTime is in milliseconds; the date shown is now + futureTime + 5 s, in the default
        // time zone.
        long time = System.currentTimeMillis() + futureTime + 5000L;
        String date = formatDate(time);
        double hours = futureTime / 3600000d;
        String timeString = "";
        // Above 10 hours, whole hours are rounded up: 10.2 h shows 11. Otherwise hours and minutes
        // are floored: 9,000,000 ms = 2.5 h gives 2 hours and 30 minutes.
        if (hours > 10) {
            int hoursCeil = (int) Math.ceil(hours);
            timeString += hoursCeil + " " + NumberFormats.pluralize("hour", hoursCeil);
        } else {
            int hoursFloor = (int) Math.floor(hours);
            if (hoursFloor > 0) {
                timeString += hoursFloor + " " + NumberFormats.pluralize("hour", hoursFloor) + " ";
            }
            // Only the remainder after whole hours counts: 9,000,000 − 7,200,000 = 1,800,000 ms, /
            // 60,000 = 30.
            int minutes = (int) Math.floor((futureTime - (3600000L * hoursFloor)) / 60000d);
            timeString += minutes + " " + NumberFormats.pluralize("minute", minutes);
        }
        dialog.setTexts("New level " + date, "Unlocks in " + timeString);
        dialog.setShown(true);
    }

    /**
     * Displays the honeycomb hint dialog box.
     */
    public final void showHoneycombHint(GroupIndex config) {
        StageManager progress = game.getProgress();

        // The current count comes from progress for this config's chunk.
        int currentHoneycombs = progress.getStarsForLevel(config.getChunk());
        // Not clamped: if the requirement is already met, this is zero or negative and is shown as
        // is.
        int requiredHoneycombs = config.getRequiredStars() - currentHoneycombs;
        String hexesText = NumberFormats.pluralize("honeycomb", requiredHoneycombs);
        dialog.setTexts(
            "Earn " + requiredHoneycombs + " more " + hexesText,
            "on this screen to unlock");

        dialog.setShown(true);
    }

    /**
     * Remembers the screen currently shown for the selected kingdom.
     */
    public final void focusSelectedStage() {
        // Reads snapTarget rather than scrollOffset, so the page recorded is the one the view is
        // heading to. selectedLevel must be set.
        Kingdom world = selectedLevel.getGroup();
        // snapTarget is a non-positive multiple of rowHeight, and page p starts at stage p*16+1.
        // Example: snapTarget = -2*rowHeight gives 33.
        int levelNumber = -Math.round((float)snapTarget / rowHeight) * 16 + 1;
        GroupIndex config = game.getProgress().getStage(world.getId(), levelNumber);
        // A missing stage leaves the previously remembered level for this kingdom.
        if (config == null) {
            LOG.warn("Failed to find screen for " + world.getId() + "-" + levelNumber);
            return;
        }
        ChunkId id = config.getChunk();
        // Stored per kingdom for selectWorld to read back later; a later call for the same kingdom
        // overwrites it.
        levelByWorld.put(world, id);
    }

    /**
     * Selects the remembered level for the specified world, or the level
     * to play if none is remembered.
     *
     * @param world the kingdom to select
     */
    public final void selectWorld(Kingdom world) {
        // Remembered only in memory; falls back to the level to play.
        ChunkId levelId = (ChunkId) levelByWorld.get(world);
        if (levelId == null) {
            StageManager progress = game.getProgress();
            // Used on the first visit to a kingdom in this session.
            setSelectedLevel(progress.getLevelToPlay(world.getId()));
        } else {
            setSelectedLevel(levelId);
        }
    }

    /**
     * Sets the selected level ID.
     */
    public final void setSelectedLevel(ChunkId id) {
        // Rebuilds only on change. id must be non-null, because getIndex is called on it. The
        // kingdom comes from getIndex.
        if (!ObjectUtils.equalsNullSafe(selectedLevel, id)) {
            selectedLevel = id;

            currentWorld = Kingdom.byId(selectedLevel.getIndex());
            // A change of level rebuilds every page, not just the selection.
            rebuildLayout();
        }
    }

    /**
     * Creates a single row of stage tiles.
     */
    private void layoutRow(long timestamp, int totalStars, int startStage, int numStages, int x, int y) {
        // Create tiles left to right.
        int stageWidth = hexWidth * numStages + (numStages - 1) * 13;
        // The row spans numStages hexes with 13 px gaps. Example: hexWidth 100 with 4 stages gives
        // 439, and the first x is centerX - 219.5 + 50 (rounded), plus the page x.
        int firstStageX = x + Math.round(centerX - stageWidth * 0.5f + hexWidth * 0.5f);

        // Add stage tiles.
        for (int j = 0; j < numStages; j++) {
            GroupIndex config = game.getProgress().getStage(selectedLevel.getIndex(), startStage + j);
            StageButton tile = new StageButton(game, config, hexPoly, totalStars, timestamp);

            // Create the tiles and set initial positions.
            tile.setPosition(firstStageX, y);
            // A tile goes into both the world, which steps and renders it, and tiles, which
            // scrolling and the initial offset walk.
            stage.addEntity(tile);
            tiles.add(tile);

            // Must step by the same 13 px gap used in stageWidth, or the row loses its centering.
            firstStageX += hexWidth + 13;
        }
    }

    /**
     * Initializes all scene entities.
     */
    public final void rebuildLayout() {
        // update compares by reference, so any new bounds object returned here causes a rebuild.
        selectionBounds = Letterbox.getClipBounds();

        if (selectionBounds == null) {
            return;
        }
        centerX = (selectionBounds.minX + selectionBounds.maxX) * 0.5f;

        // rowHeight holds the page width: the horizontal distance between screens and the scroll
        // step.
        rowHeight = Math.round(selectionBounds.width);

        // Clear previous objects.
        stage.clearAll();
        // clearAll also removed the buttons, which is why they are added again below.
        stage.setBounds(new Bounds(selectionBounds));
        tiles.clear();

        // Initialize positions.
        int nextScreenX = 0;
        // Example: hexHeight 80 gives 281, so nextStageY = maxY - text background height - 281 +
        // 40.
        int firstStageY = hexHeight * 4 - 39;
        // This is the y of the top row. The three rows below it each add hexHeight − 13.
        int nextStageY = Math.round(selectionBounds.maxY - worldTextBackground.getHeight() - firstStageY + (0.5f * hexHeight));

        // Center vertically if height permits.
        float extraY = (selectionBounds.maxY - worldTextBackground.getHeight() - selectionBounds.minY) - 409;
        // Content needs 409 px of height below the title background; half of any extra space
        // shifts the rows to center them.
        if (extraY > 0) {
            nextStageY -= Math.round(extraY * 0.5f);
        }

        // Lay out the stages of each screen in the kingdom.
        long timestamp = System.currentTimeMillis();
        // Screens start at stages 1, 17, 33 and so on; layout stops at the first start stage that
        // does not exist.
        for (int i = 1; game.getProgress().getStage(selectedLevel.getIndex(), i) != null; i += 16) {

            // Every tile on a page receives the star total looked up for that page's first stage.
            int totalStars = game.getProgress().getStarsForLevel(
                new ChunkId(selectedLevel.getIndex(), i));

            // Four rows cover 16 stages: i+13..i+15 (3), i+9..i+12 (4), i+4..i+8 (5) and i..i+3
            // (4).
            layoutRow(timestamp, totalStars, i + 13, 3, nextScreenX, nextStageY);

            // Rows are hexHeight - 13 apart, so the hexes interlock vertically.
            int secondRowY = nextStageY + (hexHeight - 13);
            layoutRow(timestamp, totalStars, i + 9, 4, nextScreenX, secondRowY);

            int thirdRowY = secondRowY + (hexHeight - 13);
            layoutRow(timestamp, totalStars, i + 4, 5, nextScreenX, thirdRowY);

            // The bottom row holds the page's first four stages, so the numbering climbs upward.
            layoutRow(timestamp, totalStars, i + 0, 4, nextScreenX, thirdRowY + (hexHeight - 13));

            // The next page is laid out exactly one page width to the right.
            nextScreenX += rowHeight;
        }

        // With 3 pages of width 800, offsets run from -1600 to 0; more negative offsets show later
        // pages.
        minOffset = -nextScreenX + rowHeight;
        maxOffset = 0;
        // Tiles are shifted by the same amount as scrollOffset so the two stay in agreement.
        snapTarget = -rowHeight * selectedLevel.getBlockNumber();
        scrollOffset = snapTarget;

        for (Iterator it = tiles.iterator(); it.hasNext();) {
            StageButton tile = (StageButton) it.next();
            tile.getPosition().x += snapTarget;
        }

        // Drops any scroll speed carried over from the previous layout.
        velocity = 0;

        // Add buttons.
        backButton.setPosition(Math.round(selectionBounds.minX), Math.round(selectionBounds.minY + 20));
        stage.addEntity(backButton);

        // The arrows sit 85 px inside the left and right edges and 153 px above the bottom.
        leftArrow.setPosition(Math.round(selectionBounds.minX + 85), Math.round(selectionBounds.minY + 153));
        stage.addEntity(leftArrow);

        rightArrow.setPosition(Math.round(selectionBounds.maxX - 85), Math.round(selectionBounds.minY + 153));
        stage.addEntity(rightArrow);

        // Update arrows.
        updateArrows();

        dialog.setBounds(selectionBounds);

        // Bind touch handling to the stage.
        stage.step();
        touchState.bindScene(stage);
    }

    /**
     * Updates the arrow states from the current scroll position.
     */
    void updateArrows() {
        // Enable/disable the arrows.
        boolean notSnapping = (snapDirection(scrollOffset) == 0) && !flicked;

        // Needs at least half a page of room toward maxOffset, and no snap or flick in progress.
        boolean leftActive = notSnapping && scrollOffset < maxOffset - rowHeight * 0.5f;
        leftAnimMid.setTarget(leftActive ? 1 : 0);
        // rightAnimMid follows leftActive, not rightActive, and leftAnimBottom does the same below
        // with rightActive. StageLeftArrow reads both Mid curves.
        rightAnimMid.setTarget(leftActive ? 1 : 0);
        leftArrow.setDisabled(!leftActive);

        // The same rule, toward minOffset.
        boolean rightActive = notSnapping && scrollOffset > minOffset + rowHeight * 0.5f;
        leftAnimBottom.setTarget(rightActive ? 1 : 0);
        rightAnimBottom.setTarget(rightActive ? 1 : 0);
        rightArrow.setDisabled(!rightActive);
    }

    /**
     * Sets the scroll value.
     */
    private void applyScroll(float velocity) {
        // Scrolling works only by setting each tile's x velocity; stage.step moves them.
        // scrollOffset adds the same velocity in draw, so the two must stay in step.
        for (Iterator it = tiles.iterator(); it.hasNext();) {
            StageButton tile = (StageButton) it.next();
            tile.getVelocity().x = velocity;
        }

        // lastScrollValue makes the pixel rounding below run once, on the frame the velocity first
        // becomes 0, not on every idle frame.
        if (velocity != lastScrollValue) {
            lastScrollValue = velocity;

            // Snap tile positions to whole pixels once scrolling stops.
            if (velocity == 0) {
                for (Iterator it = tiles.iterator(); it.hasNext();) {
                    StageButton tile = (StageButton) it.next();
                    tile.getPosition().x = Math.round(tile.getPosition().x);
                }
            }
        }
    }

    @Override
    public final void draw() {
        // Update velocities.
        scrollOffset += velocity;

        // Simulate physics.
        stage.step();

        if (swiping) {
            // Determine current scroll speed and clamp to area.
            velocity = tapTracker.advance().x;
            float pos = scrollOffset + velocity;
            float bottomDelta = pos - minOffset;
            float topDelta = pos - maxOffset;
            // Past either end the movement is cut to a third: 30 px becomes 9.9.
            if ((bottomDelta < 0) || (topDelta > 0)) {
                velocity *= 0.33f;
            }

            // Set scroll value.
            applyScroll(velocity);
        }

        // A fling is applied for one frame, limited to 120 px per frame, then snapping takes over.
        if (pendingFling != 0) {
            velocity += pendingFling;
            float pos = scrollOffset + velocity;
            float bottomDelta = pos - minOffset;
            float topDelta = pos - maxOffset;
            if ((bottomDelta < 0) || (topDelta > 0)) {
                velocity *= 0.33f;
            }

            // The fling's vx is limited to ±250 in onRelease, and the final per-frame speed is
            // capped here at ±120.
            velocity = Mathf.clamp(velocity, -120, 120);
            applyScroll(velocity);

            pendingFling = 0;
            // A fling always hands over to snapping.
            if (!snapping) {
                snapping = true;
                snapped = false;
            }
        } else if (snapping) {
            // Move toward the snap target.
            float sy = snapTarget - scrollOffset;
            // Each frame moves half the remaining distance, at most 120. Once that drops under 2,
            // it moves 2 px toward the target, and within 2 px it moves the rest and finishes on
            // the next frame.
            velocity = Mathf.clamp(sy * 0.5f, -120, 120);
            if (Math.abs(velocity) < 2) {
                if (Math.abs(sy) < 2) {
                    // Set velocity so that object ends up exactly at the target point.
                    velocity = sy;
                    // Finishing requires an exact hit, so ending takes one extra frame after the
                    // final step.
                    snapped = sy == 0;
                } else {
                    // Snap in the remaining distance.
                    velocity = Mathf.sign(sy) * 2;
                }
            }

            // Snap finished.
            if (snapped) {
                // Clearing the highlight and flicked here is what lets the arrows become active
                // again.
                setHighlighted(false);
                snapped = snapping = false;
                flicked = false;
                velocity = 0;
            }

            applyScroll(velocity);
        }

        // Update arrow curves.
        updateArrows();
        // The curves advance once per tick, after their targets were refreshed by updateArrows.
        leftAnimTop.advance();
        leftAnimMid.advance();
        leftAnimBottom.advance();
        rightAnimTop.advance();
        rightAnimMid.advance();
        rightAnimBottom.advance();

        // Advance the dialog.
        dialog.advance();
    }

    /**
     * Returns 1 or -1 when pos is more than 200 past the snap target
     * in that direction, or 0 otherwise.
     */
    private int snapDirection(float pos) {
        // More than 200 px from the target in either direction counts as a page change.
        float sy = (pos - snapTarget);
        if (sy > 200) {
            return 1;
        }

        if (sy < -200) {
            return -1;
        }

        return 0;
    }

    /**
     * Shifts the screen by one row up or down.
     */
    void swipeBy(int snapDirection) {
        snapping = true;
        snapped = false;

        if (snapDirection > 0) {
            // A positive direction moves toward offset 0, the earlier page. The clamp keeps the
            // target within the first and last pages.
            snapTarget = Mathf.clamp(snapTarget + rowHeight, minOffset, maxOffset);
        } else if (snapDirection < 0) {
            snapTarget = Mathf.clamp(snapTarget - rowHeight, minOffset, maxOffset);
        }

        // The sound plays only when the target is more than 50 px from where the scroll is
        // heading.
        if (Math.abs(snapTarget - (scrollOffset + velocity)) > 50) {
            game.getEffects().playSoundAlias("ui_swipe.wav");
        }
        // Keeps the arrows disabled until the snap completes.
        flicked = true;

        updateArrows();
    }

    /** Renders the screen.
     * @param delta Interpolation delta.
     */
    @Override
    public final void update(float delta) {
        dialog.drawOverlay(delta);
        // This static call sets one scale for all tiles: x from leftAnimTop and y from
        // rightAnimTop.
        StageButton.setScale(leftAnimTop.sample(delta), rightAnimTop.sample(delta));

        // Check if the region has changed.
        if (Letterbox.getClipBounds() != selectionBounds) {
            // Triggered by a reference change in the clip bounds, not by a change in their values.
            rebuildLayout();
        }

        // Draw the background image.
        QuadBatch.disableBlending();
        // The background is drawn with blending off; blending is turned back on before the tiles.
        int bgx = Math.round(TitleMenuScreen.centerX(selectionBounds) - backgroundImage.halfWidth);
        int bgy = Math.round(TitleMenuScreen.centerY(selectionBounds, backgroundImage) - backgroundImage.halfHeight);
        QuadBatch.setColor(Color.WHITE);
        QuadBatch.pushMatrix();
        QuadBatch.translate(bgx, bgy);
        backgroundImage.draw();
        QuadBatch.popMatrix();
        QuadBatch.enableBlending();

        // Render the hex tiles and star counts.
        stage.render(delta);

        QuadBatch.setColor(Color.WHITE);
        // The title background hangs from the top edge of the bounds, and the name is drawn 10 px
        // below that edge.
        worldTextBackground.drawAligned(Math.round(centerX), Math.round(selectionBounds.maxY), 17);
        titleImage.draw(currentWorld.getName(), Math.round(centerX), (int) selectionBounds.maxY - 10, 17);

        // Render the dialog box.
        dialog.drawDialog(delta);
    }

    /**
     * Called on press and when a drag turns into a swipe. It moves the tap tracker's origin to the
     * current point, so callers must read any drift they need before calling.
     */
    private void handleTap(int x, int y, MenuButton selected) {
        tapTracker.reset(x, y);
        selectedTile = null;
        // A touch on empty space starts a swipe; deactivating the selector stops any button from
        // firing on release.
        if (selected == null) {
            swiping = true;
            setHighlighted(true);
            touchState.deactivate();
        } else if (selected instanceof StageButton) {
            // Only stage tiles are remembered, so onMove can tell when the pointer leaves one. The
            // back button and arrows just clear swiping.
            selectedTile = (StageButton) selected;
            swiping = false;
        } else {
            swiping = false;
        }
        updateArrows();
    }

    /**
     * Handles pointer down events.
     */
    @Override
    public final void onPress(int x, int y, int pointer, int button) {
        // While the dialog is shown, touches go only to the selector and never scroll.
        if (dialog.isShown()) {
            touchState.press(x, y);
            return;
        }

        // tapOffset holds drag drift only from the current gesture.
        swipeTracker.reset(x, y);
        tapOffset = 0;
        touchState.press(x, y);
        // The selected button is read after press, so a touch on a button never starts a swipe.
        handleTap(x, y, touchState.getSelected());
    }

    /**
     * Handles pointer up events.
     */
    @Override
    public final void onRelease(int x, int y, int pointer, int button) {
        if (dialog.isShown()) {
            touchState.release(x, y);
            return;
        }

        // The release point is added before the velocity is computed. The tracker is cleared
        // afterward so the next gesture starts empty.
        swipeTracker.pushSample(x, y);
        Vector vel = swipeTracker.computeVelocity();
        float vx = vel.x;
        swipeTracker.clear();

        // Update tap tracker drift for flick calculation.
        tapTracker.moveTo(x, y);
        // Projected travel is 19.8 × release velocity; vx 15 gives 297, enough on its own to pass
        // the 200 px page-change threshold.
        float flickPos = 19.800001f * vx;
        // The tracker is moved to the release point first so the drift includes the last movement,
        // then jumped there.
        tapTracker.jumpTo(x, y);

        // Run a drag if one was missed.
        if (swiping) {
            touchState.drag(x, y);
        }

        if (!swiping) {
            // For a tap, the drift so far still counts toward the projected position.
            tapOffset = tapTracker.getDriftDelta().x;
        }

        // Determine whether a flick should occur.
        float impliedY = scrollOffset + velocity + tapOffset;
        float posChange = flickPos + impliedY;

        int snapDirection = snapDirection(posChange);
        if (snapDirection != 0) {
            // A flick cancels any button under the finger.
            touchState.deactivate();
            setHighlighted(true);

            swipeBy(snapDirection);
        }

        // Applied on the next draw, limited to ±250.
        pendingFling = Mathf.clamp(vx, -250, 250);

        // Release the touch.
        touchState.release(x, y);

        // Snap to the closest row.
        if (!snapping) {
            // Without a flick, the target becomes the page nearest the projected position; swipeBy
            // moves one more page only if that position is still over 200 px away.
            snapTarget = Math.round(posChange / rowHeight) * rowHeight;
            swipeBy(snapDirection(posChange));
            touchState.deactivate();
        }

        // Swiping ends on every release, including one that was only a tap.
        swiping = false;
        updateArrows();
    }

    /** Handles pointer dragged events. */
    @Override
    public final void onMove(int x, int y, int pointer) {
        if (dialog.isShown()) {
            touchState.drag(x, y);
            return;
        }

        swipeTracker.appendSample(x, y);
        tapTracker.moveTo(x, y);

        if (!swiping) {
            touchState.drag(x, y);
            // && binds before ||. A drag becomes a swipe when the pointer leaves the pressed tile
            // or moves more than 55 px horizontally; the drift so far is kept in tapOffset.
            if (selectedTile != null && touchState.getSelected() != selectedTile
                    || Math.abs(tapTracker.getDeltaFromStart().x) > 55) {
                // The drift is captured before handleTap resets the tracker's origin.
                tapOffset = tapTracker.getDriftDelta().x;
                handleTap(x, y, null);
            }
        }
    }
}
