// Stand-in for SpongeAPI's InteractBlockEvent: a right-click on a block.
package org.spongepowered.api.event.block;

import org.spongepowered.api.block.BlockSnapshot;

public interface InteractBlockEvent {
    class Secondary implements InteractBlockEvent {
        private final BlockSnapshot targetBlock;

        public Secondary(BlockSnapshot targetBlock) {
            this.targetBlock = targetBlock;
        }

        public BlockSnapshot getTargetBlock() {
            return this.targetBlock;
        }
    }
}
