// Stand-in for GeckoLib 4: AnimationController.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.core.object.PlayState;

/** Picks the animation one part of a model plays: a triggered one while it runs, else the handler's. */
public class AnimationController<T> {
    @FunctionalInterface
    public interface AnimationStateHandler<A> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation current;
    private RawAnimation triggered;
    private double triggeredAt = -1;

    /**
     * transitionTicks is ignored here, while GeckoLib blends between animations over that many
     * ticks.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerable.put(name, animation);
        return this;
    }

    public String getName() {
        return this.name;
    }

    public void setAnimation(RawAnimation animation) {
        this.current = animation;
    }

    /** The animation playing now, or null. */
    public RawAnimation getCurrentRawAnimation() {
        return this.current;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = this.triggerable.get(animName);
        if (anim == null) {
            return false;
        }
        this.triggered = anim;
        this.triggeredAt = -1; // starts on the next frame that processes it
        this.current = anim;
        return true;
    }

    /**
     * Runs one frame at the given tick. A triggered animation plays until its play-once stages have
     * run their length (lengthTicks gives it, 0 when unknown: it then holds); after that the handler decides.
     */
    public void process(AnimationState<T> state, double tick, ToDoubleFunction<String> lengthTicks) {
        if (this.triggered != null) {
            if (this.triggeredAt < 0) {
                this.triggeredAt = tick;
            }
            List<RawAnimation.Stage> stages = this.triggered.getAnimationStages();
            double total = 0;
            for (RawAnimation.Stage s : stages) {
                total += lengthTicks.applyAsDouble(s.animationName());
            }
            boolean once = stages.get(stages.size() - 1).loopType() == RawAnimation.LoopType.PLAY_ONCE;
            if (!once || total <= 0 || tick - this.triggeredAt < total) {
                this.current = this.triggered;
                return;
            }
            this.triggered = null;
        }
        state.withController(this);
        if (this.handler.handle(state) == PlayState.STOP) {
            this.current = null;
        }
    }
}
