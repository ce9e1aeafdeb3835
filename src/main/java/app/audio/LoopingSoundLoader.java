/*
 * Preloads looping sounds: each list item handed over by the base task is cast to a String name
 * and passed to getLoopingSound, which loads and caches it.
 */
package app.audio;

import app.util.BudgetedTask;

import java.util.List;

final class LoopingSoundLoader extends BudgetedTask
{
    private SoundManager manager;

    LoopingSoundLoader (SoundManager manager, List sounds)
    {
        super (sounds);
        this.manager = manager;
    }
    
    @Override
    public boolean processItem (Object item, double budget)
    {
        String name = (String) item;
        manager.getLoopingSound (name);
        return true;
    }
}
