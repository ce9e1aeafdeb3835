package game;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.util.FileSystems;
import app.xml.Cipher;
import app.xml.XmlConverter;
import app.xml.XmlFiles;

/**
 * Tracks unlock and viewed flags for every registered achievement and saves the unlocked ones
 * through the storage cipher to a file with a backup. Unlocked achievements the player has not yet
 * viewed wait in pendingAchievements in the order they were queued.
 */
public class AchievementManager {
    private static final File ACHIEVEMENTS_FILE = FileSystems.resolvePath("config/achievements.txt");
    private static final File BACKUP_FILE = FileSystems.resolvePath("config/achievements.bak");

    /** List of all registered achievements. */
    private List achievements;

    /** Map of all registered achievements by ID. */
    private Map achievementsById;

    /** List of "bonus stage" achievements. */
    private List standardAchievements;

    /** List of "perfect stage" achievements. */
    private List setAchievements;

    /** List of "perfect world" achievements. */
    private List goalAchievements;

    /** Achievements unlocked but not yet displayed. */
    private List pendingAchievements;

    /** Dirty flag indicating some unlock status has changed. */
    private boolean dirty;

    /** Game screen. */
    private GameContext game;

    /** Cipher for the achievements file. */
    private Cipher storage;

    /** Log. */
    private final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(AchievementManager.class);

    /** Listener for achievements. */
    public final XmlConverter listener = new ProgressEntrySerializer(this);

    /** Converter for loading and saving achievements. */
    private XmlConverter saveListener = new AchievementsSerializer(this);

    /** Constructor. */
    public AchievementManager(GameContext game, Cipher s, List achs) {
        // Initialize lists.
        achievements = new ArrayList();
        // Keyed by getId; a second achievement with the same id replaces the map entry, but both
        // stay in the achievements list.
        achievementsById = new HashMap();
        standardAchievements = new ArrayList();
        setAchievements = new ArrayList();
        goalAchievements = new ArrayList();
        pendingAchievements = new ArrayList();

        // Initialize manager variables.
        this.game = game;
        this.storage = s;

        // Register achievements, load saved state and check for new unlocks.
        registerAll(achs);
        // Registration must come first so that load can match saved entries to existing objects by
        // id.
        load();
        // Refresh runs after load, so achievements already unlocked in the file are skipped by
        // markUnlocked and are not queued twice. A null kingdom checks every kingdom, and false
        // means no heroic clear is created.
        refresh(null, false);
    }

    /**
     * Registers a single achievement.
     */
    private void register(Achievement achievement) {
        achievements.add(achievement);
        achievementsById.put(achievement.getId(), achievement);
        // The subtype decides which refresh loop checks the achievement; any other type lives only
        // in the list and the map.
        if (achievement instanceof BonusLevelInfo) {
            standardAchievements.add((BonusLevelInfo) achievement);
        } else if (achievement instanceof PerfectScreenAchievement) {
            setAchievements.add((PerfectScreenAchievement) achievement);
        } else if (achievement instanceof PerfectWorldAchievement) {
            goalAchievements.add((PerfectWorldAchievement) achievement);
        }
    }

