// Stand-in for Minecraft 1.21.1 (net.minecraft.locale.Language): en_us translations read from the mods' lang files on the class path.
package net.minecraft.locale;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Language {
    private static final String[] FILES = {"assets/minecraft/lang/en_us.json", "assets/coworld/lang/en_us.json"};
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, vanillaName(key));
    }

    /**
     * The game's own language file can't be had here: its names of blocks, items, entities, effects and
     * game modes are made from their ids, and a death message names the dead (and the killer).
     */
    private static String vanillaName(String key) {
        if (key.startsWith("death.attack.")) return key.endsWith(".player") ? "%1$s was killed by %2$s" : "%1$s died";
        String[] parts = key.split("\\.");
        boolean named = parts.length == 3 && parts[1].equals("minecraft")
                && List.of("block", "item", "entity", "effect", "biome", "enchantment").contains(parts[0]);
        if (!named && !(parts.length == 2 && parts[0].equals("gameMode"))) return key;
        StringBuilder name = new StringBuilder();
        for (String word : parts[parts.length - 1].split("_")) {
            if (word.isEmpty()) continue;
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public String getOrDefault(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.forward(text.getString(), Style.EMPTY);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            for (String file : FILES) {
                Enumeration<URL> urls = loader.getResources(file);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        new JsonStrings(new String(in.readAllBytes(), StandardCharsets.UTF_8)).readObject(map);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    /** Reads a flat JSON object of string values, the shape of a lang file. */
    private static final class JsonStrings {
        private final String s;
        private int i;

        JsonStrings(String s) {
            this.s = s;
        }

        void readObject(Map<String, String> into) {
            expect('{');
            skipSpace();
            if (peek() == '}') {
                return;
            }
            while (true) {
                String key = readString();
                expect(':');
                into.put(key, readString());
                skipSpace();
                char c = s.charAt(i++);
                if (c == '}') {
                    return;
                }
                if (c != ',') {
                    throw new IllegalArgumentException("Bad lang file at " + i);
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private char peek() {
            return s.charAt(i);
        }

        private void expect(char c) {
            skipSpace();
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("Expected '" + c + "' in lang file at " + (i - 1));
            }
        }

        private String readString() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> out.append(e);
                }
            }
        }
    }
}
