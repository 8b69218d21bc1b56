/*
 * Shows one world's access settings from a server-sent WorldAccessPayload snapshot and turns
 * clicks into WorldAccessActionPayload requests. The screen never edits its own snapshot, so a
 * toggle or whitelist change appears only once update() supplies newer data. init() fixes the
 * panel, toggle rows, whitelist area and name field. renderBackground and mouseClicked repeat the
 * same row and grid arithmetic, so what is clicked matches what is drawn. The scroll offset is
 * shared by drawing and hit-testing. Closing returns to the parent screen and asks the server for
 * a fresh world list.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.net.MenuActionPayload;
import com.belrovio.coworld.net.WorldAccessActionPayload;
import com.belrovio.coworld.net.WorldAccessPayload;
import com.belrovio.coworld.net.WorldAccessService;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Owner-facing access control for one world: the locked, hidden and whitelist toggles plus the
 * list of whitelisted names, which can be added and removed here.
 */
public class AccessScreen extends Screen {

    /**
     * Index order is relied on elsewhere: 0, 1 and 2 map to locked, hidden and whitelist in
     * value() and in mouseClicked's switch. Each name is also the suffix of its translation keys.
     */
    private static final String[] TOGGLES = { "locked", "hidden", "whitelist" };
    /**
     * Vertical pitch of a toggle row; the card drawn is ROW - 4 tall, which leaves a 4-pixel gap
     * between rows.
     */
    private static final int ROW = 30;

    private final Screen parent;
    private WorldAccessPayload data;

    private int left, top, panelW, panelH;
    private int listX, listY, listW, listH;
    /**
     * Pixel offset of the whitelist grid, kept by mouseScrolled between 0 and the height by which
     * the grid overflows the list box.
     */
    private double scroll;
    private EditBox nameBox;
    private CwButton addButton;

    public AccessScreen(Screen parent, WorldAccessPayload data) {
        super(Component.translatable("coworld.access.title"));
        this.parent = parent;
        this.data = data;
    }

    /** Replace the snapshot with newer data from the server. */
    public void update(WorldAccessPayload newData) {
        this.data = newData;
    }

    /** The world this screen is managing. */
    public String worldId() {
        return data.worldId();
    }

