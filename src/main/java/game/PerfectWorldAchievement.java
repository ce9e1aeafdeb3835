/*
 * Achievement tied to one kingdom, with its id and title derived from that kingdom's id and name.
 */
package game;

public final class PerfectWorldAchievement extends Achievement
{
    private Kingdom world;
    
    public PerfectWorldAchievement(final Kingdom world) {
        this.world = world;
    }
    
    public final Kingdom getWorld() {
        return this.world;
    }
    
    @Override
    public final String getId() {
        // For a kingdom with id 2 this gives "perfect_world_2".
        return "perfect_world_" + this.world.getId();
    }
    
    @Override
    public final String getTitle() {
        // For a kingdom named Forest the title reads "Forest Perfect".
        return this.world.getName() + " Perfect";
    }
    
    @Override
    public final String getDescription() {
        // The description and detail read as one sentence split across the two.
        return "3-honeycomb completed all";
    }
    
    @Override
    public final String getDetail() {
        return "levels in " + this.world.getName();
    }
}
