// Stand-in for Minecraft 1.21.1 (net.minecraft.client.KeyMapping): a named key with down state and a click counter.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();
    private static final Map<String, KeyMapping> BY_NAME = new HashMap<>();

    static {
        // A letter or digit key reads as itself; others keep the mapping's name.
        net.minecraft.network.chat.MutableComponent.keyNames = name -> {
            // Minecraft shows the bound key's localized name; this stub shows a key code from '0'
            // to 'Z' as that character and otherwise the mapping's name, such as key.jump for
            // Space.
            KeyMapping mapping = BY_NAME.get(name);
            int code = mapping == null ? -1 : mapping.key.getValue();
            return code >= '0' && code <= 'Z' ? String.valueOf((char) code) : name;
        };
    }

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        BY_KEY.put(key, this);
        BY_NAME.put(name, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) ++mapping.clickCount;
    }

    public static void set(InputConstants.Key key, boolean down) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.setDown(down);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
