/*
 * Runs on each game server and receives status messages from the proxy on the "ServerMonitor"
 * channel. It caches them by server name, refreshes the signs registered for that name, and shows
 * any broadcast text to all players. Players with the sign permission register a sign by writing
 * "[Server]" on the first line and a server name on the second. Right-clicking a registered sign
 * asks the proxy over the "BungeeCord" channel to move the player to that server. Breaking a
 * registered sign unregisters it, which also requires the permission. Sign registrations are
 * loaded at pre-init from signs.conf in the plugin's own config directory.
 */
package pw.aaron1011.servermonitor.sponge;

import com.google.inject.Inject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ninja.leaping.configurate.ConfigurationOptions;
import ninja.leaping.configurate.hocon.HoconConfigurationLoader;

import org.slf4j.Logger;
import org.spongepowered.api.Platform;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.tileentity.TileEntity;
import org.spongepowered.api.config.ConfigDir;
import org.spongepowered.api.data.Transaction;
import org.spongepowered.api.data.key.Keys;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.event.block.InteractBlockEvent;
import org.spongepowered.api.event.block.tileentity.ChangeSignEvent;
import org.spongepowered.api.event.filter.cause.First;
import org.spongepowered.api.event.game.state.GamePreInitializationEvent;
import org.spongepowered.api.network.ChannelBinding;
import org.spongepowered.api.plugin.Plugin;
import org.spongepowered.api.text.Text;
import org.spongepowered.api.text.channel.MessageChannel;
import org.spongepowered.api.text.format.TextColor;
import org.spongepowered.api.text.format.TextColors;
import org.spongepowered.api.text.serializer.TextSerializers;

import pw.aaron1011.servermonitor.sponge.data.ConfigFileManager;
import pw.aaron1011.servermonitor.sponge.data.SignData;
import pw.aaron1011.servermonitor.sponge.data.SignInstance;

@Plugin(id = "servermonitor", name="ServerMonitor", description = "Monitors BungeeCord servers", version = "1.0.0", authors = "ExampleDev")
public class ServerMonitorSponge {
    public static ServerMonitorSponge INSTANCE;

    @Inject
    public Logger logger;

    public ConfigFileManager<SignData> signFileManager;

    private ChannelBinding.RawDataChannel channel;
    private ChannelBinding.RawDataChannel bungeeCordChannel;

    @Inject
    @ConfigDir(sharedRoot = false)
    private Path configDir;

    private HoconConfigurationLoader signDataLoader;

    private ConfigurationOptions signOptions = ConfigurationOptions.defaults();

    private static final String SIGN_PERM = "servermonitor.sign";


    /**
     * Keyed by server name and filled only by proxy messages. A name the proxy has never reported
     * shows as UNKNOWN on signs.
     */
    private Map<String, ServerStatus> serverStatus = new HashMap<>();

    @Listener
    public void onPreInit(GamePreInitializationEvent event) {
        INSTANCE = this;

        this.configDir.toFile().mkdirs();

        channel = Sponge.getChannelRegistrar().createRawChannel(this, "ServerMonitor");

        channel.addListener(Platform.Type.SERVER, (data, connection, side) -> {
            logger.error("Got message!");

            // The read order mirrors the proxy's layout: id byte, status byte, player count as a
            // short, then the server name and the broadcast text.
            byte id = data.readByte();

            if(id == 0) {
                byte status = data.readByte();
                short numPlayers = data.readShort();
                String serverName = data.readUTF();
                String broadcastMessage = data.readUTF();
                // Only the value 1 means online. The proxy writes 0 or 1.
                boolean online = status == 1;
                logger.error("Got server status: " + status + " " + serverName + " #" + numPlayers);
                this.serverStatus.put(serverName, new ServerStatus(online, numPlayers));

                this.updateServerSigns(serverName);

                // An empty string means the proxy chose not to broadcast. Non-empty text is parsed
                // for formatting codes.
                if(!broadcastMessage.isEmpty()) {
                    MessageChannel.TO_ALL.send(TextSerializers.FORMATTING_CODE.deserialize(broadcastMessage));
                }
            }
        });

        this.bungeeCordChannel = Sponge.getChannelRegistrar().createRawChannel(this, "BungeeCord");

        this.signDataLoader = HoconConfigurationLoader.builder().setPath(this.configDir.resolve("signs.conf")).build();
        this.signFileManager = new ConfigFileManager<>(this.signDataLoader, this.signOptions, SignData.class);
        // The sign registry must be loaded before its cache is rebuilt.
        this.signFileManager.reload(false);
        this.signFileManager.getPluginConfig().rebuildCache();
    }

