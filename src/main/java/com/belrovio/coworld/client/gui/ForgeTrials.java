/*
 * Runs a crafting session as a short series of timed forge mini-games, each turning the player's
 * timing or aim into a quality score. draw seeds one Random, picks three distinct kinds out of
 * eight, and builds them in shuffled order. Every trial keeps that same Random, both for its
 * parameters and for randomness during play. The screen drives the active trial by calling update
 * with elapsed seconds, render each frame, and the press, release and key hooks on input, then
 * reads done and score when it finishes. Trials reach the screen only through the Bench view, and
 * heatColor gives them a shared cold-to-white colour ramp.
 */
package com.belrovio.coworld.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * Eight small interactive mini-games. Each runs for a few seconds and
 * reports a quality score between 0 and 1. Parameters are drawn from a
 * per-craft seed so each craft gets its own little sequence.
 *
 * <p>The screen talks to a trial through the {@link Bench} view.</p>
 */
public final class ForgeTrials {

    /**
     * Holds only static members and nested types, so the constructor is private to block
     * instances.
     */
    private ForgeTrials() {}

    /** What the screen exposes to a trial while it runs. */
    public interface Bench {
        /**
         * The bench rectangle, in the same coordinates as mouseX and mouseY, since trials compare
         * the pointer directly against positions built from these.
         */
        int left();
        int top();
        int width();
        int height();
        Font font();
        void glowItem(GuiGraphics g, int cx, int cy, float lift, int tint, float glow);
        void sparks(int amount);
        void sound(SoundEvent sound, float volume, float pitch);
        /** Where the input is right now, in widget coordinates. */
        int mouseX();
        int mouseY();
        void progress(GuiGraphics g, double fraction);
        /** A hint line along the bottom of the bench. */
        void hint(GuiGraphics g, String line);
    }

    /** One mini-game. */
    public static abstract class Trial {
        protected final Bench bench;
        /**
         * Shared with draw and the other trials of the same session, so every draw made here
         * shifts what later draws return.
         */
        protected final Random rng;
        /**
         * Subclasses may write raw values outside 0..1 (Heat can pass 1, Pour and Quench can go
         * negative); score() clamps on read.
         */
        protected double score;   // 0 .. 1
        protected boolean done;
        /**
         * Seconds since the trial began, advanced only by Trial.update, so overrides must call
         * super.update to keep the clock running.
         */
        protected double time;

        Trial(Bench bench, Random rng) {
            this.bench = bench;
            this.rng = rng;
        }

        public abstract String key();
        public boolean done() { return done; }
        public double score() { return Mth.clamp(score, 0, 1); }

        /**
         * Subclasses call this first; Bellows reads the clock just before the call to detect beat
         * boundaries.
         */
        public void update(double dt) { time += dt; }
        public abstract void render(GuiGraphics g);

