/*
 * Shows a ProgressPayload in a panel with up to three tabs, quests, skills and achievements, each
 * shown only when the payload enables it. update swaps the payload in place, so the next frame
 * draws the new data. renderBackground draws the header, coin balance, tab strip and the active
 * tab's content, clipped to the list rectangle. render adds achievement tooltips, mouseClicked
 * switches tabs and resets scroll, and mouseScrolled moves the offset that only the achievement
 * grid applies. Tab and grid geometry are computed separately in several methods and must stay in
 * agreement.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.net.ProgressPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** The progress screen -- quests, skills, and achievements. */
public class ProgressScreen extends Screen {

    /**
     * An entry's index is the tab number stored in tab and tested by available and the render
     * switch.
     */
    private static final String[] TABS = {"quests", "skills", "achievements"};
    /**
     * Skill i is colored SKILL_COLORS[i % 5] for its stripe, level and bar.
     */
    private static final int[] SKILL_COLORS = {0xFF8A90A8, 0xFFB07A45, 0xFF6FE0A8, 0xFFE5534B, 0xFF5DA9E9};

    private ProgressPayload data;
    private int tab;
    /**
     * Pixel offset into the achievement grid; quests and skills do not apply it.
     */
    private double scroll;

    private int left;
    private int top;
    private int panelW;
    private int panelH;
    private int listX;
    private int listY;
    private int listW;
    private int listH;

    public ProgressScreen(ProgressPayload data) {
        super(Component.translatable("coworld.progress.title"));
        this.data = data;
        // Opens on the first enabled tab, falling back to achievements.
        this.tab = data.questsOn() ? 0 : data.skillsOn() ? 1 : 2;
    }

    /** Replaces the shown data with a newer payload. */
    public void update(ProgressPayload newData) {
        this.data = newData;
    }

    private boolean available(int i) {
        return switch (i) {
            case 0 -> data.questsOn();
            case 1 -> data.skillsOn();
            // Any index other than 0 and 1 is treated as achievements.
            default -> data.achievementsOn();
        };
    }

