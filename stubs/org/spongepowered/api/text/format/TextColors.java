// Stand-in for SpongeAPI's TextColors: the colours the plug-in uses.
package org.spongepowered.api.text.format;

public final class TextColors {
    public static final TextColor DARK_GRAY = new TextColor("dark_gray", '8');
    public static final TextColor GREEN = new TextColor("green", 'a');
    public static final TextColor RED = new TextColor("red", 'c');
    public static final TextColor LIGHT_PURPLE = new TextColor("light_purple", 'd');

    public static final TextColor[] ALL = {DARK_GRAY, GREEN, RED, LIGHT_PURPLE};
}
