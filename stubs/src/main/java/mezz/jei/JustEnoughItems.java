// Stand-in for the JEI mod (mod id jei) on the client: its key, key.jei.showRecipes, opens its recipe screen.
package mezz.jei;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = "jei", dist = Dist.CLIENT)
public final class JustEnoughItems {
    private static final KeyMapping SHOW_RECIPES = new KeyMapping("key.jei.showRecipes", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, "key.categories.jei");

    public JustEnoughItems(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(SHOW_RECIPES));
        // JEI shows recipes for the ingredient under the mouse; here each click opens an empty
        // recipe screen whatever is hovered.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            while (SHOW_RECIPES.consumeClick()) Minecraft.getInstance().setScreen(new RecipesScreen());
        });
    }

    static final class RecipesScreen extends Screen {
        RecipesScreen() {
            super(Component.literal("Recipes"));
        }
    }
}
