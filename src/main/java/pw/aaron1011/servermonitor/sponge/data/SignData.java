/*
 * Keeps saved signs grouped by server name and mirrors them in an unsaved map keyed by location,
 * for lookups by block. addInstance and removeInstance update both maps and then save the sign
 * file. rebuildCache must run after the grouped map is loaded, because nothing else fills the
 * location map from saved data.
 */
package pw.aaron1011.servermonitor.sponge.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ninja.leaping.configurate.objectmapping.Setting;
import ninja.leaping.configurate.objectmapping.serialize.ConfigSerializable;

import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

import pw.aaron1011.servermonitor.sponge.ServerMonitorSponge;

@ConfigSerializable
public class SignData {

    @Setting("signs")
    private Map<String, List<SignInstance>> signs = new HashMap<>();

    /**
     * This map is not a setting, so it is never written, and it stays empty after loading until
     * rebuildCache runs.
     */
    private Map<LocationData, SignInstance> locationCache = new HashMap<>();

    public void rebuildCache() {
        locationCache.clear();

        for (List<SignInstance> instances : signs.values()) {
            for (SignInstance instance : instances) {
                // If two instances share a location, the cache keeps the later one.
                locationCache.put(instance.locationData, instance);
            }
        }
    }

    public void addInstance(SignInstance instance) {
        signs.computeIfAbsent(instance.serverName, s -> new ArrayList<>()).add(instance);
        locationCache.put(instance.locationData, instance);
        ServerMonitorSponge.INSTANCE.signFileManager.save();
    }

    public void removeInstance(SignInstance instance) {
        signs.get(instance.serverName).remove(instance);
        locationCache.remove(instance.locationData);
        ServerMonitorSponge.INSTANCE.signFileManager.save();
    }

    public List<SignInstance> getInstances(String serverName) {
        // Returns null rather than an empty list for a server with no signs.
        return signs.get(serverName);
    }

    public Optional<SignInstance> getInstance(Location<World> location) {
        return Optional.ofNullable(locationCache.get(new LocationData(location)));
    }

}
