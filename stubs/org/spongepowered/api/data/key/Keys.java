// Stand-in for SpongeAPI's Keys: the sign lines key.
package org.spongepowered.api.data.key;

import java.util.List;

import org.spongepowered.api.text.Text;

public final class Keys {
    public static final Key<List<Text>> SIGN_LINES = new Key<>();
}
