// Stand-in for SpongeAPI's Text: plain text in one colour.
package org.spongepowered.api.text;

import org.spongepowered.api.text.format.TextColor;

public class Text {
    private final String plain;
    private final TextColor color;

    private Text(String plain, TextColor color) {
        this.plain = plain;
        this.color = color;
    }

    // A Text brings its colour where no colour was given.
    public static Text of(Object... objects) {
        StringBuilder plain = new StringBuilder();
        // Parts flatten to one string in one colour, the last TextColor given; in SpongeAPI a
        // colour styles only later parts, and children keep theirs.
        TextColor color = null;
        for (Object object : objects) {
            if (object instanceof TextColor) {
                color = (TextColor) object;
            } else if (object instanceof Text) {
                plain.append(((Text) object).plain);
                color = color == null ? ((Text) object).color : color;
            } else if (object != null) {
                plain.append(object);
            }
        }
        return new Text(plain.toString(), color);
    }

    public String toPlain() {
        return this.plain;
    }

    public TextColor getColor() {
        return this.color;
    }

    public Builder toBuilder() {
        return new Builder(this.plain, this.color);
    }

    @Override
    public String toString() {
        return this.plain;
    }

    public static class Builder {
        private final String plain;
        private TextColor color;

        private Builder(String plain, TextColor color) {
            this.plain = plain;
            this.color = color;
        }

        public Builder color(TextColor color) {
            this.color = color;
            return this;
        }

        public Text build() {
            return new Text(this.plain, this.color);
        }
    }
}
