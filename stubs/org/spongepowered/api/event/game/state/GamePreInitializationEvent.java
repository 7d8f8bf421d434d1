// Stand-in for SpongeAPI's GamePreInitializationEvent: the first state a plug-in is posted.
package org.spongepowered.api.event.game.state;

public class GamePreInitializationEvent {
}
