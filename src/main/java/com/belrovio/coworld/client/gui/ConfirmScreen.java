/*
 * Shows a modal with a title, a wrapped body and two buttons, its height growing with the body's
 * line count measured in init(). Confirm runs the callback and then returns to the parent screen.
 * Cancel, and Escape through onClose, return without running it.
 */
package com.belrovio.coworld.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Small modal confirmation with a cancel button and a danger-styled confirm button; both return
 * to the parent screen.
 */
public class ConfirmScreen extends Screen {

    private final Screen parent;
    private final Component body;
    private final Component confirmLabel;
    private final Runnable onConfirm;

    private int left, top, panelWidth, panelHeight;

    public ConfirmScreen(Screen parent, Component title, Component body, Component confirmLabel, Runnable onConfirm) {
        super(title);
        this.parent = parent;
        this.body = body;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
    }

    @Override
    protected void init() {
        panelWidth = Math.min(width - 20, 260);
        // The body is split at the same width renderBackground wraps it to, so the panel fits it;
        // 3 lines give 58 + 30 = 88 px.
        int lines = font.split(body, panelWidth - 24).size();
        panelHeight = 58 + lines * 10;
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        // The two buttons share the width minus two 10-px margins and an 8-px gap; for example,
        // 260 gives 116 px each.
        int buttonW = (panelWidth - 28) / 2;
        addRenderableWidget(new CwButton(left + 10, top + panelHeight - 28, buttonW, 18,
                Component.translatable("gui.cancel"), CwButton.Style.NORMAL, this::onClose));
        addRenderableWidget(new CwButton(left + panelWidth - 10 - buttonW, top + panelHeight - 28,
                buttonW, 18, confirmLabel, CwButton.Style.DANGER, () -> {
            // The callback runs before setScreen(parent), so any screen the callback opens is
            // replaced by the parent.
            onConfirm.run();
            minecraft.setScreen(parent);
        }).glyph(Ui.ICON_TRASH));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelWidth, panelHeight);
        Ui.text(g, font, getTitle(), left + 12, top + 10, 0xFFFF7A72);
        Ui.divider(g, left + 12, top + 22, panelWidth - 24);
        Ui.wrapped(g, font, body, left + 12, top + 28, panelWidth - 24, 10, 0xFFEEF2FF);
    }

    @Override
    public void onClose() {
        // Escape also ends here, so it acts like Cancel.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
