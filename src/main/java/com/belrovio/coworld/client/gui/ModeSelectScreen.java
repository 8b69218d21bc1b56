/*
 * Shows a panel with a column of cards on the left, one per GameKind, and a detail pane on the
 * right for the selected kind, with that kind's option buttons stacked above the footer. init
 * computes the layout fields that rebuildOptions, renderBackground and mouseClicked all read, so
 * it must run before any of them. Clicking a card replaces selected, resets options to that kind's
 * sanitized defaults and rebuilds the option buttons. Next passes parent, selected and options to
 * WorldSettingsScreen, and Cancel returns to parent.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.net.WorldSummary;
import com.belrovio.coworld.world.WorldGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Mode selection screen -- a master/detail layout over the mode list. */
public class ModeSelectScreen extends Screen {

    /**
     * Upper bound on a card's height; cards shrink below it when the list is too short for every
     * kind.
     */
    private static final int CARD_HEIGHT = 28;
    private static final int CARD_GAP = 3;

    private final Screen parent;
    private GameKind selected = GameKind.SURVIVAL;
    /**
     * Starts as the sanitized defaults for the initially selected kind, so options always belongs
     * to selected; mouseClicked keeps that pairing whenever the selection changes.
     */
    private CompoundTag options = GameKind.SURVIVAL.sanitize(new CompoundTag());
    /**
     * Holds only the per-option buttons, in the same order as selected.options(); updateLabels
     * pairs them by index.
     */
    private final List<CwButton> optionButtons = new ArrayList<>();
    private CwButton nextButton;

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    private int detailX;
    private int detailW;