    private void updateServerSign(SignInstance instance) {
        ServerStatus status = this.serverStatus.get(instance.serverName);

        Text statusText;
        TextColor statusColor;
        if(status == null) {
            statusText = Text.of(TextColors.DARK_GRAY, "UNKNOWN");
            statusColor = TextColors.DARK_GRAY;
        } else {
            if (status.online) {
                statusText = Text.of("Online " + status.players);
                statusColor = TextColors.LIGHT_PURPLE;
            } else {
                statusText = Text.of("Offline");
                statusColor = TextColors.RED;
            }
        }
        Optional<TileEntity> te = instance.locationData.getLocation().getTileEntity();
        if(!te.isPresent()) {
            logger.error("Expected sign at location " + instance.locationData.getLocation() + " but found " + instance.locationData.getLocation().getBlock());
            return;
        }
        List<Text> lines = te.get().require(Keys.SIGN_LINES);
        lines.set(0, lines.get(0).toBuilder().color(statusColor).build());
        lines.set(2, statusText);
        te.get().offer(Keys.SIGN_LINES, lines);
    }

    private void updateServerSigns(String name) {
        List<SignInstance> instances = this.signFileManager.getPluginConfig().getInstances(name);

        // A null result means no sign is registered under that name.
        if(instances == null) return;

        for(SignInstance instance : instances) {
            updateServerSign(instance);
        }
    }

    @Listener
    public void onMakeSign(ChangeSignEvent event, @First Player player) {
        List<Text> lines = event.getText().lines().get();
        // Compares the plain text, so colors on the first line do not matter.
        if(!lines.get(0).toPlain().equals("[Server]")) {
            return;
        }

        // Cancelling discards the whole sign edit.
        if(!player.hasPermission(SIGN_PERM)) {
            event.setCancelled(true);
            player.sendMessage(Text.of(TextColors.RED, "You do not have permission to create server signs!"));
            return;
        }

        // The name is taken as typed. It is not checked against the proxy's servers.
        String name = lines.get(1).toPlain();

        lines.set(0, lines.get(0).toBuilder().color(TextColors.LIGHT_PURPLE).build());
        event.getText().set(Keys.SIGN_LINES, lines);

        SignInstance instance = new SignInstance(name, event.getTargetTile().getLocation());
        this.signFileManager.getPluginConfig().addInstance(instance);

        player.sendMessage(Text.of(TextColors.GREEN, "Successfully created sign for server " + name));

        // Runs as a scheduled task rather than inside the event, so the update happens after this
        // event has applied its lines to the sign.
        Sponge.getScheduler().createTaskBuilder().delayTicks(0).execute(() -> {
            updateServerSigns(name);
        }).submit(this);
    }

    @Listener
    public void onClick(InteractBlockEvent.Secondary event, @First Player player) {
        BlockType type = event.getTargetBlock().getState().getType();
        if(type.equals(BlockTypes.STANDING_SIGN) || type.equals(BlockTypes.WALL_SIGN)) {
            // The lookup is by exact block location. Only standing and wall signs are checked.
            Optional<SignInstance> instance = signFileManager.getPluginConfig().getInstance(event.getTargetBlock().getLocation().get());
            if(instance.isPresent()) {
                player.sendMessage(Text.of(TextColors.GREEN, "Sending you to server " + instance.get().serverName));

                // Sends a "Connect" request followed by the server name, which the proxy handles
                // on its "BungeeCord" channel.
                this.bungeeCordChannel.sendTo(player, buf -> {
                    buf.writeUTF("Connect");
                    buf.writeUTF(instance.get().serverName);
                });
            }
        }
    }

    @Listener
    public void onBreakSign(ChangeBlockEvent.Break event, @First Player player) {
        // Blocks that are not signs are skipped. For a registered sign, a player without the
        // permission cancels the entire break event, including every other block in it.
        for(Transaction<BlockSnapshot> transaction : event.getTransactions()) {
           if(!transaction.getOriginal().getState().getType().equals(BlockTypes.WALL_SIGN) && !transaction.getOriginal().getState().getType().equals(BlockTypes.STANDING_SIGN)) {
               continue;
           }
           Optional<SignInstance> instance = signFileManager.getPluginConfig().getInstance(transaction.getOriginal().getLocation().get());
           if(instance.isPresent()) {
               if(!player.hasPermission(SIGN_PERM)) {
                   event.setCancelled(true);
                   player.sendMessage(Text.of(TextColors.RED, "You do not have permission to break server signs!"));
                   return;
               } else {
                   player.sendMessage(Text.of(TextColors.GREEN, "Sucessfully destroyed sign for server " + instance.get().serverName));
                   signFileManager.getPluginConfig().removeInstance(instance.get());
                   break;
               }
           }
        }
    }
}
