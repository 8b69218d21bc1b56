/*
 * Runs the client side of a forging session on one panel, moving through choosing a recipe,
 * playing timed trials, waiting, and showing the result. A forge-button press sends a START
 * action. The server's reply arrives through begin, which draws the trials from its seed and
 * switches to WORK. From then on renderBackground calls frame once per rendered frame to advance
 * sparks and the running trial. After the last trial, FINISH carries the scores, and reveal later
 * shows the server's item. The phase field gates which buttons show, which input reaches a trial,
 * what is drawn and whether Escape closes the screen.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.content.forge.Forging;
import com.belrovio.coworld.net.ForgePayloads;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * The forge interface. Four phases on one panel: choosing what to forge, the trials, waiting for the server, and the
 * reveal. The server drives the transitions through {@link ForgePayloads.Start} and {@link ForgePayloads.Result}; the trials
 * themselves run locally and only their scores are sent back.
 */
public class ForgeScreen extends Screen implements ForgeTrials.Bench {
    /**
     * Normal order is CHOOSE, then WORK when begin is called, then WAIT after the last trial, then
     * REVEAL when reveal is called, then back to CHOOSE through the again button.
     */
    private enum Phase {CHOOSE, WORK, WAIT, REVEAL}

    private List<ForgePayloads.Recipe> recipes;
    /**
     * Index into recipes, kept in range by the clamp in updateRecipes and the row bounds check in
     * mouseClicked; it stays 0 on an empty list, which every reader guards with isEmpty or an
     * early return.
     */
    private int selected;
    /**
     * Pixel offset of the recipe list, kept between 0 and recipes.size() * 22 - listH by
     * mouseScrolled.
     */
    private double scroll;

    private Phase phase = Phase.CHOOSE;
    /**
     * phaseStart times the reveal animation, and lastFrame is the reference point for frame's
     * delta time.
     */
    private long phaseStart, lastFrame;

    // the trials in progress
    private int session;
    /**
     * The stack drawn by glowItem during the trials, set from the server's Start payload.
     */
    private ItemStack item = ItemStack.EMPTY;
    private List<ForgeTrials.Trial> trials = List.of();
    private int current;
    /**
     * One score in 0..1 per trial position, written as each trial finishes and read by the pips
     * and by finishForging.
     */
    private final double[] scores = new double[3];
    /**
     * Seconds left in the pause after a trial finishes; while positive, no input reaches a trial
     * and its score is shown instead.
     */
    private double between;
    /**
     * Each spark is {x offset, y offset, x velocity, y velocity, remaining life in seconds}, with
     * offsets measured from the point glowItem draws around.
     */
    private final List<float[]> sparks = new ArrayList<>();
    private final Random sparkRandom = new Random();

    /**
     * Last known pointer position, handed to the trials through mouseX() and mouseY().
     */
    private int mouseX, mouseY;

    // the result
    private ItemStack result = ItemStack.EMPTY;
    /**
     * resultTier is an ordinal of Forging.Tier and is clamped before use; resultSkill is only
     * displayed.
     */
    private int resultTier, resultSkill;

    // panel geometry (recomputed in init)
    private int left, top, panelW, panelH, listX, listY, listW, listH;

    /**
     * The forge and again buttons share one position; updateButtons shows them in different
     * phases, so only one is ever visible.
     */
    private CwButton forgeButton, againButton, closeButton;

    public ForgeScreen(ForgePayloads.Open data) {
        super(Component.translatable("coworld.forge.title"));
        this.recipes = data.recipes();
    }

    /**
     * Replaces the list and clamps the selection, so selection 5 becomes 2 with three recipes and
     * 0 with none; forgeButton is null until init runs, so updateButtons is skipped before that.
     */
    public void updateRecipes(ForgePayloads.Open data) {
        this.recipes = data.recipes();
        this.selected = Mth.clamp(selected, 0, Math.max(0, recipes.size() - 1));
        if (forgeButton != null) updateButtons();
    }

