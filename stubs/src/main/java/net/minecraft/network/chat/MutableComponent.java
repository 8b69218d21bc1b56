// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.MutableComponent): the one Component implementation; translations resolve through Language.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    /** What the text is made of (the real game uses ComponentContents classes for this). */
    enum Kind {
        LITERAL, TRANSLATABLE, KEYBIND
    }

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    Kind kind() {
        return kind;
    }

    /** The literal text, the translation key or the key mapping name. */
    String text() {
        return text;
    }

    Object[] args() {
        return args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(kind, text, args);
    }

    /** The client names the key bound to a key mapping (the game's keybind resolver); the id until it does. */
    public static java.util.function.UnaryOperator<String> keyNames = name -> name;

    /** The text of this component alone, without siblings. */
    private String ownText() {
        if (kind == Kind.KEYBIND) {
            return keyNames.apply(text);
        }
        if (kind != Kind.TRANSLATABLE) {
            return text;
        }
        return format(Language.getInstance().getOrDefault(text), args);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills %s and %N$s with the arguments' text; %% is a percent sign. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            int index = -1;
            int end = -1;
            if (j == i + 1 && pattern.charAt(j) == 's') {
                index = next++;
                end = j + 1;
            } else if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                end = j + 2;
            }
            // An unusable specifier keeps only its % sign as text, and formatting goes on past it.
            // An index out of range, a letter other than s or a trailing % all count as unusable.
            // Minecraft instead shows the whole translated pattern unformatted.
            if (index < 0 || index >= args.length) {
                out.append(c);
                i++;
                continue;
            }
            Object arg = args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            i = end;
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent other && kind == other.kind && text.equals(other.text)
                && Arrays.equals(args, other.args) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, text, Arrays.hashCode(args), style, siblings);
    }

    /**
     * This returns the plain text. Minecraft's toString gives a debug form that names the
     * contents, such as literal{...}, followed by the style and siblings when they are set.
     */
    @Override
    public String toString() {
        return getString();
    }
}