    @Override
    protected void init() {
        panelW = Math.min(width - 16, 420);
        panelH = Math.min(height - 16, 280);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        listX = left + 10;
        listY = top + 56;
        listW = panelW - 20;
        // The list sits between the 56px header (title plus tabs) and the 30px footer.
        listH = panelH - 56 - 30;
        addRenderableWidget(new CwButton(left + panelW - 80, top + panelH - 26, 70, 18,
            Component.translatable("gui.done"), CwButton.Style.NORMAL, this::onClose));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 9, 0);
        g.pose().scale(1.25f, 1.25f, 1);
        g.drawString(font, getTitle(), 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();
        // A negative balance hides the coin display.
        if (data.balance() >= 0) {
            // Digits are grouped with commas by Locale.ROOT, then each comma becomes a narrow
            // no-break space: 1234567 becomes "1 234 567".
            String bal = String.format(Locale.ROOT, "%,d", data.balance()).replace(',', '\u202F');
            int bw = font.width(bal);
            // The coin is placed 15px left of where the text starts, leaving a 5px gap after its
            // 10px width.
            g.blitSprite(Ui.sprite("hud/coin"), left + panelW - 14 - bw - 13, top + 13, 10, 10);
            g.drawString(font, bal, left + panelW - 12 - bw, top + 14, 0xFFFFE066, true);
        }
        Ui.divider(g, left + 10, top + 33, panelW - 20);

        // Tabs.
        int tx = listX;
        // Disabled tabs are skipped without leaving a gap, so later tabs shift left.
        for (int i = 0; i < TABS.length; i++) {
            if (!available(i)) {
                continue;
            }
            Component label = Component.translatable("coworld.progress.tab." + TABS[i]);
            int w = font.width(label) + 16;
            boolean hovered = Ui.inside(mouseX, mouseY, tx, top + 37, w, 15);
            g.blitSprite(tab == i ? Ui.TAB_SELECTED : (hovered ? Ui.TAB_HOVER : Ui.TAB), tx, top + 37, w, 15);
            g.drawString(font, label, tx + 8, top + 41, tab == i ? 0xFF3FD1C3 : 0xFFEEF2FF, false);
            tx += w + 4;
        }

        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);
        // The scissor clips the tab content to the list rectangle, so scrolled or overflowing
        // cards do not spill onto the panel.
        g.enableScissor(listX, listY, listX + listW, listY + listH);
        switch (tab) {
            case 0 -> renderQuests(g);
            case 1 -> renderSkills(g);
            default -> renderAchievements(g, mouseX, mouseY);
        }
        g.disableScissor();
    }

    private void renderQuests(GuiGraphics g) {
        // Quest cards are 40px tall with 4px gaps and ignore scroll; cards past listH are simply
        // clipped.
        int y = listY + 4;
        for (ProgressPayload.Quest quest : data.quests()) {
            g.blitSprite(quest.done() ? Ui.CARD_SELECTED : Ui.CARD, listX + 4, y, listW - 8, 40);
            // 100px on the right is left free for the reward amount and coin.
            Ui.ellipsized(g, font, quest.text(), listX + 12, y + 7, listW - 100, quest.done() ? 0xFF3FD1C3 : 0xFFEEF2FF);
            String reward = "+" + quest.coins();
            g.drawString(font, reward, listX + listW - 24 - font.width(reward), y + 7, 0xFFFFE066, false);
            g.blitSprite(Ui.sprite("hud/coin"), listX + listW - 21, y + 6, 10, 10);
            // A done quest shows a full bar whatever have and need hold; otherwise have 3 of need
            // 4 gives 0.75.
            bar(g, listX + 12, y + 22, listW - 70, quest.done() ? 1f : (float) quest.have() / quest.need(),
                quest.done() ? 0xFF3FD1C3 : 0xFFF2C94C);
            // A check mark for done quests, otherwise for example "3 / 4".
            String count = quest.done() ? "\u2714" : quest.have() + " / " + quest.need();
            g.drawString(font, count, listX + listW - 14 - font.width(count), y + 22,
                quest.done() ? 0xFF3FD1C3 : 0xFF8A90A8, false);
            y += 44;
        }
        g.drawString(font, Component.translatable("coworld.progress.quests_hint").withStyle(ChatFormatting.ITALIC),
            listX + 6, y + 4, 0xFF5B6180, false);
    }

    private void renderSkills(GuiGraphics g) {
        int y = listY + 4;
        for (int i = 0; i < data.skills().size(); i++) {
            ProgressPayload.Skill skill = data.skills().get(i);
            g.blitSprite(Ui.CARD, listX + 4, y, listW - 8, 34);
            g.fill(listX + 5, y + 2, listX + 7, y + 32, SKILL_COLORS[i % SKILL_COLORS.length]);
            g.drawString(font, Component.translatable("coworld.skill." + skill.key()), listX + 12, y + 6, 0xFFEEF2FF, false);
            String level = Component.translatable("coworld.skill.level", skill.level()).getString();
            g.drawString(font, level, listX + listW - 14 - font.width(level), y + 6, SKILL_COLORS[i % SKILL_COLORS.length], true);
            // Combat's perk shows half its level to one decimal (level 5 gives "2.5"); other
            // skills show the level itself.
            Object perk = skill.key().equals("combat")
                ? String.format("%.1f", skill.level() * 0.5)
                : String.valueOf(skill.level());
            Ui.ellipsized(g, font, Component.translatable("coworld.skill.perk." + skill.key(), perk),
                listX + 12, y + 18, listW / 2, 0xFF8A90A8);
            // A toNext of zero draws a full bar instead of dividing by zero.
            bar(g, listX + listW / 2 + 20, y + 19, listW / 2 - 36,
                skill.toNext() == 0 ? 1f : (float) skill.progress() / skill.toNext(),
                SKILL_COLORS[i % SKILL_COLORS.length]);
            y += 38;
        }
    }

    private void renderAchievements(GuiGraphics g, int mouseX, int mouseY) {
        // Cells are 34px (30px card plus 4px gap) with at least one column: listW 400 gives 392 /
        // 34 = 11 columns.
        int columns = Math.max(1, (listW - 8) / 34);
        int unlocked = 0;
        for (int i = 0; i < data.achievements().size(); i++) {
            ProgressPayload.Achievement a = data.achievements().get(i);
            int x = listX + 6 + (i % columns) * 34;
            // The grid starts 18px below the list top to leave room for the count line, and scroll
            // moves it up.
            int y = listY + 18 + (i / columns) * 34 - (int) scroll;
            g.blitSprite(a.unlocked() ? (a.hard() ? Ui.CARD_SELECTED : Ui.CARD_HOVER) : Ui.CARD, x, y, 30, 30);
            if (a.unlocked()) {
                unlocked++;
                // Only unlocked achievements show their item; an icon string that does not parse
                // leaves the card empty.
                ResourceLocation id = ResourceLocation.tryParse(a.icon());
                if (id != null) {
                    g.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(id)), x + 7, y + 7);
                }
            } else {
                Ui.glyph(g, Ui.ICON_LOCK, x + 10, y + 10, 0xFF5B6180);
            }
        }
        // The count line is drawn at a fixed position, unaffected by scroll.
        g.drawString(font, Component.translatable("coworld.progress.achievements_count", unlocked, data.achievements().size()),
            listX + 6, listY + 5, 0xFF8A90A8, false);
    }

    /**
     * Draws a dark 1px border, the track, the fill and a 1px light highlight on the fill's top
     * row; ratio is clamped to 0..1, so w 100 and ratio 0.75 fill 75px.
     */
    private void bar(GuiGraphics g, int x, int y, int w, float ratio, int color) {
        g.fill(x - 1, y - 1, x + w + 1, y + 6, 0xFF07080D);
        g.fill(x, y, x + w, y + 5, 0xFF202435);
        g.fill(x, y, x + (int) (w * Mth.clamp(ratio, 0f, 1f)), y + 5, color);
        g.fill(x, y, x + (int) (w * Mth.clamp(ratio, 0f, 1f)), y + 1, 0x60FFFFFF);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Hovered achievement -> its description.
        if (tab == 2 && Ui.inside(mouseX, mouseY, listX, listY, listW, listH)) {
            // Same grid formula as renderAchievements, so the hover test matches the drawn cells.
            int columns = Math.max(1, (listW - 8) / 34);
            for (int i = 0; i < data.achievements().size(); i++) {
                int x = listX + 6 + (i % columns) * 34;
                int y = listY + 18 + (i / columns) * 34 - (int) scroll;
                if (Ui.inside(mouseX, mouseY, x, y, 30, 30)) {
                    ProgressPayload.Achievement a = data.achievements().get(i);
                    List<FormattedCharSequence> lines = new ArrayList<>();
                    lines.add(Component.translatable("coworld.achievement." + a.id())
                        .withStyle(a.unlocked() ? ChatFormatting.GOLD : ChatFormatting.GRAY).getVisualOrderText());
                    lines.addAll(font.split(Component.translatable("coworld.achievement." + a.id() + ".desc")
                        .withStyle(ChatFormatting.GRAY), 180));
                    lines.add(Component.translatable(a.unlocked() ? "coworld.progress.unlocked" : "coworld.progress.locked")
                        .withStyle(a.unlocked() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY).getVisualOrderText());
                    g.renderTooltip(font, lines, mouseX, mouseY);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The Done button gets the click before the tabs are tested.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        int tx = listX;
        for (int i = 0; i < TABS.length; i++) {
            if (!available(i)) {
                continue;
            }
            // Tab widths are recomputed exactly as in renderBackground so clicks land on the drawn
            // tabs.
            int w = font.width(Component.translatable("coworld.progress.tab." + TABS[i])) + 16;
            if (Ui.inside(mouseX, mouseY, tx, top + 37, w, 15)) {
                tab = i;
                // Switching tabs returns to the top of the new tab.
                scroll = 0;
                ClientNet.playClick();
                return true;
            }
            tx += w + 4;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // 20px per wheel notch, kept between 0 and the end of the grid. The event is always consumed.
        int columns = Math.max(1, (listW - 8) / 34);
        // Rows round up, so a partly filled last row still counts.
        int rows = (data.achievements().size() + columns - 1) / columns;
        // The maximum is the grid's full height minus the visible height: 10 rows and listH 194
        // give 18 + 340 - 194 = 164.
        scroll = Mth.clamp(scroll - deltaY * 20, 0, Math.max(0, 18 + rows * 34 - listH));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
