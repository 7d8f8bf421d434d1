// Stand-in for SpongeAPI's TextColors: the colours the plug-in uses.
package org.spongepowered.api.text.format;

public final class TextColors {
    public static final TextColor DARK_GRAY = new TextColor('8');
    public static final TextColor GREEN = new TextColor('a');
    public static final TextColor RED = new TextColor('c');
    public static final TextColor LIGHT_PURPLE = new TextColor('d');

    public static final TextColor[] ALL = {DARK_GRAY, GREEN, RED, LIGHT_PURPLE};
}
