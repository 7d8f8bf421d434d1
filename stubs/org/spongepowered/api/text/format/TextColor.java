// Stand-in for SpongeAPI's TextColor: a colour and its formatting code.
package org.spongepowered.api.text.format;

public class TextColor {
    private final String name;
    private final char code;

    TextColor(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public char getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
