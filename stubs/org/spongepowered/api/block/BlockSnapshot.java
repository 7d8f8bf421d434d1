// Stand-in for SpongeAPI's BlockSnapshot: a block's state where it stood.
package org.spongepowered.api.block;

import java.util.Optional;

import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

public class BlockSnapshot {
    private final Location<World> location;
    private final BlockState state;

    public BlockSnapshot(Location<World> location) {
        this.location = location;
        this.state = location.getBlock();
    }

    public BlockState getState() {
        return this.state;
    }

    /**
     * Always present here; SpongeAPI's snapshots may lack a location.
     */
    public Optional<Location<World>> getLocation() {
        return Optional.of(this.location);
    }
}
