// Stand-in for the Sponge server's part for one plug-in: builds it with Guice, posts it its events,
// runs its tasks and hands it the proxy's messages; main runs that once on a world of its own.
package standin;

import com.flowpowered.math.vector.Vector3i;
import com.google.common.reflect.TypeToken;
import com.google.inject.Guice;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ninja.leaping.configurate.ConfigurationNode;
import ninja.leaping.configurate.objectmapping.serialize.TypeSerializer;
import ninja.leaping.configurate.objectmapping.serialize.TypeSerializers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.tileentity.TileEntity;
import org.spongepowered.api.config.ConfigDir;
import org.spongepowered.api.data.Transaction;
import org.spongepowered.api.data.key.Keys;
import org.spongepowered.api.data.manipulator.mutable.tileentity.SignData;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.event.block.InteractBlockEvent;
import org.spongepowered.api.event.block.tileentity.ChangeSignEvent;
import org.spongepowered.api.event.game.state.GamePreInitializationEvent;
import org.spongepowered.api.network.ChannelBuf;
import org.spongepowered.api.plugin.Plugin;
import org.spongepowered.api.text.Text;
import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

import pw.aaron1011.servermonitor.sponge.ServerMonitorSponge;

public class SpongeHost {
    // Carries the binding annotation of a plug-in's own config folder.
    @ConfigDir(sharedRoot = false)
    private static Path pluginConfigDir;

    static {
        // The server supplies this serializer to every plug-in's config files.
        TypeSerializers.getDefaultSerializers().registerType(TypeToken.of(Vector3i.class), new TypeSerializer<Vector3i>() {
            @Override
            public Vector3i deserialize(TypeToken<?> type, ConfigurationNode value) {
                return new Vector3i(value.getNode("x").getInt(), value.getNode("y").getInt(), value.getNode("z").getInt());
            }

            @Override
            public void serialize(TypeToken<?> type, Vector3i position, ConfigurationNode value) {
                value.getNode("x").setValue(position.getX());
                value.getNode("y").setValue(position.getY());
                value.getNode("z").setValue(position.getZ());
            }
        });
    }

    private final Object plugin;

    // Builds the plug-in with its logger and config folder (config/ID under the root), then
    // posts it the pre-init state.
    public SpongeHost(Class<?> pluginClass, Path root) throws NoSuchFieldException {
        String id = pluginClass.getAnnotation(Plugin.class).id();
        ConfigDir configDir = SpongeHost.class.getDeclaredField("pluginConfigDir").getAnnotation(ConfigDir.class);
        this.plugin = Guice.createInjector(binder -> {
            binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(id));
            binder.bind(Path.class).annotatedWith(configDir).toInstance(root.resolve("config").resolve(id));
        }).getInstance(pluginClass);
        // Only pre-init is posted. Sponge also posts the later lifecycle states, such as server
        // started, so the plug-in never gets those here.
        this.post(new GamePreInitializationEvent(), null);
    }

    // A listener that takes a Player (@First) is called only when a player caused the event.
    public void post(Object event, Player cause) {
        for (Method method : this.plugin.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (!method.isAnnotationPresent(Listener.class) || !parameters[0].isInstance(event)
                    || (parameters.length > 1 && !parameters[1].isInstance(cause))) {
                continue;
            }
            try {
                method.invoke(this.plugin, parameters.length > 1 ? new Object[] {event, cause} : new Object[] {event});
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Sponge logs a failing listener and goes on to the others. Here the failure ends
                // the post and reaches the caller.
                throw new IllegalStateException("Listener " + method.getName() + " failed", e);
            }
        }
    }

    // The sign keeps the lines unless a listener cancelled the change.
    public ChangeSignEvent changeSign(Player player, Location<World> location, String... lines) {
        List<Text> text = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            text.add(Text.of(i < lines.length ? lines[i] : ""));
        }
        TileEntity sign = location.getTileEntity().get();
        ChangeSignEvent event = new ChangeSignEvent(sign, new SignData(text));
        this.post(event, player);
        if (!event.isCancelled()) {
            sign.offer(Keys.SIGN_LINES, event.getText().lines().get());
        }
        return event;
    }

    public void rightClick(Player player, Location<World> location) {
        this.post(new InteractBlockEvent.Secondary(new BlockSnapshot(location)), player);
    }

    // The block turns to air unless a listener cancelled the break.
    public ChangeBlockEvent.Break breakBlock(Player player, Location<World> location) {
        ChangeBlockEvent.Break event = new ChangeBlockEvent.Break(Collections.singletonList(new Transaction<>(new BlockSnapshot(location))));
        this.post(event, player);
        if (!event.isCancelled()) {
            location.getExtent().setBlock(location.getBlockPosition(), BlockTypes.AIR);
        }
        return event;
    }

    public void tick() {
        Sponge.getScheduler().tick();
    }

    // A status message laid out as the proxy sends it, arriving through the player's connection.
    public void receiveStatus(Player connection, int status, int players, String server, String broadcast) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(status);
        out.writeShort(players);
        out.writeUTF(server);
        out.writeUTF(broadcast);
        Sponge.getChannelRegistrar().getChannel("ServerMonitor").receive(bytes.toByteArray(), connection);
    }

    /**
     * Argument: the server's root folder. A player makes a sign for the server lobby, which the
     * proxy then reports online; the player right-clicks the sign and breaks it.
     */
    public static void main(String[] args) throws Exception {
        SpongeHost host = new SpongeHost(ServerMonitorSponge.class, Paths.get(args[0]));
        World world = new World(UUID.randomUUID());
        Sponge.getServer().loadWorld(world);
        Player player = new Player("servermonitor.sign");
        Sponge.getServer().getOnlinePlayers().add(player);
        Location<World> sign = new Location<>(world, new Vector3i(0, 64, 0));
        world.setBlock(sign.getBlockPosition(), BlockTypes.WALL_SIGN);

        host.changeSign(player, sign, "[Server]", "lobby");
        host.tick();
        TileEntity lines = sign.getTileEntity().get();
        System.out.println("Sign: " + lines.require(Keys.SIGN_LINES));
        host.receiveStatus(player, 1, 3, "lobby", "&cServer lobby is now online!");
        System.out.println("Sign: " + lines.require(Keys.SIGN_LINES));
        host.rightClick(player, sign);
        ChannelBuf sent = new ChannelBuf(Sponge.getChannelRegistrar().getChannel("BungeeCord").sent.get(0));
        System.out.println("Sent on BungeeCord: " + sent.readUTF() + " " + sent.readUTF());
        host.breakBlock(player, sign);
        System.out.println("The player was told: " + player.getMessages());
    }
}
