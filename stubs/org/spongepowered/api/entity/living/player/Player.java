// Stand-in for SpongeAPI's Player: its permissions, and the messages it was sent.
package org.spongepowered.api.entity.living.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.spongepowered.api.network.RemoteConnection;
import org.spongepowered.api.text.Text;

public class Player implements RemoteConnection {
    private final List<String> permissions;
    private final List<Text> messages = new ArrayList<>();

    public Player(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    /**
     * Only the constructor's names count; Sponge asks its permission service.
     */
    public boolean hasPermission(String permission) {
        return this.permissions.contains(permission);
    }

    public void sendMessage(Text message) {
        this.messages.add(message);
    }

    public List<Text> getMessages() {
        return this.messages;
    }
}