    public ModeSelectScreen(Screen parent) {
        super(Component.translatable("coworld.mode_select.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel keeps an 8px margin on each side and is capped at 460x290; a 400-wide screen
        // gives panelWidth 384 and left 8.
        panelWidth = Math.min(width - 16, 460);
        panelHeight = Math.min(height - 16, 290);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        listX = left + 10;
        listY = top + 38;
        // The list takes 36% of the panel, capped at 150: a 460 panel gives 165, which is cut to
        // 150.
        listW = Math.min(150, (int) (panelWidth * 0.36));
        // The list fills the height between the 38px header and the 34px footer strip.
        listH = panelHeight - 38 - 34;
        detailX = listX + listW + 12;
        // The detail pane runs from 12px right of the list to 10px inside the panel's right edge.
        detailW = (left + panelWidth - 10) - detailX;

        int footerY = top + panelHeight - 27;
        // The lambda reads selected and options when it is clicked, so it always passes the
        // current choice rather than the one at init.
        nextButton = addRenderableWidget(new CwButton(left + panelWidth - 10 - 120, footerY, 120, 18,
            Component.translatable("coworld.mode_select.next"), CwButton.Style.PRIMARY,
            () -> minecraft.setScreen(WorldSettingsScreen.create(parent, selected, options)))
            .glyph(Ui.ICON_ARROW));
        addRenderableWidget(new CwButton(left + panelWidth - 10 - 120 - 6 - 80, footerY, 80, 18,
            Component.translatable("gui.cancel"), CwButton.Style.NORMAL, this::onClose));
        rebuildOptions();
    }

    /** The name of the world already using a unique mode, or null if there is none. */
    private String existing(GameKind kind) {
        // Only unique kinds can be blocked, and only when this screen was opened from a
        // WorldsScreen whose world list can be checked; otherwise null.
        if (!kind.unique() || !(parent instanceof WorldsScreen worlds)) {
            return null;
        }
        for (WorldSummary world : worlds.worlds()) {
            if (world.mode().equals(kind.getName())) {
                return world.displayName();
            }
        }
        return null;
    }

    private void rebuildOptions() {
        // Old buttons are removed as widgets before the list is cleared; clearing alone would
        // leave them drawn and clickable.
        optionButtons.forEach(this::removeWidget);
        optionButtons.clear();
        List<GameKind.ModeOption> list = selected.options();
        // More than four options switch to two columns: five options give columns 2 and rows 3,
        // and a detailW of 200 gives each button (200 - 4) / 2 = 98px.
        int columns = list.size() > 4 ? 2 : 1;
        int rows = (list.size() + columns - 1) / columns;
        int w = (detailW - (columns - 1) * 4) / columns;
        int step = columns > 1 ? 20 : 22;
        // The stack grows upward from the footer line, so its top is rows * step above it; three
        // rows at step 20 start 60px above.
        int top0 = top + panelHeight - 34 - rows * step;
        for (int i = 0; i < list.size(); i++) {
            GameKind.ModeOption option = list.get(i);
            int x = detailX + (i % columns) * (w + 4);
            int y = top0 + (i / columns) * step;
            // The label starts empty and is filled by updateLabels at the end of this method.
            CwButton button = addRenderableWidget(new CwButton(x, y, w, 18, Component.empty(),
                CwButton.Style.NORMAL, () -> {
                    // Flag options open a ScenarioScreen seeded with the current mask, whose
                    // callback stores the chosen mask back under the option's key.
                    if (option.isFlags()) {
                        minecraft.setScreen(new ScenarioScreen(this, options.getInt(option.key()),
                            mask -> options.putInt(option.key(), mask)));
                    } else {
                        // Other options step their stored int to option.next's value and refresh
                        // every label.
                        options.putInt(option.key(), option.next(options.getInt(option.key())));
                        updateLabels();
                    }
                }));
            optionButtons.add(button);
        }
        updateLabels();
    }

    private void updateLabels() {
        List<GameKind.ModeOption> list = selected.options();
        for (int i = 0; i < optionButtons.size(); i++) {
            GameKind.ModeOption option = list.get(i);
            // The second argument is true exactly when rebuildOptions chose two columns, so labels
            // match the narrower buttons.
            optionButtons.get(i).setMessage(option.label(options.getInt(option.key()), list.size() > 4));
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Everything here is drawn behind the widgets, which Screen.render draws afterwards.
        g.blitSprite(Ui.PANEL, left, top, panelWidth, panelHeight);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1);
        g.drawString(font, getTitle(), 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();
        Ui.text(g, font, Component.translatable("coworld.mode_select.sub"), left + 36, top + 22, 0xFF8A90A8);
        Ui.divider(g, left + 10, top + 33, panelWidth - 20);

        // The mode list (left).
        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);
        int y = listY;
        // Cards split the list height evenly, capped at 28: with listH 218 and six kinds, (218 -
        // 15) / 6 = 33, which is cut to 28. mouseClicked repeats this formula and must stay
        // identical.
        int cardH = Math.min(CARD_HEIGHT, (listH - CARD_GAP * (GameKind.values().length - 1)) / GameKind.values().length);
        for (GameKind kind : GameKind.values()) {
            boolean isSelected = kind == selected;
            boolean hovered = Ui.inside(mouseX, mouseY, listX, y, listW, cardH);
            g.blitSprite(isSelected ? Ui.CARD_SELECTED : (hovered ? Ui.CARD_HOVER : Ui.CARD), listX, y, listW, cardH);
            // ORing in 0xFF000000 makes the kind's RGB color fully opaque for the left stripe.
            g.fill(listX + 1, y + 2, listX + 3, y + cardH - 2, 0xFF000000 | kind.color());
            g.renderItem(new ItemStack(kind.icon()), listX + 7, y + (cardH - 16) / 2);
            // Unavailable kinds only get a dark overlay; mouseClicked still lets them be selected.
            if (!kind.isAvailable()) {
                g.fill(listX + 1, y + 1, listX + listW - 1, y + cardH - 1, 0x90080A10);
            }
            Ui.ellipsized(g, font, kind.displayName(), listX + 28, y + (cardH - 8) / 2, listW - 32,
                isSelected ? 0xFF000000 | kind.color() : 0xFFEEF2FF);
            y += cardH + CARD_GAP;
        }

        // The detail pane (right).
        int x = detailX;
        int dy = listY;
        // Next's enabled state is recomputed every frame here, so a new selection is reflected on
        // the next frame.
        nextButton.active = selected.isAvailable() && existing(selected) == null;
        g.blitSprite(Ui.INSET, x, dy, 34, 34);
        g.pose().pushPose();
        g.pose().translate(x + 3, dy + 3, 0);
        g.pose().scale(1.75f, 1.75f, 1);
        g.renderItem(new ItemStack(selected.icon()), 0, 0);
        g.pose().popPose();
        g.pose().pushPose();
        g.pose().translate(x + 40, dy + 5, 0);
        g.pose().scale(1.25f, 1.25f, 1);
        g.drawString(font, selected.displayName(), 0, 0, 0xFF000000 | selected.color(), true);
        g.pose().popPose();
        Component badge = selected.isGame()
            ? Component.translatable("coworld.mode_select.badge.game")
            : Component.translatable("coworld.mode_select.badge.world");
        Ui.badge(g, font, badge, x + 40, dy + 20,
            selected.isGame() ? Ui.BADGE_WARN : Ui.BADGE_ON, selected.isGame() ? 0xFFF2C94C : 0xFF3FD1C3);
        dy += 42;

        Ui.divider(g, x, dy - 4, detailW);
        // A missing mod takes priority over the "already used" message.
        Component blocked = !selected.isAvailable()
            ? Component.translatable("coworld.mode_select.needs_mod", selected.requiredMod())
            : existing(selected) != null
                ? Component.translatable("coworld.mode_select.already", existing(selected)) : null;
        if (blocked != null) {
            Ui.ellipsized(g, font, blocked, x, dy, detailW, 0xFFFF7A72);
            dy += 12;
        }

        // The options header sits 14px above the first option button; with no buttons the limit is
        // the footer line.
        int optionsTop = optionButtons.isEmpty() ? top + panelHeight - 34 : optionButtons.get(0).getY() - 14;
        // Counts the 10px description lines that fit while keeping 12px clear above the options:
        // optionsTop 200 and dy 120 give 6 lines.
        int room = (optionsTop - 12 - dy) / 10;
        if (room >= 1) {
            // Ui.wrapped's return value is multiplied by 10px to move dy below the text it drew.
            dy += Ui.wrapped(g, font, selected.description(), x, dy, detailW, room, 0xFF8A90A8) * 10 + 4;
        }
        WorldGenerator forced = selected.forcedGenerator();
        Component terrain = forced != null
            ? Component.translatable("coworld.mode_select.terrain_fixed", Visuals.generatorName(forced.getSerializedName()))
            : selected.naturalTerrain()
                ? Component.translatable("coworld.mode_select.terrain_natural")
                : Component.translatable("coworld.mode_select.terrain_any");
        // The terrain line is drawn only if its 9px height fits above optionsTop.
        if (dy + 9 <= optionsTop) {
            Ui.ellipsized(g, font, terrain, x, dy, detailW, 0xFF5B6180);
        }
        // The options header is skipped when the buttons reach within 40px of the list's top.
        if (!optionButtons.isEmpty() && optionsTop >= listY + 40) {
            Ui.text(g, font, Component.translatable("coworld.mode_select.options"), x, optionsTop, 0xFF8A90A8);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip covers the 34px header row of the detail pane (icon and name).
        if (Ui.inside(mouseX, mouseY, detailX, listY, detailW, 34)) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            lines.add(selected.displayName().copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
            lines.addAll(font.split(selected.description().copy().withStyle(ChatFormatting.GRAY), 220));
            g.renderTooltip(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; cards are only tested if no button took it.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Must match the card geometry in renderBackground so clicks hit the cards as drawn.
        int cardH = Math.min(CARD_HEIGHT, (listH - CARD_GAP * (GameKind.values().length - 1)) / GameKind.values().length);
        int y = listY;
        for (GameKind kind : GameKind.values()) {
            if (Ui.inside(mouseX, mouseY, listX, y, listW, cardH)) {
                // Clicking the already-selected card keeps any options edited so far.
                if (kind != selected) {
                    selected = kind;
                    options = kind.sanitize(new CompoundTag());
                    rebuildOptions();
                }
                ClientNet.playClick();
                return true;
            }
            y += cardH + CARD_GAP;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
