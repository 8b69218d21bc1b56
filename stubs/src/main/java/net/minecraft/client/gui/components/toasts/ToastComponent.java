// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.toasts.ToastComponent): the visible toasts, drawn in a column at the top right.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Every added toast shows at once in one column with no slide animation. The game fills only five
 * 32 px slots and queues the rest.
 */
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Long> shownSince = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        toasts.add(toast);
        shownSince.add(System.currentTimeMillis());
    }

    /** Host: the toasts still showing. */
    public List<Toast> visible() {
        return List.copyOf(toasts);
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public double getNotificationDisplayTimeMultiplier() {
        return minecraft.options.notificationDisplayTime;
    }

    public void render(GuiGraphics graphics) {
        int y = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; i < toasts.size(); ) {
            Toast toast = toasts.get(i);
            graphics.pose().pushPose();
            graphics.pose().translate(graphics.guiWidth() - toast.width(), y, 800);
            Toast.Visibility visibility = toast.render(graphics, this, now - shownSince.get(i));
            graphics.pose().popPose();
            if (visibility == Toast.Visibility.HIDE) {
                toasts.remove(i);
                shownSince.remove(i);
            } else {
                y += toast.height();
                i++;
            }
        }
    }
}
