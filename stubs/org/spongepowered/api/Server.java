// Stand-in for SpongeAPI's Server: its loaded worlds and online players.
package org.spongepowered.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.World;

public class Server {
    private final Map<UUID, World> worlds = new ConcurrentHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public Optional<World> getWorld(UUID uniqueId) {
        return Optional.ofNullable(this.worlds.get(uniqueId));
    }

    /**
     * Stores the given World; SpongeAPI's loadWorld instead loads one by name.
     */
    public void loadWorld(World world) {
        this.worlds.put(world.getUniqueId(), world);
    }

    public List<Player> getOnlinePlayers() {
        return this.players;
    }
}
