/*
 * Stores a block position with the UUID of its world in a form Configurate can serialize, and
 * turns it back into a live location. equals and hashCode cover both fields, so instances can
 * serve as map keys.
 */
package pw.aaron1011.servermonitor.sponge.data;

import com.flowpowered.math.vector.Vector3i;

import java.util.Objects;
import java.util.UUID;

import ninja.leaping.configurate.objectmapping.Setting;
import ninja.leaping.configurate.objectmapping.serialize.ConfigSerializable;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

@ConfigSerializable
public class LocationData {

    @Setting("world-uuid")
    public UUID worldUUID;

    @Setting("pos")
    public Vector3i pos;

    public LocationData() {
    }

    public Location<World> getLocation() {
        // Throws IllegalStateException when the server returns no world for this UUID.
        return new Location<>(Sponge.getServer().getWorld(worldUUID).orElseThrow(() ->
                new IllegalStateException("No world found with UUID " + worldUUID)), pos);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocationData that = (LocationData) o;
        return Objects.equals(worldUUID, that.worldUUID) &&
                Objects.equals(pos, that.pos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldUUID, pos);
    }

    public LocationData(Location<World> location) {
        this.worldUUID = location.getExtent().getUniqueId();
        // Taking the block position drops the fractional coordinates, so two points inside one
        // block give equal keys.
        this.pos = location.getBlockPosition();
    }
}