        /** Pointer pressed at the given position. */
        public void press(double mx, double my) {}
        /** Pointer released. */
        public void release() {}
        /** Key pressed; space acts as a press at the current mouse position. */
        public void key(int keyCode) {
            // Rivets, Sharpen and Runes override key, so space does not reach press in those
            // trials.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE) press(bench.mouseX(), bench.mouseY());
        }
        public void keyReleased(int keyCode) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE) release();
        }

        /**
         * Centre of the bench, the anchor most trials place their item and labels around.
         */
        protected int cx() { return bench.left() + bench.width() / 2; }
        protected int cy() { return bench.top() + bench.height() / 2; }
    }

    /** Build a shuffled set of distinct trials for one crafting session. */
    public static List<Trial> draw(Bench bench, long seed) {
        // The shuffle and each trial's field initialisers draw from this one Random in
        // construction order, so the same seed reproduces the same three trials with the same
        // parameters. All three are built here before play, so in-play draws never change their
        // parameters; reordering fields or cases changes what a seed yields.
        Random rng = new Random(seed);
        List<Integer> kinds = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5, 6, 7));
        Collections.shuffle(kinds, rng);
        List<Trial> trials = new ArrayList<>();
        // Takes the first three of the shuffled eight, so the kinds are always distinct; the index
        // picks the class in the switch.
        for (int kind : kinds.subList(0, 3)) {
            trials.add(switch (kind) {
                case 0 -> new Heat(bench, rng);
                case 1 -> new Hammer(bench, rng);
                case 2 -> new Quench(bench, rng);
                case 3 -> new Bellows(bench, rng);
                case 4 -> new Rivets(bench, rng);
                case 5 -> new Sharpen(bench, rng);
                case 6 -> new Runes(bench, rng);
                default -> new Pour(bench, rng);
            });
        }
        return trials;
    }

    // -------------------------------------------------------------------
    //  Heat — hold to pump air, trying to land and hold a temperature band
    // -------------------------------------------------------------------

    static final class Heat extends Trial {
        /**
         * Drawn in declaration order: a 5.5–8 s run, a band centre at 0.45–0.85 of the gauge, a
         * half-width of 0.045–0.085, and per-second heating and cooling rates for held and
         * released.
         */
        final double duration = 5.5 + rng.nextDouble() * 2.5;
        final double band = 0.45 + rng.nextDouble() * 0.4;
        final double width = 0.045 + rng.nextDouble() * 0.04;
        final double rise = 0.4 + rng.nextDouble() * 0.25;
        final double fall = 0.15 + rng.nextDouble() * 0.12;
        double temperature;
        /**
         * Seconds spent inside band ± width, the numerator of the score.
         */
        double inBand;
        boolean blowing;

        Heat(Bench bench, Random rng) { super(bench, rng); }

        @Override public String key() { return "heat"; }

        @Override public void update(double dt) {
            super.update(dt);
            // Temperature moves at +rise while held and -fall otherwise, clamped to the gauge;
            // with rise 0.5 it takes 1.2 s from cold to reach a band at 0.6.
            temperature = Mth.clamp(temperature + (blowing ? rise : -fall) * dt, 0, 1);
            if (Math.abs(temperature - band) <= width) inBand += dt;
            // About one update in six plays a blast while blowing, so the sound density follows
            // the frame rate.
            if (blowing && rng.nextInt(6) == 0)
                bench.sound(SoundEvents.BLAZE_SHOOT, 1.6f + rng.nextFloat() * 0.3f, 0.08f);
            if (time >= duration) {
                // Holding the band for all but 1.5 s reaches full marks; e.g. duration 7 with 4.4
                // s in band gives 4.4 / 5.5 = 0.8, and anything above 1 is clamped by score().
                score = inBand / (duration - 1.5);
                done = true;
            }
        }

        @Override public void render(GuiGraphics g) {
            bench.glowItem(g, cx() + 30, cy() + 4, 3, heatColor(temperature), (float) temperature);
            // gauge along the left of the bench
            int gx = bench.left() + 40, gy = bench.top() + 50, gh = bench.height() - 118;
            // Paints the gauge one pixel row at a time from the bottom, so row i shows the colour
            // for temperature i / gh.
            for (int i = 0; i < gh; i++) {
                double t = (double) i / gh;
                g.fill(gx, gy + gh - i, gx + 14, gy + gh - i + 1, heatColor(t));
            }
            // Band edges and the marker use the same bottom-up mapping as the gauge, so a value v
            // sits at gy + gh - v * gh.
            int bandY = gy + gh - (int) (band * gh);
            int half = (int) (width * gh);
            g.fill(gx - 4, bandY - half, gx + 18, bandY - half + 1, 0xFFF2C94C);
            g.fill(gx - 4, bandY + half, gx + 18, bandY + half + 1, 0xFFF2C94C);
            int markY = gy + gh - (int) (temperature * gh);
            g.fill(gx - 6, markY - 1, gx + 20, markY + 1, 0xFFFFFFFF);

            // Repeats the in-band test from update to pick the label: in band, above it (hot) or
            // below it (cold).
            boolean ok = Math.abs(temperature - band) <= width;
            Ui.text(g, bench.font(),
                    Component.translatable(ok ? "coworld.forge.heat.ok"
                            : temperature > band ? "coworld.forge.heat.hot" : "coworld.forge.heat.cold"),
                    gx + 28, markY - 4, ok ? 0xFFF2C94C : temperature > band ? 0xFFFF7A72 : 0xFF8A90A8);
            bench.hint(g, "coworld.forge.heat.hint");
            bench.progress(g, time / duration);
        }

        @Override public void press(double mx, double my) { blowing = true; }
        @Override public void release() { blowing = false; }
    }

    // -------------------------------------------------------------------
    //  Hammer — strike when the sweep crosses the zone
    // -------------------------------------------------------------------

    static final class Hammer extends Trial {
        /**
         * 4–6 strikes; zones holds six entries, enough for the largest strike count since zone()
         * indexes it by strike.
         */
        final int strikes = 4 + rng.nextInt(3);
        final double baseSpeed = 0.65 + rng.nextDouble() * 0.35;
        final double good = 0.06 + rng.nextDouble() * 0.04;
        /**
         * Half the seeds make the target wobble over time; key() then reports the drifting
         * variant.
         */
        final boolean drifting = rng.nextBoolean();
        final double[] zones = new double[6];
        double marker;
        int direction = 1;
        int strike;
        double total;
        /**
         * text holds a translation key; textAt starts at -10 so no popup or bounce shows before
         * the first strike.
         */
        String text = ""; int textColor = 0xFFEEF2FF; double textAt = -10;

        Hammer(Bench bench, Random rng) {
            super(bench, rng);
            for (int i = 0; i < zones.length; i++) zones[i] = 0.18 + rng.nextDouble() * 0.64;
        }

        @Override public String key() { return drifting ? "hammer_drift" : "hammer"; }

        double zone() {
            double z = zones[strike];
            // Drift adds up to ±0.12 on a sine of time, clamped to 0.08..0.92 to keep the zone on
            // the track.
            return drifting ? Mth.clamp(z + Math.sin(time * 1.7) * 0.12, 0.08, 0.92) : z;
        }

        @Override public void update(double dt) {
            super.update(dt);
            // The marker ping-pongs across 0..1 and gets 0.25 per second faster with each strike
            // made; clamping at the ends keeps a long frame from carrying it off the track.
            marker += direction * (baseSpeed + strike * 0.25) * dt;
            if (marker >= 1) { marker = 1; direction = -1; }
            else if (marker <= 0) { marker = 0; direction = 1; }
        }

        @Override public void press(double mx, double my) {
            double distance = Math.abs(marker - zone());
            double s;
            // Within 35% of good is perfect (1.0). Inside good the score falls linearly from 0.85
            // to 0.5; e.g. good 0.08 and distance 0.054 gives 0.85 - (0.026 / 0.052) * 0.35 =
            // 0.675. A miss still earns 0.3 - distance, floored at 0.05.
            if (distance <= good * 0.35) {
                s = 1.0;
                text = "coworld.forge.strike.perfect"; textColor = 0xFFF2C94C;
                bench.sound(SoundEvents.ANVIL_USE, 1.6f, 0.7f);
                bench.sparks(22);
            } else if (distance <= good) {
                s = 0.85 - (distance - good * 0.35) / (good * 0.65) * 0.35;
                text = "coworld.forge.strike.good"; textColor = 0xFF6FE0A8;
                bench.sound(SoundEvents.ANVIL_USE, 1.2f, 0.6f);
                bench.sparks(12);
            } else {
                s = Math.max(0.05, 0.3 - distance);
                text = "coworld.forge.strike.miss"; textColor = 0xFFFF7A72;
                bench.sound(SoundEvents.ANVIL_LAND, 0.7f, 0.4f);
                bench.sparks(4);
            }
            textAt = time;
            total += s;
            // Each press uses up a strike whatever its quality; after the last, the score is the
            // mean over all strikes.
            strike++;
            if (strike >= strikes) { score = total / strikes; done = true; }
        }

        @Override public void render(GuiGraphics g) {
            // Bounce decays from 1 to 0 over 0.18 s after a strike, pushing the item down by up to
            // 4 pixels.
            float bounce = (float) Math.max(0, 1 - (time - textAt) / 0.18);
            bench.glowItem(g, cx(), bench.top() + 95 + (int) (bounce * 4), 3,
                    heatColor(0.75), 0.6f);
            // The track at the bottom with the target zone.
            int bx = bench.left() + 30, bw = bench.width() - 60;
            int by = bench.top() + bench.height() - 70;
            g.blitSprite(Ui.INSET, bx - 2, by - 2, bw + 4, 18);
            if (!done) {
                int zx = bx + (int) (zone() * bw);
                int half = (int) (good * bw);
                // The perfect strip is at least 2 pixels wide so it stays visible on narrow
                // benches.
                int perfect = Math.max(2, (int) (good * 0.35 * bw));
                g.fill(zx - half, by, zx + half, by + 14, 0xFF2E7D57);
                g.fill(zx - perfect, by, zx + perfect, by + 14, 0xFFF2C94C);
                int mx = bx + (int) (marker * bw);
                g.fill(mx - 1, by - 4, mx + 2, by + 18, 0xFFFFFFFF);
            }
            Ui.centered(g, bench.font(),
                    Component.translatable("coworld.forge.strike.count", Math.min(strike + 1, strikes), strikes),
                    cx(), by - 16, 0xFFEEF2FF);
            // The result word shows for 0.7 s at 1.5× scale, inside a pushed pose so the scale
            // does not leak into later drawing.
            if (!text.isEmpty() && time - textAt < 0.7) {
                g.pose().pushPose();
                g.pose().translate(cx(), bench.top() + 129, 0);
                g.pose().scale(1.5f, 1.5f, 1f);
                Ui.centered(g, bench.font(), Component.translatable(text), 0, 0, textColor);
                g.pose().popPose();
            }
            bench.hint(g, drifting ? "coworld.forge.hammer_drift.hint" : "coworld.forge.hammer.hint");
            bench.progress(g, (double) strike / strikes);
        }
    }

    // -------------------------------------------------------------------
    //  Quench — pick the moment when it's glowing the right colour
    // -------------------------------------------------------------------

    static final class Quench extends Trial {
        /**
         * COLOURS and TARGETS are parallel: one index names the wanted colour and gives its heat
         * centre.
         */
        static final String[] COLOURS = {"straw", "orange", "cherry"};
        static final double[] TARGETS = {0.78, 0.6, 0.42};
        final int colour = rng.nextInt(3);
        /**
         * The target jitters by up to ±0.03 around the colour's centre.
         */
        final double target = TARGETS[colour] + (rng.nextDouble() - 0.5) * 0.06;
        final double duration = 2.2 + rng.nextDouble() * 1.2;

        Quench(Bench bench, Random rng) { super(bench, rng); }

        @Override public String key() { return "quench"; }

        /**
         * Heat falls linearly from 1 to 0 over duration; with duration 3, at time 1.2 it is 0.6.
         */
        double heat() { return Mth.clamp(1.0 - time / duration, 0, 1); }

        @Override public void update(double dt) {
            super.update(dt);
            // Letting the heat run out without pressing scores 0; the done check keeps the hiss
            // from repeating.
            if (time >= duration && !done) { score = 0; done = true; bench.sound(SoundEvents.FIRE_EXTINGUISH, 0.6f, 1.0f); }
        }

        @Override public void press(double mx, double my) {
            // Score drops by 1 per 0.2 of heat error: pressing at 0.52 for a target of 0.62 gives
            // 0.5, and an error of 0.2 or more ends up as 0 through score().
            score = 1.0 - Math.abs(heat() - target) / 0.2;
            done = true;
            bench.sound(SoundEvents.LAVA_EXTINGUISH, 1.0f, 0.8f);
        }

        @Override public void render(GuiGraphics g) {
            double t = heat();
            bench.glowItem(g, cx(), bench.top() + 100, 3, heatColor(t), (float) t);
            int bx = bench.left() + 40, bw = bench.width() - 80;
            int by = bench.top() + bench.height() - 64;
            // The strip runs hot on the left to cold on the right, so the target and current heat
            // are both placed at 1 - value across its width.
            for (int i = 0; i < bw; i++) g.fill(bx + i, by, bx + i + 1, by + 10, heatColor(1.0 - (double) i / bw));
            int tx = bx + (int) ((1.0 - target) * bw);
            g.fill(tx - 8, by - 3, tx + 8, by - 2, 0xFFF2C94C);
            g.fill(tx - 8, by + 12, tx + 8, by + 13, 0xFFF2C94C);
            int mx = bx + (int) ((1.0 - t) * bw);
            g.fill(mx - 1, by - 5, mx + 1, by + 15, 0xFFFFFFFF);
            Ui.centered(g, bench.font(),
                    Component.translatable("coworld.forge.quench.want",
                            Component.translatable("coworld.forge.colour." + COLOURS[colour])),
                    cx(), by - 18, 0xFFF2C94C);
            bench.hint(g, "coworld.forge.quench.hint");
            bench.progress(g, 1.0 - t);
        }
    }

    // -------------------------------------------------------------------
    //  Bellows — click on the beat
    // -------------------------------------------------------------------

    static final class Bellows extends Trial {
        /**
         * 5–7 beats, one every 0.75–1.2 s.
         */
        final int beats = 5 + rng.nextInt(3);
        final double period = 0.75 + rng.nextDouble() * 0.45;
        int beat;
        double total;
        boolean hitThisBeat;
        /**
         * flash starts at -10 so no flash ring shows until a beat is hit or missed.
         */
        double flash = -10; int flashColor;

        Bellows(Bench bench, Random rng) { super(bench, rng); }

        @Override public String key() { return "bellows"; }

        double phase() { return (time % period) / period; }   // 0 → ring expanded, 1 → on the beat

        @Override public void update(double dt) {
            // Boundaries are found by comparing the beat index before and after advancing the
            // clock. A beat that ends with no press flashes the miss colour and adds nothing to
            // total.
            int previous = (int) (time / period);
            super.update(dt);
            int now = (int) (time / period);
            if (now != previous) {
                if (!hitThisBeat) { flashColor = 0xFFFF7A72; flash = time; }
                hitThisBeat = false;
                beat++;
                // The score averages over all beats, so missed ones count as zero.
                if (beat >= beats) { score = total / beats; done = true; }
            }
        }

        @Override public void press(double mx, double my) {
            // Only the first press in a beat counts.
            if (hitThisBeat) return;
            hitThisBeat = true;
            // Distance to the nearest beat instant on either side, so early and late presses score
            // alike; a press just after a boundary belongs to the new beat. E.g. phase 0.95 gives
            // off 0.05 and s = 1 - 0.05 / 0.22 ≈ 0.77, while off 0.22 or more scores 0.
            double off = Math.min(Math.abs(phase() - 1.0), phase());
            double s = Mth.clamp(1.0 - off / 0.22, 0, 1);
            total += s;
            flash = time;
            flashColor = s > 0.75 ? 0xFFF2C94C : s > 0.3 ? 0xFF6FE0A8 : 0xFFFF7A72;
            bench.sound(SoundEvents.FIRECHARGE_USE, 0.6f + (float) s * 0.6f, 0.25f);
            if (s > 0.75) bench.sparks(10);
        }

        @Override public void render(GuiGraphics g) {
            int x = cx(), y = cy() - 6, radius = 26;
            ring(g, x, y, radius, 0xFFF2C94C);                 // the beat
            // The closing ring shrinks from radius + 40 to radius over each period and meets the
            // beat ring as the phase reaches 1.
            int moving = (int) (radius + (1.0 - phase()) * 40);
            ring(g, x, y, moving, 0x90FFFFFF);                 // the ring closing in
            if (time - flash < 0.25) ring(g, x, y, radius - 3, flashColor);
            bench.glowItem(g, x, y, 1.5f, heatColor(0.7), 0.3f);
            Ui.centered(g, bench.font(),
                    Component.translatable("coworld.forge.bellows.count", Math.min(beat + 1, beats), beats),
                    x, bench.top() + bench.height() - 74, 0xFFEEF2FF);
            bench.hint(g, "coworld.forge.bellows.hint");
            bench.progress(g, (double) beat / beats);
        }

        static void ring(GuiGraphics g, int x, int y, int r, int color) {
            // Approximates a circle with 72 two-pixel dots, one every 5 degrees.
            for (int a = 0; a < 72; a++) {
                double angle = Math.PI * 2 * a / 72;
                int px = x + (int) Math.round(Math.cos(angle) * r);
                int py = y + (int) Math.round(Math.sin(angle) * r);
                g.fill(px, py, px + 2, py + 2, color);
            }
        }
    }

    // -------------------------------------------------------------------
    //  Rivets — click embers before they cool
    // -------------------------------------------------------------------

    static final class Rivets extends Trial {
        /**
         * 6–9 rivets, each lasting 0.9–1.5 s before it cools away.
         */
        final int count = 6 + rng.nextInt(4);
        final double life = 0.9 + rng.nextDouble() * 0.6;
        final List<double[]> rivets = new ArrayList<>();   // x, y, spawnTime
        int spawned;
        double next;
        double total;

        /**
         * The first rivet appears 0.4 s in.
         */
        Rivets(Bench bench, Random rng) { super(bench, rng); next = 0.4; }

        @Override public String key() { return "rivets"; }

        @Override public void update(double dt) {
            super.update(dt);
            // At most one rivet spawns per update, and the next comes 0.35–0.8 s later. Positions
            // are fractions of the play area that at() maps to pixels.
            if (spawned < count && time >= next) {
                double x = 0.12 + rng.nextDouble() * 0.76;
                double y = 0.15 + rng.nextDouble() * 0.6;
                rivets.add(new double[]{x, y, time});
                spawned++;
                next = time + 0.35 + rng.nextDouble() * 0.45;
            }
            // Rivets older than life are dropped with a hiss and earn nothing.
            rivets.removeIf(r -> {
                if (time - r[2] > life) {
                    bench.sound(SoundEvents.FIRE_EXTINGUISH, 1.6f, 0.15f);
                    return true;
                }
                return false;
            });
            // Ends only once every rivet has spawned and been clicked or expired; dividing by
            // count makes expired rivets score zero.
            if (spawned >= count && rivets.isEmpty()) { score = total / count; done = true; }
        }

        /**
         * Maps a rivet's fractional position into the inset area; drawing and hit tests both use
         * it, so they always agree.
         */
        int[] at(double[] r) {
            int x = bench.left() + 30 + (int) (r[0] * (bench.width() - 60));
            int y = bench.top() + 44 + (int) (r[1] * (bench.height() - 110));
            return new int[]{x, y};
        }

        @Override public void press(double mx, double my) {
            for (double[] r : rivets) {
                int[] p = at(r);
                // The hit box spans 9 pixels each way from the centre. The first match in spawn
                // order wins, and the method returns right after removing it, so the loop never
                // continues over the changed list.
                if (Math.abs(mx - p[0]) <= 9 && Math.abs(my - p[1]) <= 9) {
                    // A hit earns 0.55 plus up to 0.45 for freshness; clicking halfway through a
                    // rivet's life gives 0.55 + 0.225 = 0.775.
                    double freshness = 1 - (time - r[2]) / life;
                    total += 0.55 + 0.45 * freshness;
                    rivets.remove(r);
                    bench.sound(SoundEvents.ANVIL_USE, 1.8f, 0.35f);
                    return;
                }
            }
            bench.sound(SoundEvents.STONE_HIT, 0.8f, 0.3f);   // a miss costs nothing but feedback
        }

        @Override public void render(GuiGraphics g) {
            g.blitSprite(Ui.INSET, bench.left() + 18, bench.top() + 36, bench.width() - 36, bench.height() - 92);
            for (double[] r : rivets) {
                int[] p = at(r);
                // Heat falls with age and drives both the colour and the size, shrinking the
                // half-size from about 8 to 5 pixels.
                double heat = 1 - (time - r[2]) / life;
                int color = heatColor(0.35 + heat * 0.6);
                int size = 5 + (int) (heat * 3);
                g.fill(p[0] - size, p[1] - size, p[0] + size, p[1] + size, 0xFF2A2A30);
                g.fill(p[0] - size + 2, p[1] - size + 2, p[0] + size - 2, p[1] + size - 2, color);
                g.fill(p[0] - 1, p[1] - 1, p[0] + 1, p[1] + 1, 0xFFFFFFFF);
            }
            bench.hint(g, "coworld.forge.rivets.hint");
            bench.progress(g, (double) spawned / count);
        }

        @Override public void key(int keyCode) { /* no keyboard play */ }
    }

    // -------------------------------------------------------------------
    //  Sharpen — keep the wheel on the blade edge
    // -------------------------------------------------------------------

    static final class Sharpen extends Trial {
        /**
         * Drawn in order: a 5–7 s run, a half-width of 0.06–0.11, two sine speeds and a phase
         * offset.
         */
        final double duration = 5.0 + rng.nextDouble() * 2.0;
        final double width = 0.06 + rng.nextDouble() * 0.05;
        final double speedA = 0.7 + rng.nextDouble() * 0.8;
        final double speedB = 1.3 + rng.nextDouble() * 1.2;
        final double offset = rng.nextDouble() * 10;
        double inside;

        Sharpen(Bench bench, Random rng) { super(bench, rng); }

        @Override public String key() { return "sharpen"; }

        double zone() {
            double t = time + offset;
            // Two summed sines at unrelated speeds make an irregular sweep with range 0.5 ± 0.42,
            // which is 0.08..0.92 of the track.
            return 0.5 + 0.3 * Math.sin(t * speedA) + 0.12 * Math.sin(t * speedB);
        }

        int bx() { return bench.left() + 30; }
        int bw() { return bench.width() - 60; }

        @Override public void update(double dt) {
            super.update(dt);
            // The pointer as a fraction of the track; off the track it falls below 0 or above 1
            // and simply misses.
            double mouse = (double) (bench.mouseX() - bx()) / bw();
            if (Math.abs(mouse - zone()) <= width) {
                inside += dt;
                if (rng.nextInt(5) == 0)
                    bench.sound(SoundEvents.GRINDSTONE_USE, 1.4f, 0.12f);
            }
            // Staying on the edge for 80% of the run gives full marks; e.g. duration 6 with 3.6 s
            // inside scores 3.6 / 4.8 = 0.75.
            if (time >= duration) { score = inside / (duration * 0.8); done = true; }
        }

        @Override public void render(GuiGraphics g) {
            bench.glowItem(g, cx(), bench.top() + 92, 3, 0xFFB0C4D8, 0.35f);
            int by = bench.top() + bench.height() - 70;
            g.blitSprite(Ui.INSET, bx() - 2, by - 2, bw() + 4, 18);
            int zx = bx() + (int) (zone() * bw());
            int half = (int) (width * bw());
            g.fill(zx - half, by, zx + half, by + 14, 0xFF4F8FB8);
            // The wheel itself follows the mouse.
            int mx = Mth.clamp(bench.mouseX(), bx(), bx() + bw());
            boolean in = Math.abs((double) (mx - bx()) / bw() - zone()) <= width;
            g.fill(mx - 1, by - 4, mx + 2, by + 18, in ? 0xFFF2C94C : 0xFFFFFFFF);
            bench.hint(g, "coworld.forge.sharpen.hint");
            bench.progress(g, time / duration);
        }

        @Override public void key(int keyCode) { /* no keyboard play */ }
    }

    // -------------------------------------------------------------------
    //  Runes — watch the inscription, then trace it from memory
    // -------------------------------------------------------------------

    static final class Runes extends Trial {
        /**
         * GLYPHS and KEYS are parallel by index, so a rune value 0..3 picks both its arrow and its
         * key.
         */
        static final String[] GLYPHS = {"▲", "▶", "▼", "◀"};
        static final int[] KEYS = {265, 262, 264, 263};   // up, right, down, left
        /**
         * 4–6 runes, each shown for 0.55–0.85 s.
         */
        final int[] sequence = new int[4 + rng.nextInt(3)];
        final double showFor = 0.55 + rng.nextDouble() * 0.3;
        int typed;
        int right;

        Runes(Bench bench, Random rng) {
            super(bench, rng);
            for (int i = 0; i < sequence.length; i++) sequence[i] = rng.nextInt(4);
        }

        @Override public String key() { return "runes"; }

        /**
         * The watch phase lasts one showFor per rune plus a 0.4 s blank pause; five runes at 0.6 s
         * show for 3.4 s, and input is ignored until it ends.
         */
        boolean showing() { return time < showFor * sequence.length + 0.4; }

        @Override public void key(int keyCode) {
            if (showing() || done) return;
            for (int i = 0; i < KEYS.length; i++) if (KEYS[i] == keyCode) enter(i);
        }

        @Override public void press(double mx, double my) {
            if (showing() || done) return;
            // Tablet buttons are 22-pixel squares spaced 26 pixels apart, starting 52 pixels left
            // of centre, matching the layout drawn in render.
            int bx = cx() - 52, by = bench.top() + bench.height() - 74;
            for (int i = 0; i < 4; i++) {
                if (mx >= bx + i * 26 && mx < bx + i * 26 + 22 && my >= by && my < by + 22) enter(i);
            }
        }

        void enter(int rune) {
            // Each entry is checked against the rune at the same position. Wrong entries still
            // advance, so the trial ends after sequence.length inputs and scores the fraction
            // right. The chime pitch rises with each entry.
            boolean ok = sequence[typed] == rune;
            if (ok) right++;
            typed++;
            bench.sound(ok ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.STONE_HIT, ok ? 1.2f + typed * 0.1f : 0.7f, 0.8f);
            if (typed >= sequence.length) { score = (double) right / sequence.length; done = true; }
        }

        @Override public void render(GuiGraphics g) {
            Font font = bench.font();
            int slot = 24;
            int sx = cx() - sequence.length * slot / 2, sy = bench.top() + 70;
            // Index of the rune on display, one per showFor interval; the time check below keeps
            // all slots blank during the closing pause.
            int shown = (int) (time / showFor);
            for (int i = 0; i < sequence.length; i++) {
                int x = sx + i * slot;
                g.blitSprite(Ui.INSET, x, sy, slot - 4, slot - 4);
                String glyph = null; int color = 0xFFF2C94C;
                // While watching, only the current rune is drawn; after that, entered positions
                // reveal the true rune in grey.
                if (showing() && i == Math.min(shown, sequence.length - 1) && time < showFor * sequence.length)
                    glyph = GLYPHS[sequence[i]];
                else if (!showing() && i < typed) { glyph = GLYPHS[sequence[i]]; color = 0xFF8A90A8; }
                if (glyph != null) {
                    g.pose().pushPose();
                    g.pose().translate(x + (slot - 4) / 2f, sy + 5, 0);
                    g.pose().scale(1.5f, 1.5f, 1f);
                    g.drawString(font, glyph, -font.width(glyph) / 2, 0, color, true);
                    g.pose().popPose();
                }
            }
            if (!showing()) {
                // The tablet the runes are traced on.
                int bx = cx() - 52, by = bench.top() + bench.height() - 74;
                for (int i = 0; i < 4; i++) {
                    g.blitSprite(Ui.CARD, bx + i * 26, by + 0, 22, 22);
                    g.pose().pushPose();
                    g.pose().translate(bx + i * 26 + 11, by + 5, 0);
                    g.pose().scale(1.5f, 1.5f, 1f);
                    g.drawString(font, GLYPHS[i], -font.width(GLYPHS[i]) / 2, 0, 0xFFF2C94C, true);
                    g.pose().popPose();
                }
            }
            bench.hint(g, showing() ? "coworld.forge.runes.watch" : "coworld.forge.runes.hint");
            bench.progress(g, showing() ? 0 : (double) typed / sequence.length);
        }
    }

    // -------------------------------------------------------------------
    //  Pour — fill the mould to the line, over a spout with a lag
    // -------------------------------------------------------------------

    static final class Pour extends Trial {
        /**
         * Target line at 0.55–0.85 of the mould, flow of 0.22–0.34, and a lag of 0.25–0.6 s.
         */
        final double target = 0.55 + rng.nextDouble() * 0.3;
        final double flow = 0.22 + rng.nextDouble() * 0.12;   // fraction per second
        final double inertia = 0.25 + rng.nextDouble() * 0.35;
        double level;
        double stream;
        boolean pouring;
        boolean started;
        /**
         * -1 means the pour has not been stopped; once it is set, press is ignored, so there is
         * only one pour.
         */
        double stoppedAt = -1;

        Pour(Bench bench, Random rng) { super(bench, rng); }

        @Override public String key() { return "pour"; }

        @Override public void update(double dt) {
            super.update(dt);
            double wanted = pouring ? flow : 0;
            // The stream closes a fraction min(1, 2.5·dt / inertia) of the gap to the wanted flow
            // each update, so it keeps running briefly after release; inertia 0.5 and dt 0.05
            // close a quarter of the gap.
            stream += (wanted - stream) * Math.min(1, dt / inertia * 2.5);
            // The level may overshoot 1 up to 1.05, which ends the trial as an overflow.
            level = Math.min(1.05, level + stream * dt);
            if (pouring && rng.nextInt(5) == 0)
                bench.sound(SoundEvents.LAVA_POP, 1.0f, 0.2f);
            // Finished once the player has poured and released, the stream has nearly stopped, and
            // more than 0.6 s has passed since release.
            boolean poured = started && !pouring && stream < 0.004 && stoppedAt >= 0
                    && time - stoppedAt > 0.6;
            // The 14 s cap ends the trial even if it is never pressed.
            if (poured || level >= 1.05 || time > 14) {
                // Score loses 1 per 0.25 of level error: target 0.7 and level 0.75 give 0.8, and
                // errors of 0.25 or more clamp to 0.
                score = 1.0 - Math.abs(level - target) / 0.25;
                done = true;
            }
        }

        @Override public void press(double mx, double my) {
            if (stoppedAt >= 0) return;
            pouring = true;
            started = true;
        }

        @Override public void release() {
            if (pouring) { pouring = false; stoppedAt = time; }
        }

        @Override public void render(GuiGraphics g) {
            int mw = 70, mh = bench.height() - 120;
            int mx = cx() - mw / 2, my = bench.top() + 52;
            g.fill(mx - 3, my - 3, mx + mw + 3, my + mh + 3, 0xFF2A2A30);
            g.fill(mx, my, mx + mw, my + mh, 0xFF101015);
            // The fill is drawn only up to 1; the overflow range above it is not shown.
            int filled = (int) (Math.min(1, level) * mh);
            for (int i = 0; i < filled; i++) {
                double t = (double) i / mh;
                g.fill(mx, my + mh - i, mx + mw, my + mh - i + 1, heatColor(0.6 + t * 0.35));
            }
            if (stream > 0.01) {
                // The stream width grows with the flow, at least 2 pixels, and runs from above the
                // mould down to the surface.
                int sw = Math.max(2, (int) (stream * 30));
                g.fill(cx() - sw / 2, my - 18, cx() + sw / 2, my + mh - filled, heatColor(0.85));
            }
            int ty = my + mh - (int) (target * mh);
            g.fill(mx - 8, ty, mx + mw + 8, ty + 1, 0xFFF2C94C);
            Ui.text(g, bench.font(), Component.translatable("coworld.forge.pour.line"), mx + mw + 12, ty - 4, 0xFFF2C94C);
            bench.hint(g, "coworld.forge.pour.hint");
            // Progress toward the line, capped at 1.
            bench.progress(g, Math.min(1, level / target));
        }
    }

    // -------------------------------------------------------------------
    //  Shared colour ramp — cold iron → white heat
    // -------------------------------------------------------------------

    public static int heatColor(double t) {
        // Six stops give five equal segments across 0..1; t picks a segment and the fraction
        // within it. t = 0.5 gives p = 2.5, halfway between the third and fourth stops. Capping
        // the index at length - 2 makes t = 1 land at the end of the last segment instead of past
        // the array.
        int[] stops = {0xFF3A3F46, 0xFF6B1A0A, 0xFFC0390F, 0xFFF07A1A, 0xFFFFC43A, 0xFFFFF6D0};
        double p = Mth.clamp(t, 0, 1) * (stops.length - 1);
        int i = Math.min(stops.length - 2, (int) p);
        return lerpColor(stops[i], stops[i + 1], (float) (p - i));
    }

    public static int lerpColor(int a, int b, float t) {
        // Blends red, green and blue separately and truncates each channel to an int; alpha is
        // forced opaque, so the inputs' alpha is ignored.
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }
}
