/*
 * Runs ServerMonitorSponge through SpongeHost against the static Sponge server, scheduler and
 * channel registrar. Each test loads a new world with a wall sign at (1, 64, 2) and adds a player
 * holding servermonitor.sign, then boots a fresh host over a temporary root. The Sponge statics
 * keep earlier tests' worlds and players, so broadcasts also reach those older players. Tests
 * mostly build a server sign with makeSign ("[Server]", "lobby"), then fire status payloads,
 * right-clicks, breaks or ticks. Afterwards they read the sign's lines, a player's last message
 * and signs.conf.
 */
package pw.aaron1011.servermonitor.sponge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.flowpowered.math.vector.Vector3i;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.spongepowered.api.Sponge;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.data.key.Keys;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.network.ChannelBuf;
import org.spongepowered.api.text.Text;
import org.spongepowered.api.text.format.TextColors;
import org.spongepowered.api.world.Location;
import org.spongepowered.api.world.World;

import standin.SpongeHost;

public class ServerMonitorSpongeTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private final World world = new World(UUID.randomUUID());
    /**
     * The one block every test writes to; signs.conf records its location.
     */
    private final Location<World> sign = new Location<>(this.world, new Vector3i(1, 64, 2));
    /**
     * Its only permission, enough to create and break server signs, which guest, having none, is
     * refused.
     */
    private final Player player = new Player("servermonitor.sign");
    private final Player guest = new Player();
    private SpongeHost host;

    @Before
    public void boot() throws Exception {
        // Registered before the host boots so the plug-in can resolve the world and its broadcasts
        // reach this player.
        Sponge.getServer().loadWorld(this.world);
        Sponge.getServer().getOnlinePlayers().add(this.player);
        // Placing a wall sign gives the block a tile entity with four empty lines for line() to
        // read.
        this.world.setBlock(this.sign.getBlockPosition(), BlockTypes.WALL_SIGN);
        // Booted last, once world and sign exist; the plug-in's files land under
        // config/servermonitor in the temporary root.
        this.host = new SpongeHost(ServerMonitorSponge.class, this.root());
    }

    @Test
    public void preInitWritesTheSignFile() throws IOException {
        assertEquals("signs {}\n", this.signsFile());
        String edited = "signs { a = [ { location { world-uuid = x } } ] }";
        Files.write(this.root().resolve("config/servermonitor/signs.conf"), edited.getBytes());
        // Afterwards the file still holds the hand-edited text exactly, so this reload did not
        // rewrite it.
        ServerMonitorSponge.INSTANCE.signFileManager.reload(false);
        assertEquals(edited, this.signsFile());
    }

    @Test
    public void statusMessageFillsTheSignsAndBroadcastsNonEmptyText() throws Exception {
        this.makeSign();
        // Status 1 with 3 players fills the third line with "Online 3"; the broadcast reaches the
        // player with its "&c" code removed.
        this.host.receiveStatus(this.player, 1, 3, "lobby", "&cServer lobby is now online!");
        assertEquals("Online 3", this.line(2).toPlain());
        assertEquals("Server lobby is now online!", this.told(this.player));

        // An empty broadcast sends nothing: the count stays 2, the creation message plus the first
        // broadcast.
        this.host.receiveStatus(this.player, 0, 0, "lobby", "");
        assertEquals("Offline", this.line(2).toPlain());
        assertEquals(TextColors.RED, this.line(0).getColor());
        assertEquals(2, this.player.getMessages().size());
    }

    @Test
    public void onlyServerSignsNeedThePermissionAndAreFilledOnTheNextTick() throws Exception {
        // A guest's "[Server]" sign is cancelled with a message, while plain text passes silently,
        // so the guest ends with one message.
        assertTrue(this.host.changeSign(this.guest, this.sign, "[Server]", "lobby").isCancelled());
        assertEquals("You do not have permission to create server signs!", this.told(this.guest));
        assertFalse(this.host.changeSign(this.guest, this.sign, "Hello", "lobby").isCancelled());
        assertEquals(1, this.guest.getMessages().size());

        this.makeSign();
        assertEquals("Successfully created sign for server lobby", this.told(this.player));
        // Blank right after creation; the next tick runs the plug-in's scheduled task and writes
        // "UNKNOWN", as no status has arrived.
        assertEquals("", this.line(2).toPlain());
        this.host.tick();
        assertEquals("UNKNOWN", this.line(2).toPlain());
    }

    @Test
    public void rightClickOnAServerSignSendsThePlayerThere() {
        // Before makeSign the block is a plain sign, so a click sends nothing.
        this.host.rightClick(this.player, this.sign);
        assertTrue(this.player.getMessages().isEmpty());

        this.makeSign();
        this.host.rightClick(this.player, this.sign);
        assertEquals("Sending you to server lobby", this.told(this.player));
        // The plug-in's BungeeCord payload reads as two UTF strings, "Connect" then the target
        // server.
        ChannelBuf sent = new ChannelBuf(Sponge.getChannelRegistrar().getChannel("BungeeCord").sent.get(0));
        assertEquals("Connect lobby", sent.readUTF() + " " + sent.readUTF());
    }

    @Test
    public void breakingAServerSignNeedsThePermission() throws Exception {
        this.makeSign();
        assertTrue(this.host.breakBlock(this.guest, this.sign).isCancelled());
        assertEquals("You do not have permission to break server signs!", this.told(this.guest));

        assertFalse(this.host.breakBlock(this.player, this.sign).isCancelled());
        assertEquals("Sucessfully destroyed sign for server lobby", this.told(this.player));
        // Breaking the sign leaves lobby with an empty list in the rewritten file.
        assertTrue(this.signsFile().contains("lobby=[]"));
    }

    @Test
    public void signsSurviveARestart() throws Exception {
        this.makeSign();
        // A second host over the same root reloads signs.conf, so the sign still answers clicks
        // and statuses.
        this.host = new SpongeHost(ServerMonitorSponge.class, this.root());
        this.host.rightClick(this.player, this.sign);
        assertEquals("Sending you to server lobby", this.told(this.player));
        this.host.receiveStatus(this.player, 1, 2, "lobby", "");
        assertEquals("Online 2", this.line(2).toPlain());
    }

    private Path root() {
        return this.root.getRoot().toPath();
    }

    private String signsFile() throws IOException {
        return new String(Files.readAllBytes(this.root().resolve("config/servermonitor/signs.conf")));
    }

    private void makeSign() {
        this.host.changeSign(this.player, this.sign, "[Server]", "lobby");
    }

    private Text line(int index) {
        // get() throws if the block holds no tile entity.
        return this.sign.getTileEntity().get().require(Keys.SIGN_LINES).get(index);
    }

    private String told(Player player) {
        // Throws IndexOutOfBoundsException when the player has no messages.
        return player.getMessages().get(player.getMessages().size() - 1).toPlain();
    }
}
