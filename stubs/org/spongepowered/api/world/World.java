// Stand-in for SpongeAPI's World: its blocks and tile entities; a sign holds four lines.
package org.spongepowered.api.world;

import com.flowpowered.math.vector.Vector3i;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.api.block.BlockState;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.tileentity.TileEntity;
import org.spongepowered.api.data.key.Keys;
import org.spongepowered.api.text.Text;

public class World {
    private final UUID uniqueId;
    private final Map<Vector3i, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<Vector3i, TileEntity> tileEntities = new ConcurrentHashMap<>();

    public World(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public BlockState getBlock(Vector3i position) {
        return this.blocks.getOrDefault(position, new BlockState(BlockTypes.AIR));
    }

    public Optional<TileEntity> getTileEntity(Vector3i position) {
        return Optional.ofNullable(this.tileEntities.get(position));
    }

    /**
     * Takes a bare BlockType where SpongeAPI's setBlock takes a BlockState, and only the two sign
     * types get a tile entity here, starting with four empty lines.
     */
    public void setBlock(Vector3i position, BlockType type) {
        this.blocks.put(position, new BlockState(type));
        this.tileEntities.remove(position);
        if (type == BlockTypes.STANDING_SIGN || type == BlockTypes.WALL_SIGN) {
            TileEntity sign = new TileEntity(new Location<>(this, position));
            sign.offer(Keys.SIGN_LINES, Arrays.asList(Text.of(), Text.of(), Text.of(), Text.of()));
            this.tileEntities.put(position, sign);
        }
    }
}
