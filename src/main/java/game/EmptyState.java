/*
 * A Component whose update, reset, animate and shift all do nothing, so its StateSwitcher can
 * switch into it without any side effects.
 */
package game;

final class EmptyState extends Component {

    private StateSwitcher owner;
    
    public EmptyState(StateSwitcher owner, GameContext game) {
        super(game);
        this.owner = owner;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void animate(float interpolation) {
    }

    @Override
    public final void shift(float amount) {
        
    }
}
