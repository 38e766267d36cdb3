// Stand-in for Minecraft 1.20.1: SignBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Sets the front or back text; true when it changed. */
    public boolean m_276956_(SignText text, boolean front) {
        SignText old = text(front);
        if (front) frontText = text; else backText = text;
        if (old != text) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                lines.append(i == 0 ? "" : " | ").append(text.message(i).getString());
            }
            // Each change is also printed as a [block] line with the position, the side and all
            // four lines, which the game's sign does not do.
            host.Out.println("[block] " + pos().m_123341_() + " " + pos().m_123342_() + " " + pos().m_123343_()
                    + " sign " + (front ? "front" : "back") + ": " + lines);
        }
        return old != text;
    }

    /** Waxes or unwaxes the sign; true when it changed. */
    public boolean m_277031_(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }

    public SignText text(boolean front) {
        return front ? frontText : backText;
    }
}
