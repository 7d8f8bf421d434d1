// Stand-in for SpongeAPI's TileEntity: the data a block entity holds, by key.
package org.spongepowered.api.block.tileentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.api.data.key.Key;
import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

public class TileEntity {
    private final Location<World> location;
    private final Map<Key<?>, Object> data = new ConcurrentHashMap<>();

    public TileEntity(Location<World> location) {
        this.location = location;
    }

    public Location<World> getLocation() {
        return this.location;
    }

    /**
     * A key with no value gives null here, unlike SpongeAPI, which throws.
     */
    @SuppressWarnings("unchecked")
    public <E> E require(Key<E> key) {
        return (E) this.data.get(key);
    }

    public <E> void offer(Key<E> key, E value) {
        this.data.put(key, value);
    }
}