    @Override
    protected void init() {
        // The panel is at most 420 by 270, keeps an 8 px margin on small windows and is centred; a
        // 854 px wide screen gives panelW 420 and left 217.
        panelW = Math.min(width - 16, 420);
        panelH = Math.min(height - 16, 270);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        listX = left + 10;
        listY = top + 40;
        // For panelW 420, 42% is 176, so the 170 cap wins.
        listW = Math.min(170, (int) (panelW * 0.42));
        // The list leaves 40 px for the header and 34 px for the button row, so panelH 270 gives a
        // list height of 196.
        listH = panelH - 40 - 34;

        int bottom = top + panelH - 27;
        forgeButton = addRenderableWidget(new CwButton(left + panelW - 10 - 120, bottom, 120, 18, Component.translatable("coworld.forge.forge"),
                CwButton.Style.PRIMARY, this::startForging).glyph(Ui.ICON_ARROW));
        againButton = addRenderableWidget(new CwButton(left + panelW - 10 - 120, bottom, 120, 18, Component.translatable("coworld.forge.again"),
                CwButton.Style.PRIMARY, () -> setPhase(Phase.CHOOSE)).glyph(Ui.ICON_ARROW));
        closeButton = addRenderableWidget(new CwButton(left + 10, bottom, 80, 18, Component.translatable("gui.done"), CwButton.Style.NORMAL,
                this::onClose));
        updateButtons();
    }

    /**
     * Must run after any change to phase, selection or recipes, because the forge button's active
     * state depends on whether the selected recipe is affordable.
     */
    private void updateButtons() {
        forgeButton.visible = phase == Phase.CHOOSE;
        forgeButton.active = !recipes.isEmpty() && recipes.get(selected).affordable();
        againButton.visible = phase == Phase.REVEAL;
        closeButton.visible = phase == Phase.CHOOSE || phase == Phase.REVEAL;
    }

    private void setPhase(Phase next) {
        phase = next;
        // Resetting lastFrame makes the first frame of the new phase start with a near-zero delta.
        phaseStart = Util.getMillis();
        lastFrame = phaseStart;
        updateButtons();
    }

    // --- callbacks the trials use -----------------------------------------------------------------------------------------

    @Override
    public int left() { return left; }

    @Override
    public int top() { return top; }

    /**
     * width() and height() report the panel size, not the screen's own width and height fields, so
     * trials lay out inside the panel.
     */
    @Override
    public int width() { return panelW; }

    @Override
    public int height() { return panelH; }

    @Override
    public Font font() { return font; }

    @Override
    public int mouseX() { return mouseX; }

    @Override
    public int mouseY() { return mouseY; }