    @Override
    protected void init() {
        // The panel is capped at 380x270 and shrinks to keep an 8-pixel margin on small screens.
        panelW = Math.min(width - 16, 380);
        panelH = Math.min(height - 16, 270);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;

        listX = left + 10;
        // The list starts below the three toggle rows plus 20 px for its header; with top = 0 that
        // is 40 + 3 * 30 + 20 = 150.
        listY = top + 40 + TOGGLES.length * ROW + 20;
        listW = panelW - 20;
        // The list stops 34 px of footer plus 24 px of field row above the panel's bottom. For
        // example, panelH 270 and top 0 give 270 - 58 - 150 = 62 px.
        listH = top + panelH - 34 - 24 - listY;

        int fieldY = top + panelH - 34 - 20;
        // The field sits 5 px inside the text-field sprite drawn in renderBackground, and leaves
        // 90 px on the right for the Add button.
        nameBox = new EditBox(font, listX + 5, fieldY + 5, listW - 90 - 10, 12, Component.empty());
        nameBox.setBordered(false);
        nameBox.setMaxLength(16);
        nameBox.setTextColor(0xFFEEF2FF);
        nameBox.setHint(Component.translatable("coworld.access.name_hint").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(nameBox);
        addButton = addRenderableWidget(new CwButton(listX + listW - 84, fieldY, 84, 18,
                Component.translatable("coworld.access.add"), CwButton.Style.PRIMARY, this::addName)
                .glyph(Ui.ICON_PLUS));

        addRenderableWidget(new CwButton(left + panelW - 10 - 70, top + panelH - 27, 70, 18,
                Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
    }

    /** Ask the server to change one access field. */
    private void send(WorldAccessService.Action action, String name) {
        // Toggle actions pass an empty name; only ADD and REMOVE carry one.
        ClientNet.send(new WorldAccessActionPayload(data.worldId(), action, name));
        ClientNet.playClick();
    }

    private void addName() {
        // Stripping makes a whitespace-only entry count as empty; the field is cleared only when a
        // request is actually sent.
        String name = nameBox.getValue().strip();
        if (!name.isEmpty()) {
            send(WorldAccessService.Action.ADD, name);
            nameBox.setValue("");
        }
    }

    /** Current state for the toggle at {@code i}. */
    private boolean value(int i) {
        // Any index other than 0 or 1 reads the whitelist flag.
        return switch (i) {
            case 0 -> data.locked();
            case 1 -> data.hidden();
            default -> data.whitelistOn();
        };
    }

    @Override
    public void tick() {
        super.tick();
        // Rechecked every tick so Add is disabled while the field is blank; isBlank agrees with
        // the strip-and-isEmpty test in addName.
        addButton.active = !nameBox.getValue().isBlank();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);

        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25f, 1.25f, 1.0f);
        g.drawString(font, getTitle(), 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();
        Ui.ellipsized(g, font, Component.literal(data.name()).withStyle(ChatFormatting.GOLD),
                left + 36, top + 22, panelW - 50, 0xFFEEF2FF);
        Ui.divider(g, left + 10, top + 33, panelW - 20);

        for (int i = 0; i < TOGGLES.length; i++) {
            int ry = top + 40 + i * ROW;
            boolean hovered = Ui.inside(mouseX, mouseY, listX, ry, listW, ROW - 4);
            boolean on = value(i);
            // An enabled toggle always shows the selected card, even when hovered.
            g.blitSprite(on ? Ui.CARD_SELECTED : hovered ? Ui.CARD_HOVER : Ui.CARD,
                    listX, ry, listW, ROW - 4);
            g.drawString(font, Component.translatable("coworld.access.toggle." + TOGGLES[i]),
                    listX + 8, ry + 4, on ? 0xFF3FD1C3 : 0xFFEEF2FF, false);
            Ui.ellipsized(g, font, Component.translatable("coworld.access.toggle." + TOGGLES[i] + ".desc"),
                    listX + 8, ry + 14, listW - 50, 0xFF8A90A8);
            g.blitSprite(on ? Ui.TOGGLE_ON : Ui.TOGGLE_OFF,
                    listX + listW - 34, ry + 6, 26, 14);
        }

        int headerY = listY - 13;
        Ui.text(g, font, Component.translatable("coworld.access.whitelist_title", data.whitelist().size()),
                listX, headerY, data.whitelistOn() ? 0xFFEEF2FF : 0xFF5B6180);
        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);

        // Clips scrolled entries to the list box so rows shifted above or below it are hidden.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        if (data.whitelist().isEmpty()) {
            Ui.centered(g, font, Component.translatable("coworld.access.whitelist_empty"),
                    listX + listW / 2, listY + listH / 2 - 4, 0xFF5B6180);
        }
        // Columns are at least 110 px wide, with at least one even when the list is narrower. For
        // example, listW 360 gives 3 columns of 120 px.
        int cols = Math.max(1, listW / 110);
        int colW = listW / cols;
        for (int i = 0; i < data.whitelist().size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int ex = listX + col * colW;
            // Rows are 14 px apart after 3 px of top padding, and are shifted up by the scroll
            // offset.
            int ey = listY + 3 + row * 14 - (int) scroll;
            boolean hovered = Ui.inside(mouseX, mouseY, ex, ey - 1, colW, 13);
            if (hovered) {
                g.fill(ex + 1, ey - 1, ex + colW - 1, ey + 11, 0x30FF7A72);
            }
            Ui.glyph(g, Ui.ICON_PLAYER, ex + 4, ey, data.whitelistOn() ? 0xFF6FE0A8 : 0xFF5B6180);
            Ui.ellipsized(g, font, Component.literal(data.whitelist().get(i)),
                    ex + 16, ey + 1, colW - 30, 0xFFEEF2FF);
            // The whole cell is the remove target; the cross only marks it.
            g.drawString(font, "✕", ex + colW - 12, ey + 1, hovered ? 0xFFFF7A72 : 0xFF5B6180, false);
        }
        g.disableScissor();

        g.blitSprite(Ui.TEXT_FIELD, listX, nameBox.getY() - 5, listW - 90, 18);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets are tried first, so clicks on the name field, Add or Done never fall through to
        // the rows behind them.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        for (int i = 0; i < TOGGLES.length; i++) {
            int ry = top + 40 + i * ROW;
            if (Ui.inside(mouseX, mouseY, listX, ry, listW, ROW - 4)) {
                boolean on = value(i);
                // Requests the opposite of the state in the current snapshot.
                WorldAccessService.Action action = switch (i) {
                    case 0 -> on ? WorldAccessService.Action.UNLOCK : WorldAccessService.Action.LOCK;
                    case 1 -> on ? WorldAccessService.Action.SHOW : WorldAccessService.Action.HIDE;
                    default -> on ? WorldAccessService.Action.WHITELIST_OFF
                            : WorldAccessService.Action.WHITELIST_ON;
                };
                send(action, "");
                return true;
            }
        }
        // Only points inside the visible list box are tested, so entries clipped by the scissor
        // cannot be removed.
        if (Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            int cols = Math.max(1, listW / 110);
            int colW = listW / cols;
            for (int i = 0; i < data.whitelist().size(); i++) {
                int ex = listX + (i % cols) * colW;
                // Same cell geometry as renderBackground, including the scroll shift.
                int ey = listY + 3 + (i / cols) * 14 - (int) scroll;
                if (Ui.inside(mouseX, mouseY, ex, ey - 1, colW, 13)) {
                    send(WorldAccessService.Action.REMOVE, data.whitelist().get(i));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW codes for Enter and keypad Enter; they submit only while the
        // name field has focus.
        if ((keyCode == 257 || keyCode == 335) && nameBox.isFocused()) {
            addName();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int cols = Math.max(1, listW / 110);
        // Ceiling division gives the row count, e.g. 7 names in 3 columns make 3 rows.
        int rows = (data.whitelist().size() + cols - 1) / cols;
        // Scrolling the wheel up (positive scrollY) lowers the offset by 14 px, one row per notch.
        // The upper bound is the content height rows * 14 + 6 minus the visible height, or 0 when
        // everything fits; for example, 3 rows give 48 - 62, so 0.
        scroll = Mth.clamp(scroll - scrollY * 14, 0, Math.max(0, rows * 14 + 6 - listH));
        // Scrolling is consumed everywhere on the screen, not only over the list.
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
        // Requests the world list again so the parent can show current data.
        ClientNet.send(new MenuActionPayload(MenuActionPayload.Action.LIST, ""));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen in single player.
        return false;
    }
}
