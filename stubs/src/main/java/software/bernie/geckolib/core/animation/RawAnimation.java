// Stand-in for GeckoLib 4: RawAnimation.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A queue of named animations, each with how it ends. */
public class RawAnimation {
    public enum LoopType { PLAY_ONCE, LOOP, HOLD_ON_LAST_FRAME }

    /**
     * GeckoLib's Stage also carries extra ticks, used by its thenWait, which this stub lacks.
     */
    public record Stage(String animationName, LoopType loopType) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, LoopType.LOOP);
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        return then(animationName, LoopType.HOLD_ON_LAST_FRAME);
    }

    private RawAnimation then(String animationName, LoopType loopType) {
        this.stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return this.stages;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Stage s : this.stages) {
            b.append(b.length() == 0 ? "" : ">").append(s.animationName());
        }
        return b.toString();
    }
}
