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
        // For example entity.minecraft.iron_golem gives Iron Golem and gameMode.creative gives
        // Creative, while a key with more parts comes back unchanged.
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
        // Styles and bidirectional reordering are dropped: the text comes back as one unstyled
        // run, where Minecraft keeps each part's style.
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
                        ((Map<?, ?>) standin.Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)))
                                .forEach((key, text) -> map.put((String) key, (String) text));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}
