// Stand-in for GeckoLib 4: AnimationState.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's handler sees for one frame: movement, extra data, and the controller to set. */
public class AnimationState<T> {
    private final boolean moving;
    private final Map<DataTicket<?>, Object> data = new HashMap<>();
    private AnimationController<T> controller;

    /**
     * Takes only the moving flag; GeckoLib's constructor also takes the animatable, the limb swing
     * values and the partial tick.
     */
    public AnimationState(boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        this.controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) this.data.get(ticket);
    }

    public <D> void setData(DataTicket<D> ticket, D value) {
        this.data.put(ticket, value);
    }

    void withController(AnimationController<T> controller) {
        this.controller = controller;
    }
}
