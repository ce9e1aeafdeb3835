package game;

import app.util.ByteUtils;
import app.util.FileSystems;
import app.util.ObjectUtils;
import app.geometry.Mathf;
import app.xml.Cipher;
import app.xml.XmlFiles;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class StageManager {
    private static final Logger log = LoggerFactory.getLogger(StageManager.class);

    private static File stagesDir = new File("stages");

    private static File stageListFile = new File(stagesDir, "stage_list.xml");

    private static final File progressFile = FileSystems.resolvePath("config/progress.txt");
    private static final File progressBackupFile = FileSystems.resolvePath("config/progress.bak");
    private static final CRC32 crc = new CRC32();
    private static final long maxAdvance = Math.round(900.0f);
    private static final long saveInterval = Math.round(1800.0f);

    private List stages;
    private Map stagesById;
    private LinkedHashMap stagesByWorld;
    private Map scores;
    private Map statuses;
    private Map worldStars;
    private byte[] stageData;
    private int stageCrc;
    private long elapsed;
    private long savedElapsed;
    private GameContext game;
    private Cipher store;
    
    /**
     * Constructor.
     */
    public StageManager(GameContext game, Cipher store) {
        this.game = game;
        this.store = store;
        loadStages();
        loadProgress();
    }

    /**
     * Loads the stage list, sorts it and indexes the stages by id and by world.
     */
    private void loadStages() {
        LevelList raw = null;
        try {
            raw = (LevelList)XmlFiles.readObject(stageListFile, LevelList.SERIALIZER);
        }
        catch(Exception ex) {
            log.error("Failed to load stages from " + stageListFile, ex);
        }
        // A read failure is caught above, so an unreadable list and an empty one both end here.
        if(raw == null || raw.getLevels().size() == 0) {
            throw new RuntimeException("Invalid stage list");
        }

        stages = new ArrayList();
        for(Iterator i = raw.getLevels().iterator(); i.hasNext();) {
            final GroupIndex stageEntry = (GroupIndex)i.next();
            stages.add(stageEntry);
        }
        // Sorting must come before the indexing below, which starts a new world map each time the
        // world changes. If one world's stages were not adjacent, the later run would replace the
        // earlier map in stagesByWorld.
        Collections.sort(stages, new EntryOrder(this));
        
        stagesById = new HashMap();
        stagesByWorld = new LinkedHashMap();
        
        LinkedHashMap stagesInCurrentWorld = null;
        // Integer.MIN_VALUE makes the first entry always open a new world map, as long as no world
        // uses that value.
        int currentWorld = Integer.MIN_VALUE;
        for(Iterator i = stages.iterator(); i.hasNext();) {
            final GroupIndex stageEntry = (GroupIndex)i.next();
            // A duplicate id or stage number replaces the earlier entry in its map.
            stagesById.put(stageEntry.getId(), stageEntry);
            
            if(stageEntry.getWorld() != currentWorld) {
                currentWorld = stageEntry.getWorld();
                stagesInCurrentWorld = new LinkedHashMap();
                stagesByWorld.put(currentWorld, stagesInCurrentWorld);
            }
            stagesInCurrentWorld.put(stageEntry.getStageNumber(), stageEntry);
        }
    }

    private Map getStagesInWorld(int world) {
        // Returns null for a world that is not in the stage list.
        return (Map)stagesByWorld.get(world);
    }

    /**
     * @return the sorted list of stage entries.
     */
    public final List getStages() {return this.stages;}

    /**
     * Finds an entry by world and stage number rather than by string-based ID.
     * @param world the world of the stage
     * @param number the stage number within the world
     * @return the entry for the stage if found, or null if there is
     *   no such entry
     */
    public final GroupIndex getStage(int world, int number) {
        final Map stagesInWorld = getStagesInWorld(world);
        return (stagesInWorld == null) ? null : (GroupIndex)stagesInWorld.get(number);
    }

    /**
     * One static CRC32 is shared, so calls must not overlap across threads. The int cast keeps all
     * 32 bits of the checksum, which is what KeyTable's int entries are compared against.
     */
    private static int crc32(byte[] data) {
        crc.reset();
        crc.update(data);
        return (int)crc.getValue();
    }

    public final byte[] getStageData() {return this.stageData;}

    public final int getStageCrc() {return this.stageCrc;}

    /**
     * Loads the data of a stage and its CRC32. The replay stage takes its data from
     * the game, stages without data get none, and all other stages are read from
     * their file and checked against the expected CRC.
     * @return whether the stage was loaded
    **/
    public final boolean loadStageData(GroupIndex entry) {
        boolean fine = false;
        try {
            final byte[] stageData;
            final int stageCrc;

            // The replay stage is matched by identity and is not checked against KeyTable.
            if (entry == GroupIndex.REPLAY_STAGE) {
                stageData = game.getFileData();
                stageCrc = crc32(stageData);
            }
            else {
                if(entry.hasNoData()) {
                    stageData = null;
                    // Stages without data report CRC 0.
                    stageCrc = 0;
                }
                else {
                    // The expected CRC is looked up in KeyTable by the entry's position in the
                    // sorted stage list, so that table must follow the same order. An entry
                    // missing from the list gives index -1, which throws, and this method then
                    // returns false.
                    final int index = stages.indexOf(entry);
                    final int expectedCrc = KeyTable.keyTable[index];

                    final File dataFile = new File(stagesDir, entry.getId() + "." + "xs");
                    stageData = ByteUtils.readFile(dataFile);

                    stageCrc = crc32(stageData);
                    if(expectedCrc != stageCrc) throw new RuntimeException("Corrupt stage data");
                }
            }

            // Fields are set only after every check has passed, so a failed load keeps the
            // previously loaded data and CRC.
            this.stageData = stageData;
            this.stageCrc = stageCrc;

            fine = true;
        }
        catch(Exception ex) {
            log.error("Failed to load stage " + entry, ex);
        }
        return fine;
    }

    private void loadProgress() {
        this.elapsed = 0;
        this.scores = new HashMap();
        Leaderboard progress = (Leaderboard)XmlFiles.readWithBackup(progressBackupFile, progressFile, Leaderboard.SERIALIZER, store);
        if (progress == null) {
            log.info("No progress found");
        }
        else {
            elapsed = progress.getTimestamp();
            // Matching savedElapsed to the loaded value keeps saveIfDirty from writing right after
            // startup.
            savedElapsed = elapsed;
            for(Iterator i = progress.getEntries().iterator(); i.hasNext();) {
                final SavedScore savedScore = (SavedScore)i.next();
                final String id = savedScore.getId();
                final GroupIndex entry = (GroupIndex)stagesById.get(id);
                // Scores of stages missing from the list are not put in scores, so the next save
                // no longer contains them.
                if(entry == null) {
                    log.warn(new StringBuilder("Stage ").append(id).append(" no longer exists; dropping score ").append(savedScore.getScore()).toString());
                }
                else {
                    final int score = savedScore.getScore();
                    int status = savedScore.getStars();

                    // Make sure the score and status are still valid
                    if(score != 0) {
                        // A saved score without stars gets them from the current thresholds.
                        if(status == 0) {
                            savedScore.setStars((statusFor(entry, savedScore.getScore())).getStars());
                        }
                        else {
                            int min;
                            int max;

                            final int oneStar = entry.getOneStarScore();
                            final int twoStar = entry.getTwoStarScore();
                            final int heroic = entry.getThreeStarScore();

                            // Each saved star count allows scores from its threshold up to 50
                            // below the next one. With oneStar=1000, twoStar=2000 and a three-star
                            // score of 3000, status 2 keeps 1000..1950 and status 3 keeps
                            // 2000..2950. Anything outside is clamped into range.
                            switch(status) {
                                case 1:
                                    min = 50;
                                    max = oneStar - 50;
                                    break;
    
                                case 2:
                                    min = oneStar;
                                    max = twoStar - 50;
                                    break;

                                case 3:
                                    min = twoStar;
                                    max = heroic - 50;
                                    break;

                                case 4:
                                    min = heroic; 
                                    max = 10000000;
                                    break;

                                // An unknown status leaves the score as it is.
                                default:
                                    StageManager.log.warn(new StringBuilder("Unexpected status=").append(status).append(" for stage ").append(entry.getId()).append(", score=").append(score).toString());
                                    min = score;
                                    max = score;
                                    break;
                            }
    
                            // When two thresholds are less than 50 apart the range would be empty,
                            // so it collapses to min. For example oneStar=1000 and twoStar=1030
                            // give status 2 the range 1000..1000.
                            if(max < min) max = min;
    
                            final int clampedScore = Mathf.clamp(score, min, max);
                            // The stars are recomputed only when the score had to change; a score
                            // already in range keeps its saved stars.
                            if(score != clampedScore) {
                                savedScore.setScore(clampedScore);
                                final StarRating newStatus = statusFor(entry, clampedScore);
                                if(status != newStatus.getStars()) savedScore.setStars(newStatus.getStars());
                            }
                        }
                    }

                    this.scores.put(entry, savedScore);
                }
            }
        }

        // Runs even when no progress was found, so every stage gets a rating from a score of 0.
        computeStatuses();
    }

    /**
     * Computes and caches the star rating of every stage and the number of stars
     * earned in each chunk.
     */
    private void computeStatuses() {
        worldStars = new HashMap();

        ChunkId currentWorld = null;
        statuses = new HashMap();

        // This count shadows the worldStars field; the field holds the map of totals per chunk.
        int worldStars = 0;
        // Starting at 1 means the first stage is never locked by the previous-stage rule.
        int prevScore = 1;

        for(int i = 0, n = stages.size(); i < n; ++i) {
            final GroupIndex entry = (GroupIndex)stages.get(i);

            // Totals are kept per chunk, and a chunk's stages must be adjacent in the sorted list.
            // A chunk appearing twice would have its first total replaced.
            if(!ObjectUtils.equalsNullSafe(entry.getChunk(), currentWorld)) {
                if(currentWorld != null) {
                    this.worldStars.put(currentWorld, worldStars);
                }

                currentWorld = entry.getChunk();
                worldStars = 0;
            }

            final int score = getScore(entry);
            final StarRating status;

            if(Kingdom.byEntry(entry).isLocked()) {
                status = StarRating.LOCKED;
            }
            else if(entry.isBonus()) {
                // Only stars from stages earlier in the same chunk count here, since later ones
                // have not been added yet.
                if(entry.getRequiredStars() > worldStars) {
                    status = StarRating.LOCKED;
                }
                else {
                    status = statusFor(entry, score);
                }
            }
            else {
                // The first stage of a later world depends on stage 29 of world 1
                final int functionalPrevScore = (entry.getStageNumber() == 1 && entry.getWorld() > 1)
                        ? getScore(getStage(1, 29)) : prevScore;

                // A regular stage is open if it has its own score or the preceding non-bonus stage
                // has one. If stage 29 of world 1 does not exist, getScore receives null and
                // returns 0, so world openers stay locked until they are scored.
                if(score != 0 || functionalPrevScore != 0) {
                    status = statusFor(entry, score);
                }
                else {
                    status = StarRating.LOCKED;
                }
            }

            statuses.put(entry, status);

            // Unbeaten and locked stages add nothing; three-star and heroic both add 3.
            if(status == StarRating.ONE_STAR) {
                ++worldStars;
            }
            else if(status == StarRating.TWO_STAR) {
                worldStars += 2;
            }
            else if(status == StarRating.THREE_STAR || status == StarRating.HEROIC) {
                worldStars += 3;
            }

            // Bonus stages never pass their score on, so they neither open nor block the next
            // regular stage.
            prevScore = (entry.isBonus()) ? prevScore : score;
        }

        // The last chunk is never followed by a change, so its total is stored here.
        this.worldStars.put(currentWorld, worldStars);

    }

    /**
     * @return the kingdom of the first unbeaten stage; otherwise the kingdom of the
     * first stage with one or two stars; otherwise the last kingdom.
     **/
    public final Kingdom getCurrentWorld() {
        for(Iterator i = stages.iterator(); i.hasNext();) {
            final GroupIndex entry = (GroupIndex)i.next();
            if(getStatus(entry) == StarRating.UNBEATEN) return entry.getChunk().getGroup();
        }

        for(Iterator i = stages.iterator(); i.hasNext();) {
            final GroupIndex entry = (GroupIndex)i.next();
            final StarRating status = getStatus(entry);
            if(status == StarRating.ONE_STAR || status == StarRating.TWO_STAR) return entry.getChunk().getGroup();
        }

        return (Kingdom)Kingdom.getAll().get(Kingdom.getAll().size() - 1);
    }

    /**
     * @return the chunk of the first unbeaten stage in the world; otherwise of the
     * first locked stage; otherwise of the first stage with one or two stars;
     * otherwise of the first stage in the world.
    **/
    public final ChunkId getLevelToPlay(int world) {
        // The world must be in the stage list; otherwise the map is null and the loop below
        // throws.
        final Map stagesInWorld = getStagesInWorld(world);

        GroupIndex unbeaten = null;
        GroupIndex locked = null;
        GroupIndex playableInDisorder = null;
        GroupIndex result = null;
        // Values come in the order of the sorted list, so the first match of each kind is the
        // earliest stage.
        for(Iterator i = stagesInWorld.values().iterator(); i.hasNext();) {
            final GroupIndex entry = (GroupIndex)i.next();
            final StarRating status = getStatus(entry);
            if(status == StarRating.UNBEATEN) {
                unbeaten = entry;
                break;
            }
            else if(locked == null && status == StarRating.LOCKED) {
                locked = entry;
            }
            else if(playableInDisorder == null && (status == StarRating.ONE_STAR || status == StarRating.TWO_STAR)) {
                playableInDisorder = entry;
            }
            // The first stage of the world is the fallback.
            if(result == null) {
                result = entry;
            }
        }

        if(unbeaten != null) result = unbeaten;
        else if(locked != null) result = locked;
        else if(playableInDisorder != null) result = playableInDisorder;

        return (result == null) ? null : result.getChunk();
    }

    /**
     * @return the number of stars earned in the given chunk, 0 if not recognized.
     **/
    public final int getStarsForLevel(ChunkId chunk) {
        final Integer i = (Integer)worldStars.get(chunk);
        return (i == null) ? 0 : i.intValue();
    }

    /**
     * Get the star rating for a score with certain threshold scores.
     **/
    public static StarRating starStatus(int oneStar, int twoStar, int threeStar, int score) {
        // Score 0 is always UNBEATEN. With thresholds 1000, 2000 and 3000: 500 gives ONE_STAR,
        // 1000 gives TWO_STAR, 2999 gives THREE_STAR and 3000 gives HEROIC.
        return score == 0 ? StarRating.UNBEATEN :
                score < oneStar ? StarRating.ONE_STAR :
                score < twoStar ? StarRating.TWO_STAR :
                score < threeStar ? StarRating.THREE_STAR :
                        StarRating.HEROIC;
    }

    /**
     * Get the star rating for a stage with a particular score.
     **/
    private static StarRating statusFor(GroupIndex entry, int score) {
        return starStatus(entry.getOneStarScore(), entry.getTwoStarScore(), entry.getThreeStarScore(), score);
    }
    
    /**
     * Gets value / start if value < start, the fraction of the way from start to end
     * if value < end, and 1 otherwise.
     */
    public static float progressFraction(int start, int end, int value) {
        // With start=100 and end=300: value 50 gives 0.5, value 200 gives 0.5, and value 300 or
        // more gives 1.
        return value < start ? (float)value / (float)start : (value < end ? (float)(value - start) / (float)(end - start) : 1f);
    }

    /**
     * Persists the player's progress, but only if the elapsed time has changed since
     * the last save.
     **/
    public final void saveIfDirty() {
        if(elapsed != savedElapsed) saveProgress();
    }

    /**
     * Persists the player's progress.
     **/
    synchronized private void saveProgress() {
        // savedElapsed is set before writing, so after a failed write saveIfDirty does nothing
        // until elapsed changes again.
        savedElapsed = elapsed;
        Leaderboard progress = new Leaderboard(elapsed, scores);
        try {
            XmlFiles.writeObject(progressBackupFile, progressFile, progress, Leaderboard.SERIALIZER, store);
        }
        catch(Exception ex) {
            log.error("Failed to save progress", ex);
        }
    }

    /**
     * @return the accumulated play time of this save file.
     **/
    public final long getElapsed() {return this.elapsed;}

    /**
     * Increases the elapsed playtime, and saves once enough time has built up
     * since the last save.
     * <p/>
     * @param elapsed the amount to add; capped at maxAdvance per call.
     **/
    public final void addElapsed(long elapsed) {
        // Only the upper bound is enforced. With 900 per call and a gap that must exceed 1800, the
        // save happens on the third call, at 2700.
        if(elapsed > maxAdvance) elapsed = maxAdvance;
        this.elapsed += elapsed;
        if(this.elapsed - savedElapsed > saveInterval) saveProgress();
    }

    /**
     * Records a new score for a stage, creating its saved score if missing,
     * recomputes all star ratings and saves the progress.
     **/
    public final void setScore(GroupIndex entry, int value) {
        SavedScore savedScore = (SavedScore)this.scores.get(entry);
        if(savedScore == null) {
            savedScore = new SavedScore(entry.getId());
            this.scores.put(entry, savedScore);
        }
        // The stored score is replaced even when the new value is lower.
        savedScore.setScore(value);
        savedScore.setStars((statusFor(entry, value)).getStars());

    // Re-compute any changes in locks
        computeStatuses();
        // Saves at once, regardless of the elapsed-time interval.
        saveProgress();
    }

    /**
     * @return the saved score of a stage, or 0 if it has none.
    **/
    public final int getScore(GroupIndex entry) {
        final SavedScore savedScore = (SavedScore)scores.get(entry);
        return (savedScore == null) ? 0 : savedScore.getScore();
    }

    /**
     * @return the cached star rating of a stage.
    **/
    public final StarRating getStatus(GroupIndex entry) {return (StarRating)statuses.get(entry);}

    /**
     * Get the Entry which follows the given stage, skipping locked bonus stages,
     * or null if there's no such stage.
     *
     * @param activeEntry the Entry to look up.
     * @return the Entry which follows, or null.
     **/
    public final GroupIndex getNextStage(GroupIndex activeEntry) {
        for(;;) {
            final int index = stages.indexOf(activeEntry);
            // An entry missing from the list, or the last stage, has no successor.
            if(index == -1 || index >= stages.size() - 1) return null;
            final GroupIndex nextEntry = (GroupIndex)stages.get(index + 1);
            // Locked bonus stages are skipped one at a time; each step searches the list again
            // from the start.
            if(!nextEntry.isBonus() || getStatus(nextEntry) != StarRating.LOCKED) return nextEntry;
            activeEntry = nextEntry;
        }
    }

    /**
     * @return whether the next stage exists and has been unlocked.
     **/
    public final boolean isNextUnlocked(GroupIndex entry) {
        final GroupIndex next = getNextStage(entry);
        return next != null && getStatus(next) != StarRating.LOCKED;
    }

    /**
     * @return the replay file for the given id.
     **/
    public static File replayFile(String levelId) {
        return FileSystems.resolvePath("replays/" + levelId + ".br");
    }

    /**
     * @return the number of possible stars in a world.
     */
    public final int stageCount(Kingdom world) {
        // Each stage counts for 3 stars, the most any rating adds.
        return getStagesInWorld(world.getId()).size() * 3;
    }

    /**
     * @return the current number of stars acquired in a world.
     */
    public final int starsInWorld(Kingdom world) {
        final Map stagesInWorld = getStagesInWorld(world.getId());

        int stars = 0;

        for(Iterator i = stagesInWorld.values().iterator(); i.hasNext();) {
            final GroupIndex entry = (GroupIndex)i.next();
            final StarRating status = getStatus(entry);
            if(status == StarRating.ONE_STAR) ++stars;
            else if(status == StarRating.TWO_STAR) stars += 2;
            else if(status == StarRating.THREE_STAR || status == StarRating.HEROIC) stars += 3;
        }
        return stars;
    }

    /**
     * @return COMING_SOON for a locked world, LOCKED if its first stage is locked,
     * and UNLOCKED otherwise.
     */
    public final UnlockState worldStatus(Kingdom world) {
        if(world.isLocked()) return UnlockState.COMING_SOON;

        // The world must have a stage numbered 1.
        if(getStatus((GroupIndex)getStagesInWorld(world.getId()).get(1)) == StarRating.LOCKED) return UnlockState.LOCKED;

        return UnlockState.UNLOCKED;
    }
}