    /**
     * Registers all achievements.
     */
    private void registerAll(List achs) {
        // Insertion-ordered sets drop duplicates, so each distinct world and kingdom gets exactly
        // one achievement, in the order first seen in achs.
        Set groups = new LinkedHashSet();
        Set worlds = new LinkedHashSet();
        for (Iterator it = achs.iterator(); it.hasNext(); ) {
            // Every element of achs must be a GroupIndex, or the cast throws.
            GroupIndex stage = (GroupIndex) it.next();
            groups.add(Integer.valueOf(stage.getWorld()));
            worlds.add(stage.getChunk());

            if (stage.isBonus()) {
                int kingdom = stage.getWorld();
                int stageNum = stage.getStageNumber();
                // The bonus achievement wraps the progress manager's stage for this kingdom and
                // stage number, not the element from achs.
                BonusLevelInfo info = new BonusLevelInfo(game.getProgress().getStage(kingdom, stageNum));
                register(info);
            }
        }

        // Register individual "complete world" achievements.
        for (Iterator it = worlds.iterator(); it.hasNext(); ) {
            ChunkId levelToPlay = (ChunkId) it.next();
            register(new PerfectScreenAchievement(levelToPlay));
        }

        // Register individual "complete kingdom" achievements.
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            int kingdom = ((Integer) it.next()).intValue();
            register(new PerfectWorldAchievement(Kingdom.byId(kingdom)));
        }
    }

    /**
     * Updates all achievements statuses for the specified kingdom.
     *
     * @param Sector the kingdom, or null to refresh all kingdoms.
     */
    public final void refresh(GroupIndex Sector, boolean completed) {
        // The -1 is never compared, because every filter below also tests Sector != null.
        int kingdom = -1;
        if (Sector != null) {
            kingdom = Sector.getWorld();
        }

        //  Check for heroic clear achievement.
        StageManager progress = game.getProgress();
        if (Sector != null && completed) {
            // A new object is made on each call and is never registered, so it is queued for
            // display but never appears in the list that save() writes.
            markUnlocked(new HeroicClearAchievement(Sector));
        }

        // Check all standard achievements.
        for (Iterator it = standardAchievements.iterator(); it.hasNext(); ) {
            BonusLevelInfo info = (BonusLevelInfo) it.next();

            if (Sector != null && info.getWorld().getWorld() != kingdom) {
                continue;
            }

            if (info.isUnlocked()) {
                continue;
            }

            // Unlocks as soon as the stage is no longer LOCKED.
            if (progress.getStatus(info.getWorld()) == StarRating.LOCKED) {
                continue;
            }

            markUnlocked(info);
        }

        // Check all "perfect screen" achievements.
        for (Iterator it = setAchievements.iterator(); it.hasNext();) {
            PerfectScreenAchievement screen = (PerfectScreenAchievement) it.next();
            ChunkId levelId = screen.getScreen();

            if (Sector != null && levelId.getGroup().getId() != kingdom) {
                continue;
            }

            if (screen.isUnlocked()) {
                continue;
            }

            // Only an exact count of 48 unlocks this achievement.
            if (progress.getStarsForLevel(levelId) != 48) {
                continue;
            }

            markUnlocked(screen);
        }

        // Check all "perfect world" achievements.
        for (Iterator it = goalAchievements.iterator(); it.hasNext();) {
            PerfectWorldAchievement screen = (PerfectWorldAchievement) it.next();
            Kingdom world = screen.getWorld();

            if (Sector != null && world.getId() != kingdom) {
                continue;
            }

            if (screen.isUnlocked()) {
                continue;
            }

            // Unlocks when starsInWorld equals stageCount for the kingdom.
            if (progress.starsInWorld(world) != progress.stageCount(world)) {
                continue;
            }

            markUnlocked(screen);
        }
    }

    /**
     * Marks an achievement as unlocked.
     *
     * @param achievement the achievement to unlock.
     */
    private void markUnlocked(Achievement achievement) {
        // Already unlocked: no dirty flag and no second entry in the queue.
        if (achievement.isUnlocked()) {
            return;
        }

        dirty = true;
        achievement.setUnlocked(true);
        pendingAchievements.add(achievement);
    }

    /**
     * Marks the specified achievement as previously-viewed.
     *
     * @param achievement the achievement to dismiss.
     */
    public final void dismiss(Achievement achievement) {
        if (!achievement.isViewed()) {
            dirty = true;
            achievement.setViewed(true);
        }
        // Removed from the queue even if it was already viewed; removing an achievement that is
        // not queued does nothing.
        pendingAchievements.remove(achievement);
    }

    /**
     * Returns the next achievement the player has earned but not yet seen.
     */
    public final Achievement nextPending() {
        // Peeks without removing, so the same achievement is returned until dismiss is called;
        // null when the queue is empty.
        return (pendingAchievements.size() == 0) ? null : (Achievement) pendingAchievements.get(0);
    }

    /**
     * Loads achievements from the backing file.
     */
    private void load() {
        // A null result leaves every achievement in its registered default state.
        List list = (List) XmlFiles.readWithBackup(
            BACKUP_FILE, ACHIEVEMENTS_FILE, saveListener, storage);
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                Achievement achievement = (Achievement) it.next();
                Achievement existing = (Achievement) achievementsById.get(achievement.getId());
                if (existing != null) {
                    // Saved flags overwrite the registered state; unlocked but unviewed entries
                    // are queued in file order.
                    existing.setViewed(achievement.isViewed());
                    existing.setUnlocked(achievement.isUnlocked());
                    if (existing.isUnlocked() && !existing.isViewed()) {
                        pendingAchievements.add(existing);
                    }
                } else {
                    // Ids that were not registered are logged and skipped.
                    log.warn("Achievement not found: " + achievement.getId());
                }
            }
        }
    }

    /**
     * Saves achievements to the backing file.
     */
    public final void save() {
        if (dirty) {
            // The flag is cleared before writing, so a failed write is not retried until another
            // change sets it again.
            dirty = false;
            try {
                // Only unlocked achievements are written; anything missing from the file keeps its
                // default state on the next load.
                List unlocked = new ArrayList();
                for (Iterator it = achievements.iterator(); it.hasNext(); ) {
                    Achievement achievement = (Achievement) it.next();
                    if (achievement.isUnlocked()) {
                        unlocked.add(achievement);
                    }
                }
                XmlFiles.writeObject(BACKUP_FILE, ACHIEVEMENTS_FILE, unlocked, saveListener, storage);
            } catch (Exception e) {
                log.error("Failed to save achievements", e);
            }
        }
    }
}
