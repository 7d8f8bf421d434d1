// Stand-in for SpongeAPI's Location: a block position in a world.
package org.spongepowered.api.world;

import com.flowpowered.math.vector.Vector3i;

import java.util.Optional;

import org.spongepowered.api.block.BlockState;
import org.spongepowered.api.block.tileentity.TileEntity;

/**
 * Lacks equals, so two Locations match only if identical; SpongeAPI's compares world and position.
 */
public class Location<E extends World> {
    private final E extent;
    private final Vector3i position;

    public Location(E extent, Vector3i position) {
        this.extent = extent;
        this.position = position;
    }

    public E getExtent() {
        return this.extent;
    }

    public Vector3i getBlockPosition() {
        return this.position;
    }

    public BlockState getBlock() {
        return this.extent.getBlock(this.position);
    }

    public Optional<TileEntity> getTileEntity() {
        return this.extent.getTileEntity(this.position);
    }

    @Override
    public String toString() {
        return "Location{" + this.extent.getUniqueId() + " " + this.position + "}";
    }
}
