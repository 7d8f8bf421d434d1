// Stand-in for SpongeAPI's TextColor: a colour, known by its formatting code.
package org.spongepowered.api.text.format;

public class TextColor {
    private final char code;

    TextColor(char code) {
        this.code = code;
    }

    public char getCode() {
        return this.code;
    }
}
