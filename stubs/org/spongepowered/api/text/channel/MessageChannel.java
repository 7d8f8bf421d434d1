// Stand-in for SpongeAPI's MessageChannel: TO_ALL reaches every online player and the console.
package org.spongepowered.api.text.channel;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.text.Text;

public interface MessageChannel {
    MessageChannel TO_ALL = message -> {
        for (Player player : Sponge.getServer().getOnlinePlayers()) {
            player.sendMessage(message);
        }
        System.out.println("[console] " + message);
    };

    void send(Text message);
}
