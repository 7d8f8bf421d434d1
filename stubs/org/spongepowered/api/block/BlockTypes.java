// Stand-in for SpongeAPI's BlockTypes: the sign types the plug-in tests for, and air.
package org.spongepowered.api.block;

public final class BlockTypes {
    public static final BlockType AIR = new BlockType("minecraft:air");
    public static final BlockType STANDING_SIGN = new BlockType("minecraft:standing_sign");
    public static final BlockType WALL_SIGN = new BlockType("minecraft:wall_sign");
}
