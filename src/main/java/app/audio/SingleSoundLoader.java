/*
 * Preloads short sounds: each list item is cast to a String name and passed to getSound, which
 * loads that sound and caches it under its name.
 */
package app.audio;

import app.util.BudgetedTask;

import java.util.List;

final class SingleSoundLoader extends BudgetedTask
{
    private SoundManager manager;

    SingleSoundLoader (SoundManager manager, List sounds)
    {
        super (sounds);
        this.manager = manager;
    }
    
    @Override
    public boolean processItem (Object item, double budget)
    {
        String name = (String) item;
        manager.getSound (name);
        return true;
    }
}
