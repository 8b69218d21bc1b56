// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.language.I18n): client translations through the loaded Language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
