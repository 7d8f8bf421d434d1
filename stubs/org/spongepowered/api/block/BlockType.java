// Stand-in for SpongeAPI's BlockType: a named kind of block.
package org.spongepowered.api.block;

public class BlockType {
    private final String id;

    public BlockType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
