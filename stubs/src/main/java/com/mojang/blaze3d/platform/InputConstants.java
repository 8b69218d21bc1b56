// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.InputConstants): key kinds and key values, no GLFW.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /**
         * Keys here carry no name; Minecraft's getOrCreate also gives each new key a translation
         * name.
         */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
