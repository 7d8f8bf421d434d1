// Stand-in for SpongeAPI's BlockState: a block of one type.
package org.spongepowered.api.block;

public class BlockState {
    private final BlockType type;

    public BlockState(BlockType type) {
        this.type = type;
    }

    public BlockType getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.type.toString();
    }
}
