/*
 * Links one sign location to the name of the server it shows, in the form saved under the signs
 * setting. SignData groups these by serverName and indexes them by locationData.
 */
package pw.aaron1011.servermonitor.sponge.data;

import ninja.leaping.configurate.objectmapping.Setting;
import ninja.leaping.configurate.objectmapping.serialize.ConfigSerializable;

import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

@ConfigSerializable
public class SignInstance {

    @Setting("location")
    public LocationData locationData;

    @Setting("server-name")
    public String serverName;

    public SignInstance() {
    }

    public SignInstance(String name, Location<World> location) {
        this.serverName = name;
        this.locationData = new LocationData(location);
    }

}
