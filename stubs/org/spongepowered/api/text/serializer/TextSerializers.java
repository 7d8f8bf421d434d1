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

    // The codes are taken out; the last code of a known colour colours the text.
    public Text deserialize(String input) {
        TextColor color = null;
        for (int i = input.indexOf(this.prefix); i >= 0 && i + 1 < input.length(); i = input.indexOf(this.prefix, i + 1)) {
            for (TextColor known : TextColors.ALL) {
                // Only these four colours are known here; SpongeAPI knows all sixteen codes.
                color = known.getCode() == input.charAt(i + 1) ? known : color;
            }
        }
        return Text.of(color, input.replaceAll(this.prefix + "[0-9a-fk-or]", ""));
    }
}