    @Override
    public void sound(SoundEvent sound, float pitch, float volume) {
        // forUI plays the sound without a world position, so it is heard the same wherever the
        // player stands.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    @Override
    public void sparks(int count) {
        for (int i = 0; i < count; i++) {
            // Each spark starts at the origin with x velocity in [-2.5, 2.5), an upward y velocity
            // in (-5, -1] and a life of 0.5 to 1 second.
            sparks.add(new float[]{0, 0, (sparkRandom.nextFloat() - 0.5F) * 5F, -sparkRandom.nextFloat() * 4F - 1F, 0.5F + sparkRandom.nextFloat() * 0.5F});
        }
    }

    @Override
    public void glowItem(GuiGraphics g, int cx, int cy, float scale, int glowColor, float amount) {
        // Alpha is dropped from the colour here and set per ring below.
        int rgb = glowColor & 0xFFFFFF;
        // Draws 16 discs from radius 34 down to 4 as 2 px horizontal strips whose half-width
        // follows the circle equation; alpha grows as the radius shrinks, so at amount 1 the outer
        // ring gets alpha 1 and the inner ring gets 23, and the overlaps brighten the centre.
        for (int r = 34; r > 2; r -= 2) {
            int alpha = (int) (amount * 26F * (1F - r / 36F));
            if (alpha > 0) {
                for (int dy = -r; dy <= r; dy += 2) {
                    int half = (int) Math.sqrt(r * r - dy * dy);
                    g.fill(cx - half, cy + dy, cx + half, cy + dy + 2, (alpha << 24) | rgb);
                }
            }
        }
        // At amount 0 the shader colour stays white; at amount 1 it moves 75% of the way toward
        // the glow colour, with red and green boosted by 1.2 and 1.1 and capped at 1.
        float tint = amount * 0.75F;
        RenderSystem.setShaderColor(Math.min(1F, Mth.lerp(tint, 1F, ((rgb >> 16) & 0xFF) / 255F * 1.2F)),
                Math.min(1F, Mth.lerp(tint, 1F, ((rgb >> 8) & 0xFF) / 255F * 1.1F)), Mth.lerp(tint, 1F, (rgb & 0xFF) / 255F), 1F);
        g.pose().pushPose();
        // Offsets by half of the scaled 16 px item so it is centred on cx, cy.
        g.pose().translate(cx - 8F * scale, cy - 8F * scale, 0);
        g.pose().scale(scale, scale, 1F);
        g.renderItem(item, 0, 0);
        g.pose().popPose();
        // Flushes the buffered item while the tint is still set, before the shader colour goes
        // back to white.
        g.flush();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        for (float[] s : sparks) {
            // Spark alpha follows the remaining life, clamped to 1, so sparks fade over their last
            // second.
            int a = (int) (Mth.clamp(s[4], 0F, 1F) * 255F);
            g.fill(cx + (int) s[0], cy + 10 + (int) s[1], cx + (int) s[0] + 2, cy + 10 + (int) s[1] + 2, (a << 24) | 0xFFD45A);
        }
    }

    @Override
    public void progress(GuiGraphics g, double ratio) {
        // A bar above the panel bottom, 20 px in from each side; with panelW 420 and ratio 0.5 it
        // fills 190 of 380 px.
        int x = left + 20;
        int w = panelW - 40;
        int y = top + panelH - 22;
        g.fill(x - 1, y - 1, x + w + 1, y + 4, 0xFF07080D);
        g.fill(x, y, x + (int) (w * Mth.clamp(ratio, 0, 1)), y + 3, 0xFFF2C94C);
    }

    @Override
    public void hint(GuiGraphics g, String key) {
        List<FormattedCharSequence> lines = font.split(Component.translatable(key), panelW - 50);
        // Raises the block 5 px per extra wrapped line, so two lines start at top + panelH - 49
        // and the text stays centred around one place.
        int y = top + panelH - 44 - (lines.size() - 1) * 5;
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, left + (panelW - font.width(line)) / 2, y, 0xFF5B6180, false);
            y += 10;
        }
    }

    // --- flow -------------------------------------------------------------------------------------------------------------

    private void startForging() {
        // Only sends the request; the phase does not change until the server answers through
        // begin.
        if (recipes.isEmpty() || !recipes.get(selected).affordable()) return;
        ClientNet.send(new ForgePayloads.Action(ForgePayloads.Action.Kind.START, recipes.get(selected).id(), 0, 0, 0, 0));
        ClientNet.playClick();
    }

    /** Begin the trials the server drew. */
    public void begin(ForgePayloads.Start start) {
        // The session id is echoed back in FINISH, tying the scores to this run.
        session = start.session();
        item = start.item();
        // The trials come from the seed the server chose, not from a local source.
        trials = ForgeTrials.draw(this, start.seed());
        current = 0;
        between = 0;
        sparks.clear();
        setPhase(Phase.WORK);
        sound(SoundEvents.BLASTFURNACE_FIRE_CRACKLE, 1, 1);
    }

    /** Receive the server's verdict. */
    public void reveal(ForgePayloads.Result data) {
        result = data.item();
        resultTier = data.tier();
        resultSkill = data.skill();
        setPhase(Phase.REVEAL);
        // Tiers at or above LEGENDARY get the challenge sound, tiers at or above RARE the level-up
        // sound, and any lower tier the anvil.
        sound(resultTier >= Forging.Tier.LEGENDARY.ordinal() ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                : resultTier >= Forging.Tier.RARE.ordinal() ? SoundEvents.PLAYER_LEVELUP : SoundEvents.ANVIL_LAND, 1, 0.8F);
    }

    private void finishForging() {
        // Scores travel as truncated thousandths, so 0.8234 is sent as 823; the id field carries
        // air, and the run is identified by the session.
        ClientNet.send(new ForgePayloads.Action(ForgePayloads.Action.Kind.FINISH, ResourceLocation.withDefaultNamespace("air"),
                session, (int) (scores[0] * 1000), (int) (scores[1] * 1000), (int) (scores[2] * 1000)));
        setPhase(Phase.WAIT);
    }

    // --- frame ------------------------------------------------------------------------------------------------------------

    private void frame() {
        long now = Util.getMillis();
        // Delta time in seconds is capped at 0.1, so a 500 ms stall advances everything by only
        // 0.1 s.
        double dt = Math.min(0.1, (now - lastFrame) / 1000.0);
        lastFrame = now;

        // Life is reduced and expired sparks are removed in one pass, before the survivors move.
        sparks.removeIf(s -> (s[4] -= (float) dt) <= 0);
        for (float[] s : sparks) {
            // Velocities are in pixels per 1/60 s and are scaled by dt * 60; the y velocity gains
            // 0.25 each such step as gravity.
            s[0] += s[2] * dt * 60;
            s[1] += s[3] * dt * 60;
            s[3] += 0.25 * dt * 60;
        }

        // Sparks keep animating in every phase, but trial logic runs only in WORK.
        if (phase != Phase.WORK) return;
        if (between > 0) {
            between -= dt;
            // When the pause ends, the next trial starts; with three trials and current at 2, the
            // increment reaches 3 and FINISH is sent.
            if (between <= 0 && ++current >= trials.size()) finishForging();
            return;
        }

        ForgeTrials.Trial trial = trials.get(current);
        trial.update(dt);
        // The trial's score is stored as soon as it reports done, and the pause of 1.1 seconds
        // begins.
        if (trial.done()) {
            scores[current] = trial.score();
            between = 1.1;
            // Scores above 0.75 get a high level-up chime at pitch 1.6; lower scores get an anvil
            // at pitch 1.2.
            sound(trial.score() > 0.75 ? SoundEvents.PLAYER_LEVELUP : SoundEvents.ANVIL_PLACE, trial.score() > 0.75 ? 1.6F : 1.2F, 0.5F);
        }
    }

    @Override
    public void mouseMoved(double mouseXIn, double mouseYIn) {
        mouseX = (int) mouseXIn;
        mouseY = (int) mouseYIn;
        super.mouseMoved(mouseXIn, mouseYIn);
    }

    private ForgeTrials.Trial running() {
        // Returns null outside WORK, during the pause and past the last trial, so input handlers
        // forward nothing then.
        return phase == Phase.WORK && between <= 0 && current < trials.size() ? trials.get(current) : null;
    }

    @Override
    public boolean mouseClicked(double mouseXIn, double mouseYIn, int button) {
        // Widgets get the click first, so button presses never reach the list or a trial.
        if (super.mouseClicked(mouseXIn, mouseYIn, button)) return true;
        if (phase == Phase.CHOOSE) {
            // Adds the scroll offset, then divides by the 22 px row height; a click 50 px below
            // the list top with scroll 10 gives row 2.
            int row = (int) ((mouseYIn - listY + scroll) / 22);
            if (Ui.inside(mouseXIn, mouseYIn, listX, listY, listW, listH) && row >= 0 && row < recipes.size()) {
                selected = row;
                updateButtons();
                ClientNet.playClick();
                return true;
            }
        }
        ForgeTrials.Trial trial = running();
        // While a trial runs, any click not taken by a widget goes to it, wherever it lands.
        if (trial != null) {
            trial.press(mouseXIn, mouseYIn);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        ForgeTrials.Trial trial = running();
        if (trial != null) trial.release();
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        ForgeTrials.Trial trial = running();
        // Key code 256 is GLFW's Escape; it is left to super, which does not close the screen
        // during WORK because shouldCloseOnEsc is false then.
        if (trial != null && keyCode != 256) {
            trial.key(keyCode);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        ForgeTrials.Trial trial = running();
        // Key and mouse releases are forwarded to the trial and still passed on to super.
        if (trial != null) trial.keyReleased(keyCode);
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (phase == Phase.CHOOSE) {
            // One notch scrolls one row; twelve recipes with a list height of 196 allow a scroll
            // of at most 68. The event is consumed in every phase.
            scroll = Mth.clamp(scroll - scrollY * 22, 0, Math.max(0, recipes.size() * 22 - listH));
        }
        return true;
    }

    // --- rendering --------------------------------------------------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mouseXIn, int mouseYIn, float partialTick) {
        super.renderBackground(g, mouseXIn, mouseYIn, partialTick);
        // Per-frame state is advanced here, before any part of the panel is drawn, so everything
        // drawn after it uses the same frame's values.
        mouseX = mouseXIn;
        mouseY = mouseYIn;
        frame();

        g.blitSprite(Ui.PANEL, left, top, panelW, panelH);
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        g.pose().scale(1.25F, 1.25F, 1);
        g.drawString(font, getTitle(), 0, 0, 0xFFF2C94C, true);
        g.pose().popPose();

        MutableComponent sub = switch (phase) {
            case CHOOSE -> Component.translatable("coworld.forge.sub.choose");
            // The step number and the trial index are clamped so the label never goes past the
            // trial count or the end of the list.
            case WORK -> Component.translatable("coworld.forge.sub.step", Math.min(current + 1, trials.size()), trials.size(),
                    Component.translatable("coworld.forge.trial." + trials.get(Math.min(current, trials.size() - 1)).key()));
            case WAIT -> Component.translatable("coworld.forge.sub.wait");
            case REVEAL -> Component.translatable("coworld.forge.sub.reveal");
        };
        Ui.text(g, font, sub, left + 36, top + 22, 0xFF8A90A8);
        Ui.divider(g, left + 10, top + 33, panelW - 20);

        switch (phase) {
            case CHOOSE -> renderChoose(g, mouseXIn, mouseYIn);
            case WORK -> renderWork(g);
            case WAIT -> Ui.centered(g, font, Component.translatable("coworld.forge.cooling")
                    .append(".".repeat((int) (Util.getMillis() / 400 % 4))), left + panelW / 2, top + panelH / 2, 0xFF8A90A8);
            case REVEAL -> renderReveal(g);
        }
    }

    /** The trial HUD: progress pips in the corner, the running trial, its score between trials. */
    private void renderWork(GuiGraphics g) {
        for (int i = 0; i < trials.size(); i++) {
            // Pips are right-aligned 12 px apart. Finished trials show their score colour, the
            // trial in play shows white and later ones show grey.
            int x = left + panelW - 18 - (trials.size() - 1 - i) * 12;
            int fill = i < current || (i == current && between > 0) ? scoreColor(scores[i]) : (i == current ? 0xFFEEF2FF : 0xFF5B6180);
            g.fill(x, top + 14, x + 8, top + 22, 0xFF07080D);
            g.fill(x + 1, top + 15, x + 7, top + 21, fill);
        }
        if (current >= trials.size()) return;

        if (between > 0) {
            ForgeTrials.Trial done = trials.get(current);
            g.pose().pushPose();
            g.pose().translate(left + panelW / 2F, top + panelH / 2F - 10, 0);
            g.pose().scale(1.6F, 1.6F, 1);
            // Rounds the score to a percentage, so 0.834 shows as 83.
            Ui.centered(g, font, Component.translatable("coworld.forge.trial_done", (int) Math.round(done.score() * 100)),
                    0, 0, scoreColor(done.score()));
            g.pose().popPose();
            if (current + 1 < trials.size()) {
                Ui.centered(g, font, Component.translatable("coworld.forge.next_trial",
                        Component.translatable("coworld.forge.trial." + trials.get(current + 1).key())), left + panelW / 2, top + panelH / 2 + 14, 0xFF8A90A8);
            }
            return;
        }
        trials.get(current).render(g);
    }

    private static int scoreColor(double score) {
        // Above 0.75 is gold, above 0.45 is green and anything else is red, so exactly 0.75 shows
        // green.
        return score > 0.75 ? 0xFFF2C94C : score > 0.45 ? 0xFF6FE0A8 : 0xFFFF7A72;
    }

    private void renderChoose(GuiGraphics g, int mouseXIn, int mouseYIn) {
        g.blitSprite(Ui.INSET, listX - 2, listY - 2, listW + 4, listH + 4);
        if (recipes.isEmpty()) {
            Ui.centered(g, font, Component.translatable("coworld.forge.nothing"), listX + listW / 2, listY + 20, 0xFF8A90A8);
            return;
        } else {
            // Clips rows that are only partly scrolled into view, and the check below skips rows
            // that are fully out of view.
            g.enableScissor(listX, listY, listX + listW, listY + listH);
            for (int i = 0; i < recipes.size(); i++) {
                int rowY = listY + i * 22 - (int) scroll;
                if (rowY + 22 < listY || rowY > listY + listH) continue;
                ForgePayloads.Recipe recipe = recipes.get(i);
                // Hover also requires the pointer inside the list, so a clipped row never lights
                // up.
                boolean hover = Ui.inside(mouseXIn, mouseYIn, listX, rowY, listW, 21) && Ui.inside(mouseXIn, mouseYIn, listX, listY, listW, listH);
                g.blitSprite(i == selected ? Ui.CARD_SELECTED : (hover ? Ui.CARD_HOVER : Ui.CARD), listX, rowY, listW, 21);
                g.renderItem(recipe.result(), listX + 3, rowY + 2);
                Ui.ellipsized(g, font, recipe.result().getHoverName(), listX + 23, rowY + 7, listW - 34, recipe.affordable() ? 0xFFEEF2FF : 0xFF5B6180);
                // Small status square: green when the recipe is affordable.
                g.fill(listX + listW - 8, rowY + 8, listX + listW - 4, rowY + 12, recipe.affordable() ? 0xFF6FE0A8 : 0xFF5B3A44);
            }
            g.disableScissor();
        }

        // The detail pane to the right of the list describes the selected recipe.
        ForgePayloads.Recipe recipe = recipes.get(selected);
        int x = listX + listW + 14;
        int w = left + panelW - 10 - x;
        int y = listY;
        g.blitSprite(Ui.INSET, x, y, 44, 44);
        g.pose().pushPose();
        g.pose().translate(x + 6, y + 6, 0);
        g.pose().scale(2, 2, 1);
        g.renderItem(recipe.result(), 0, 0);
        g.pose().popPose();
        Ui.ellipsized(g, font, recipe.result().getHoverName(), x + 50, y + 8, w - 50, 0xFFEEF2FF);
        Ui.text(g, font, Component.translatable("coworld.forge.quality_range"), x + 50, y + 22, 0xFF8A90A8);

        y += 54;
        Ui.text(g, font, Component.translatable("coworld.forge.materials"), x, y, 0xFF8A90A8);
        y += 12;
        int mx = x;
        Inventory inventory = minecraft.player.getInventory();
        for (ItemStack stack : recipe.materials()) {
            // The have count is read from the local inventory for display; the forge button
            // instead follows the recipe's affordable flag.
            int have = inventory.countItem(stack.getItem());
            g.blitSprite(Ui.CARD, mx, y, 38, 22);
            g.renderItem(stack, mx + 2, y + 3);
            String count = have + "/" + stack.getCount();
            g.drawString(font, count, mx + 36 - font.width(count), y + 8, have >= stack.getCount() ? 0xFF6FE0A8 : 0xFFFF7A72, true);
            mx += 42;
            // Material cards are 38 px wide on a 42 px pitch and wrap to a new 26 px row when the
            // next card would pass the pane's right edge.
            if (mx + 38 > x + w) {
                mx = x;
                y += 26;
            }
        }

        y += 32;
        // The line budget is the space left above the button row at 10 px per line, at least one.
        Ui.wrapped(g, font, Component.translatable("coworld.forge.how"), x, y, w, Math.max(1, (top + panelH - 34 - y) / 10), 0xFF5B6180);
    }

    /** The reveal: the item, bursting with the tier's colour, named, and sitting in its rating. */
    private void renderReveal(GuiGraphics g) {
        // The ordinal from the server is clamped, so an out-of-range tier falls back to the first
        // or last tier.
        Forging.Tier tier = Forging.Tier.values()[Mth.clamp(resultTier, 0, Forging.Tier.values().length - 1)];
        Integer rgb = tier.color.getColor();
        // A formatting colour can have no RGB value, so white is used then; full alpha is added
        // either way.
        int color = 0xFF000000 | (rgb == null ? 0xFFFFFF : rgb);

        int cx = left + 80;
        int cy = top + 110;
        float time = (Util.getMillis() - phaseStart) / 1000F;

        // The tier's own spotlight: soft rays spinning behind the item.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        // Rays turn at 25 degrees per second; tiers from EPIC up get 12 rays and lower tiers 8,
        // each a 4 px bar reaching from 10 to 46 px out at alpha 0x50.
        g.pose().mulPose(Axis.ZP.rotationDegrees(time * 25));
        int rays = tier.ordinal() >= Forging.Tier.EPIC.ordinal() ? 12 : 8;
        for (int i = 0; i < rays; i++) {
            g.pose().mulPose(Axis.ZP.rotationDegrees(360F / rays));
            g.fill(-2, 10, 2, 46, (0x50000000) | (color & 0xFFFFFF));
        }
        g.pose().popPose();

        RenderSystem.enableBlend();
        g.pose().pushPose();
        // The item grows from 60% to full size over the first third of a second, so its scale goes
        // from 2.1 to 3.5.
        float pop = Math.min(1F, time * 3);
        float scale = 3.5F * (0.6F + 0.4F * pop);
        g.pose().translate(cx - 8F * scale, cy - 8F * scale, 0);
        g.pose().scale(scale, scale, 1F);
        g.renderItem(result, 0, 0);
        g.pose().popPose();

        int x = left + 160;
        int w = left + panelW - 12 - x;
        int y = top + 46;
        Ui.ellipsized(g, font, result.getHoverName(), x, y, w, 0xFFEEF2FF);
        y += 12;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(1.5F, 1.5F, 1);
        g.drawString(font, tier.displayName().copy().withStyle(ChatFormatting.BOLD), 0, 0, color, true);
        g.pose().popPose();
        y += 18;
        Ui.text(g, font, Component.translatable("coworld.forge.your_skill", resultSkill), x, y, 0xFF8A90A8);
        y += 14;

        // The lore lines after the first, read off the item itself.
        ItemLore lore = result.get(DataComponents.LORE);
        if (lore != null) {
            // Starts at the second lore line and stops when the next line would run into the
            // button row; each entry may wrap to two lines, and y advances by the count Ui.wrapped
            // returns.
            for (int i = 1; i < lore.lines().size() && y + 10 <= top + panelH - 34; i++) {
                y += 10 * Ui.wrapped(g, font, lore.lines().get(i), x, y, w, 2, 0xFFEEF2FF);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseXIn, int mouseYIn, float partialTick) {
        super.render(g, mouseXIn, mouseYIn, partialTick);
        // The tooltip area is an 80 px square centred on the revealed item at left + 80, top +
        // 110.
        if (phase == Phase.REVEAL && Ui.inside(mouseXIn, mouseYIn, left + 40, top + 70, 80, 80)) {
            g.renderTooltip(font, result, mouseXIn, mouseYIn);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape closes the screen only while choosing or viewing a result, so the trials and the
        // wait cannot be left with it.
        return phase == Phase.CHOOSE || phase == Phase.REVEAL;
    }

    @Override
    public void removed() {
        // Sends CLOSE whenever the screen goes away, in any phase; zeros and air fill the unused
        // fields.
        ClientNet.send(new ForgePayloads.Action(ForgePayloads.Action.Kind.CLOSE, ResourceLocation.withDefaultNamespace("air"), 0, 0, 0, 0));
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
