// Stand-in for SpongeAPI's TextSerializers: reads text written with '&' formatting codes.
package org.spongepowered.api.text.serializer;

import org.spongepowered.api.text.Text;
import org.spongepowered.api.text.format.TextColor;
import org.spongepowered.api.text.format.TextColors;

public final class TextSerializers {
    public static final TextSerializers FORMATTING_CODE = new TextSerializers('&');

    private final char prefix;

    private TextSerializers(char prefix) {
        this.prefix = prefix;
    }

    /**
     * Each code is taken out of the text; the last colour code among the known colours colours it.
     */
    public Text deserialize(String input) {
        StringBuilder plain = new StringBuilder();
        TextColor color = null;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == this.prefix && i + 1 < input.length() && "0123456789abcdefklmnor".indexOf(input.charAt(i + 1)) >= 0) {
                char code = input.charAt(++i);
                for (TextColor known : TextColors.ALL) {
                    color = known.getCode() == code ? known : color;
                }
            } else {
                plain.append(c);
            }
        }
        return color == null ? Text.of(plain) : Text.of(color, plain);
    }
}
