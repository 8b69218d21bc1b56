/*
 * Presents one panel for both creating a new world and editing an existing one, keeping every
 * choice in draft fields until submit sends them to the server. init lays out the header, sidebar
 * and content pane and builds the widgets, and updateWidgets, which runs after each change and on
 * every tick, syncs their visibility and labels with the current tab. All panel painting happens
 * in renderBackground, so widgets draw on top of it, and tooltips and the waiting overlay are
 * drawn last in render. Clicks on the list switch parameters on or off with requirement and
 * conflict cascades, drag sliders or send row commands. submit sets waiting and sends a payload,
 * which blocks input and closing until onResult reports the server's answer.
 */
package com.belrovio.coworld.client.gui;

import com.belrovio.coworld.client.ClientNet;
import com.belrovio.coworld.game.GameKind;
import com.belrovio.coworld.net.CreateWorldPayload;
import com.belrovio.coworld.net.WorldSettings;
import com.belrovio.coworld.net.WorldSettingsPayload;
import com.belrovio.coworld.param.ParamCategory;
import com.belrovio.coworld.param.ParamValues;
import com.belrovio.coworld.param.Parameters;
import com.belrovio.coworld.param.WorldParameter;
import com.belrovio.coworld.world.WorldGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * Create + edit in a single screen.
 *
 * <p>Layout: header band · sidebar nav · content pane. General tab edits the
 * identity (name, terrain, seed, starting game mode and difficulty); category
 * tabs page through a scrollable parameter list.</p>
 *
 * <p>Implemented parameters show a real on/off toggle; unimplemented ones
 * render disabled with a badge. In edit mode, creation-only parameters are
 * shown locked.</p>
 */
public class WorldSettingsScreen extends Screen {

    /**
     * CREATE and EDIT decide whether the seed and terrain can change, whether creation-only
     * parameters lock, whether row commands and item previews appear, and which payload submit
     * sends.
     */
    private enum Mode { CREATE, EDIT }

    /**
     * Sits just below the category indices 0..n-1, so a loop from GENERAL_TAB to
     * ParamCategory.values().length covers the general tab and then every category, and sidebar
     * slot i + 1 puts general at slot 0.
     */
    private static final int GENERAL_TAB = -1;

    /**
     * Base height of a parameter card; rowHeight adds the extras below, so an enabled parameter
     * with a slider and row actions is 44 + 16 + 16 = 76 pixels tall.
     */
    private static final int ROW_HEIGHT = 44;
    private static final int SLIDER_EXTRA = 16;   // room for the slider row
    private static final int ACTIONS_EXTRA = 16;  // room for the action row
    private static final int PREVIEW_EXTRA = 18;  // room for the item strip
    /**
     * Vertical gap between cards; contentHeight adds it after every row and then removes the
     * trailing one.
     */
    private static final int ROW_GAP = 3;

    /**
     * Screen shown again after a successful submit or a cancel.
     */
    private final Screen parent;
    private final Mode mode;
    /**
     * Null when creating; when editing, previewAfter replaces it with a copy whose kit and banned
     * lists reflect the last row command.
     */
    @Nullable
    private WorldSettings original;

    // Draft values, so cancelling never mutates anything.
    private String name;
    /**
     * Serialized generator name, compared against the entries of Visuals.GENERATORS to pick the
     * selected tile.
     */
    private String generator;
    /**
     * Raw seed text; only the create payload carries it, and the box is read-only when editing.
     */
    private String seedText;
    /**
     * Game type id, stepped through 0, 1, 2 by the game mode button.
     */
    private int gameType;
    /**
     * Stepped through -1, 0, 1, 2, 3 by the difficulty button; a new world starts at -1.
     */
    private int difficulty;
    /** Enabled parameters (id → value). */
    private final Map<ResourceLocation, Integer> params = new LinkedHashMap<>();
    /** The editor flavor: a vanilla mode or a minigame. */
    private final GameKind kind;
    /** Flavor-specific options for {@link #kind}. */
    private final CompoundTag modeOptions;
    /**
     * Kept in the same order as kind.options(), because updateWidgets pairs button i with option
     * i.
     */
    private final List<CwButton> optionButtons = new ArrayList<>();
    /** Inventory link target; empty keeps the world's own inventory. */
    private String inventoryLink = "";
    /**
     * Exists only when editing a world whose linkable list is not empty; null otherwise, so every
     * use checks for null first.
     */
    @Nullable
    private CwButton inventoryButton;

    // Screen state.
    private int tab = GENERAL_TAB;
    /**
     * Non-empty text on a category tab switches the list to a search across all categories.
     */
    private String search = "";
    /**
     * Pixel offset of the parameter list; renderParameterList clamps it to 0..maxScroll every
     * frame.
     */
    private double scroll;
    private boolean draggingScrollbar;
    /**
     * Parameter whose slider follows the mouse; set by a click on the slider band and cleared on
     * release.
     */
    @Nullable
    private WorldParameter draggingSlider;
    /**
     * While true, clicks are swallowed, toggles and closing do nothing, and the footer buttons are
     * inactive.
     */
    private boolean waiting;
    /** Transient feedback shown in the footer. */
    @Nullable
    private Component notice;
    /**
     * Epoch milliseconds after which renderFooter stops showing the notice.
     */
    private long noticeUntil;

    // Layout rects (computed in init).
    private int left, top, panelWidth, panelHeight;
    private int sideX, sideY, sideW, tabH;
    private int contentX, contentY, contentW, contentH, listY, listH;
    // General-tab section geometry, computed in init.
    private int nameFieldY, terrainLabelY, tilesY, tileH;
    private int seedLabelY, seedFieldY, cyclesY, noteY;

    /**
     * Widgets are rebuilt by init, so these references always point at the current instances.
     */
    private EditBox nameBox;
    private EditBox seedBox;
    private EditBox searchBox;
    private CwButton gameTypeButton;
    private CwButton difficultyButton;
    private CwButton cancelButton;
    private CwButton submitButton;

    /** Create flow for the given game kind. */
    public static WorldSettingsScreen create(Screen parent, GameKind kind, CompoundTag options) {
        // Create mode has no original settings, so the constructor fills the draft with defaults.
        return new WorldSettingsScreen(parent, Mode.CREATE, null, kind, options);
    }

    /** Edit flow for existing settings. */
    public static WorldSettingsScreen edit(Screen parent, WorldSettings settings) {
        // The game kind comes from the settings' stored mode name, and the stored mode options
        // seed the editor.
        return new WorldSettingsScreen(parent, Mode.EDIT, settings, GameKind.byName(settings.mode()),
                settings.modeOptions());
    }

    /**
     * Filled from original when editing, or with defaults for a new world; the name is resolved to
     * a plain string so the name box can edit it.
     */
    private WorldSettingsScreen(Screen parent, Mode mode, @Nullable WorldSettings original,
                                GameKind kind, CompoundTag options) {
        super(Component.translatable(mode == Mode.CREATE ? "coworld.settings.create_title" : "coworld.settings.edit_title"));
        this.parent = parent;
        this.mode = mode;
        this.original = original;
        this.kind = kind;
        // The kind sanitizes the incoming options, and the option buttons then edit this tag in
        // place.
        this.modeOptions = kind.sanitize(options);
        if (original != null) {
            this.name = original.displayName();
            this.generator = original.generator();
            this.seedText = Long.toString(original.seed());
            this.gameType = original.gameType();
            this.difficulty = original.difficulty();
            // Copies the enabled parameters so toggling edits this screen's map rather than the
            // settings' own values.
            this.params.putAll(original.params().asMap());
            this.inventoryLink = original.inventoryLink();
        } else {
            this.name = Component.translatable("coworld.settings.default_name").getString();
            this.generator = kind.fallbackGenerator().getSerializedName();
            this.seedText = "";
            this.gameType = GameType.SURVIVAL.getId();
            // A new world starts in survival, with its difficulty at the -1 end of the cycle.
            this.difficulty = -1;
        }
    }

    public Screen parent() {
        return parent;
    }

    /** True while an apply/create round-trip is in flight. */
    public boolean isWaiting() {
        // Lets networking code check whether this screen is still waiting on a reply.
        return waiting;
    }

    /** Server verdict for the pending apply/create. */
    public void onResult(boolean success) {
        // Cleared first so the form becomes usable again when the answer is a rejection.
        waiting = false;
        if (success) {
            // Saved/created — hand the parent back.
            minecraft.setScreen(parent);
        } else {
            // The submit and cancel buttons take their active state from waiting, so refreshing
            // them re-enables the form.
            updateWidgets();   // server rejected: re-arm the form
        }
    }

    // ------------------------------------------------------------------ build

    @Override
    protected void init() {
        // The panel is capped at 500 by 310 and keeps at least an 8-pixel margin on each side,
        // centred on the screen.
        panelWidth = Math.min(width - 16, 500);
        panelHeight = Math.min(height - 16, 310);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        sideX = left + 10;
        sideY = top + 38;
        // The sidebar takes 31% of the panel up to 132 pixels; at panelWidth 500 that is 155,
        // capped to 132.
        sideW = Math.min(132, (int) (panelWidth * 0.31));
        // Fit every tab: the sidebar must never run past the footer divider.
        int navH = panelHeight - 38 - 34;
        // One slot for general plus one per category; at panelHeight 310, navH is 238, and eleven
        // categories would give 238 / 12 = 19 pixels per tab.
        tabH = Math.min(19, navH / (ParamCategory.values().length + 1));

        contentX = sideX + sideW + 8;
        contentY = sideY;
        // The content pane runs from 8 pixels right of the sidebar to 10 pixels inside the panel's
        // right edge.
        contentW = left + panelWidth - 10 - contentX;
        contentH = navH;
        // The list starts 22 pixels down, leaving room for the 18-pixel search field that sits at
        // contentY.
        listY = contentY + 22;
        listH = contentH - 22;

        // General tab section geometry; terrain tiles grow taller when there
        // is room for them.
        nameFieldY = contentY + 10;
        terrainLabelY = nameFieldY + 18 + 5;
        tilesY = terrainLabelY + 10;
        // Tiles get 40 pixels when the pane is at least 170 tall, otherwise 34; renderGeneral also
        // moves the icon to suit.
        tileH = contentH >= 170 ? 40 : 34;
        seedLabelY = tilesY + tileH + 5;
        seedFieldY = seedLabelY + 10;
        cyclesY = seedFieldY + 18 + 6;
        noteY = cyclesY + 18 + 6;
        optionButtons.clear();
        // Mode options sit in a grid of up to three columns below the note position, which then
        // moves further down.
        List<GameKind.ModeOption> options = kind.options();
        if (!options.isEmpty()) {
            int gap = 4;
            int columns = Math.min(3, options.size());
            // Rounds up: four options give three columns and (4 + 2) / 3 = 2 rows.
            int rows = (options.size() + columns - 1) / columns;
            // Equal column widths after the 4-pixel gaps; contentW 300 with three columns gives
            // (300 - 8) / 3 = 97.
            int w = (contentW - gap * (columns - 1)) / columns;
            for (int i = 0; i < options.size(); i++) {
                GameKind.ModeOption option = options.get(i);
                // Button i goes to column i % columns and row i / columns, 20 pixels per row; the
                // label is filled in by updateWidgets.
                CwButton button = addRenderableWidget(new CwButton(
                        contentX + i % columns * (w + gap), noteY + 10 + i / columns * 20,
                        w, 18, Component.empty(), CwButton.Style.NORMAL, () -> {
                            // Flag options open a sub-screen with the current mask, and its
                            // callback writes the chosen mask back into modeOptions.
                            if (option.isFlags()) {
                                minecraft.setScreen(new ScenarioScreen(this,
                                        modeOptions.getInt(option.key()),
                                        mask -> modeOptions.putInt(option.key(), mask)));
                            } else {
                                // Other options step to the next value and refresh the button
                                // label right away.
                                modeOptions.putInt(option.key(),
                                        option.next(modeOptions.getInt(option.key())));
                                updateWidgets();
                            }
                        }));
                optionButtons.add(button);
            }
            // Moves the note past the 10-pixel caption, the button rows and a 4-pixel gap; two
            // rows add 54 pixels.
            noteY += 10 + rows * 20 + 4;
        }
        // init runs again when the screen is rebuilt, so the optional button is reset before it
        // may be recreated.
        inventoryButton = null;
        if (original != null && !original.linkable().isEmpty()) {
            inventoryButton = addRenderableWidget(new CwButton(contentX, noteY, contentW, 18,
                    Component.empty(), CwButton.Style.NORMAL, () -> {
                        List<String> linkable = original.linkable();
                        // -2 stands for the world's own inventory, so that at + 2 lands on index
                        // 0, the first id.
                        int at = inventoryLink.isEmpty() ? -2 : linkable.indexOf(inventoryLink);
                        // A link no longer offered counts as the world's own inventory.
                        if (at < 0) {
                            at = -2;
                        }
                        // linkable is [id, label, id, label, ...]: step to the next id, then back to own.
                        inventoryLink = at + 2 < linkable.size() ? linkable.get(at + 2) : "";
                        updateWidgets();
                    }));
            inventoryButton.setTooltip(Tooltip.create(
                    Component.translatable("coworld.settings.inventory.tip")));
            // Pushes the note below this 18-pixel button and a 6-pixel gap.
            noteY += 24;
        }

        // --- widgets ---
        nameBox = field(contentX, nameFieldY, contentW, 32, name, v -> name = v);
        nameBox.setHint(Component.translatable("coworld.settings.name_hint").withStyle(ChatFormatting.DARK_GRAY));

        // Seed text is capped at 64 characters and stored without parsing; the create payload
        // sends it stripped.
        seedBox = field(contentX, seedFieldY, contentW, 64, seedText, v -> seedText = v);
        seedBox.setHint(Component.translatable("coworld.settings.seed_hint").withStyle(ChatFormatting.DARK_GRAY));
        // The seed is terrain: baked in at creation, frozen afterwards.
        seedBox.setEditable(mode == Mode.CREATE);

        // The two cycle buttons split the width with a 6-pixel gap; the right one takes any odd
        // leftover pixel.
        int half = (contentW - 6) / 2;
        gameTypeButton = addRenderableWidget(new CwButton(contentX, cyclesY, half, 18, Component.empty(),
                CwButton.Style.NORMAL, () -> { gameType = (gameType + 1) % 3; updateWidgets(); }));
        difficultyButton = addRenderableWidget(new CwButton(contentX + half + 6, cyclesY, contentW - half - 6, 18,
                Component.empty(), CwButton.Style.NORMAL, () -> {
            // Steps -1, 0, 1, 2, 3 and wraps from 3 back to -1.
            difficulty = difficulty >= 3 ? -1 : difficulty + 1;
            updateWidgets();
        }));

        // Search overlays the content top when a category tab is active.
        searchBox = field(contentX + 14, contentY, contentW - 14, 40, search, v -> { search = v; scroll = 0; });
        searchBox.setHint(Component.translatable("coworld.settings.search_hint").withStyle(ChatFormatting.DARK_GRAY));

        // --- footer buttons ---
        int footerY = top + panelHeight - 27;
        submitButton = addRenderableWidget(new CwButton(left + panelWidth - 10 - 120, footerY, 120, 18,
                Component.translatable(mode == Mode.CREATE ? "coworld.settings.create" : "coworld.settings.save"),
                CwButton.Style.PRIMARY, this::submit)
                .glyph(mode == Mode.CREATE ? Ui.ICON_PLUS : Ui.ICON_ARROW));
        // Cancel sits 6 pixels left of the 120-pixel submit button, and both are anchored to the
        // panel's right edge.
        cancelButton = addRenderableWidget(new CwButton(left + panelWidth - 10 - 120 - 6 - 80, footerY, 80, 18,
                Component.translatable("gui.cancel"), CwButton.Style.NORMAL, this::onClose));

        // Brings visibility and labels in line with the draft before the first frame.
        updateWidgets();
    }

    /**
     * Creates a borderless box inset 5 pixels into an 18-pixel frame that the render methods draw
     * as a sprite at the same x, y and width.
     */
    private EditBox field(int x, int y, int w, int maxLength, String value, Consumer<String> responder) {
        EditBox box = new EditBox(font, x + 5, y + 5, w - 10, 12, Component.empty());
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setTextColor(0xFFEEF2FF);
        box.setValue(value);
        box.setResponder(responder);
        return addRenderableWidget(box);
    }

    /** Show/hide widgets for the current tab + refresh labels. */
    private void updateWidgets() {
        boolean general = tab == GENERAL_TAB && search.isEmpty();
        nameBox.visible = tab == GENERAL_TAB;
        seedBox.visible = tab == GENERAL_TAB;
        gameTypeButton.visible = tab == GENERAL_TAB;
        difficultyButton.visible = tab == GENERAL_TAB;
        for (int i = 0; i < optionButtons.size(); i++) {
            // Looks up option i again so each label shows the option's current value in
            // modeOptions.
            GameKind.ModeOption option = kind.options().get(i);
            optionButtons.get(i).visible = tab == GENERAL_TAB;
            optionButtons.get(i).setMessage(option.label(modeOptions.getInt(option.key()), true));
        }
        searchBox.visible = tab != GENERAL_TAB;
        if (inventoryButton != null) {
            inventoryButton.visible = tab == GENERAL_TAB;
            // A link that is no longer in the list shows as the own inventory; otherwise the label
            // is the entry after the id.
            int at = original.linkable().indexOf(inventoryLink);
            inventoryButton.setMessage(inventoryLink.isEmpty() || at < 0
                    ? Component.translatable("coworld.settings.inventory.own")
                    : Component.translatable("coworld.settings.inventory.shared",
                    original.linkable().get(at + 1)));
        }

        gameTypeButton.setMessage(Component.translatable("coworld.settings.gamemode",
                Visuals.gameType(gameType)));
        difficultyButton.setMessage(Component.translatable("coworld.settings.difficulty",
                Visuals.difficulty(difficulty)));
        // Create or save needs a non-blank name and no request in flight.
        submitButton.active = !waiting && !name.isBlank();
        cancelButton.active = !waiting;

        if (!general && tab == GENERAL_TAB) {
            tab = GENERAL_TAB;
        }
    }

    /**
     * Returns nothing on the general tab. With an empty query it returns the current category;
     * otherwise it searches every parameter by display name or description, so a search ignores
     * the selected tab.
     */
    private List<WorldParameter> shown() {
        if (tab == GENERAL_TAB) {
            return List.of();
        }
        // Lower-casing with Locale.ROOT on both sides keeps the match case-insensitive whatever
        // the user's locale.
        String query = search.strip().toLowerCase(Locale.ROOT);
        List<WorldParameter> list = new ArrayList<>();
        for (WorldParameter parameter : query.isEmpty()
                ? Parameters.in(ParamCategory.values()[tab]) : Parameters.all()) {
            if (query.isEmpty()
                    || parameter.displayName().getString().toLowerCase(Locale.ROOT).contains(query)
                    || parameter.description().getString().toLowerCase(Locale.ROOT).contains(query)) {
                list.add(parameter);
            }
        }
        // Implemented parameters first. The sort is stable, so registration
        // order holds within each group (and in search).
        list.sort((a, b) -> Boolean.compare(!a.implemented(), !b.implemented()));
        return list;
    }

    /**
     * A parameter is on exactly when its id is a key in params; the value is its setting.
     */
    private boolean isOn(WorldParameter parameter) {
        return params.containsKey(parameter.id());
    }

    /**
     * Adds the optional slider, action and preview bands; for example, an enabled starter kit with
     * actions and a preview is 44 + 16 + 18 = 78, plus 16 if it also has a setting.
     */
    private int rowHeight(WorldParameter parameter) {
        return ROW_HEIGHT
                + (isOn(parameter) && parameter.hasSetting() ? SLIDER_EXTRA : 0)
                + (rowActions(parameter).isEmpty() ? 0 : ACTIONS_EXTRA)
                + (preview(parameter).isEmpty() ? 0 : PREVIEW_EXTRA);
    }

    /** Items shown under a row: the starter kit or the banned crafts. */
    private List<ItemStack> preview(WorldParameter parameter) {
        // Previews appear only in edit mode, only for an enabled parameter, and only for the
        // starter kit or banned crafts.
        if (mode != Mode.EDIT || original == null || !isOn(parameter)) {
            return List.of();
        }
        if (parameter == Parameters.STARTER_KIT) {
            return original.kit();
        }
        if (parameter == Parameters.BANNED_CRAFTS) {
            return original.banned();
        }
        return List.of();
    }

    /**
     * The strip starts 2 pixels above the base row's bottom, pushed below the slider band when one
     * is shown.
     */
    private int previewY(WorldParameter parameter, int rowY) {
        return rowY + ROW_HEIGHT - 2
                + (isOn(parameter) && parameter.hasSetting() ? SLIDER_EXTRA : 0);
    }

    /** Fully-visible item cells in a row: the preview must never paint past the row. */
    private int previewFits(int rowW) {
        // Leaves the 34-pixel text inset and 40 pixels for the "+N" count; a 300-pixel row fits
        // (300 - 74) / 18 = 12 cells, and never fewer than one.
        return Math.max(1, (rowW - 34 - 40) / 18);
    }

    // -------- per-row actions -----------------------

    private record RowAction(Component label, String command, Component done) {
    }

    private List<RowAction> rowActions(WorldParameter parameter) {
        // Only operators editing an existing world get these commands.
        if (mode != Mode.EDIT || original == null || !isOn(parameter) || minecraft == null
                || minecraft.player == null || !minecraft.player.hasPermissions(2)) {
            return List.of();
        }
        // The commands name the world by its id, so they act on this world.
        String id = original.id();
        if (parameter == Parameters.STARTER_KIT) {
            return List.of(
                    new RowAction(Component.translatable("coworld.settings.kit.set"),
                            "coworld kit " + id + " set",
                            Component.translatable("coworld.settings.kit.set_done")),
                    new RowAction(Component.translatable("coworld.settings.kit.clear"),
                            "coworld kit " + id + " clear",
                            Component.translatable("coworld.settings.kit.clear_done")));
        }
        if (parameter == Parameters.BANNED_CRAFTS) {
            return List.of(
                    new RowAction(Component.translatable("coworld.settings.bancraft.hand"),
                            "coworld bancraft " + id + " hand",
                            Component.translatable("coworld.settings.bancraft.hand_done")),
                    new RowAction(Component.translatable("coworld.settings.bancraft.clear"),
                            "coworld bancraft " + id + " clear",
                            Component.translatable("coworld.settings.bancraft.clear_done")));
        }
        return List.of();
    }

    /** Optimistic local preview update after sending a row command. */
    private void previewAfter(String command) {
        if (original == null || minecraft.player == null) {
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        List<ItemStack> kit = original.kit();
        List<ItemStack> banned = original.banned();
        if (command.startsWith("coworld kit ") && command.endsWith(" set")) {
            kit = new ArrayList<>();
            // A kit "set" takes a copy of every non-empty slot in the player's inventory.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                if (!inventory.getItem(i).isEmpty()) {
                    kit.add(inventory.getItem(i).copy());
                }
            }
        } else if (command.startsWith("coworld kit ") && command.endsWith(" clear")) {
            kit = List.of();
        } else if (command.endsWith(" hand") && !minecraft.player.getMainHandItem().isEmpty()) {
            Item held = minecraft.player.getMainHandItem().getItem();
            if (banned.stream().noneMatch(s -> s.is(held))) {
                banned = new ArrayList<>(banned);
                banned.add(held.getDefaultInstance());
            }
        } else if (command.startsWith("coworld bancraft ") && command.endsWith(" clear")) {
            banned = List.of();
        }
        // Rebuilds the settings with only kit and banned replaced, so submit and the other
        // previews still see every other field unchanged.
        original = new WorldSettings(original.id(), original.displayName(), original.generator(), original.seed(),
                original.gameType(), original.difficulty(), original.params(), original.mode(), original.modeOptions(),
                kit, banned, original.inventoryLink(), original.linkable());
    }

    /** Runs the row action under the mouse; returns whether one was hit. */
    private boolean clickRowAction(WorldParameter parameter, int rowX, int rowY, double mouseX, double mouseY) {
        List<RowAction> actions = rowActions(parameter);
        int x = sliderX(rowX);
        int y = rowY + rowHeight(parameter) - 16;
        for (RowAction action : actions) {
            int w = font.width(action.label()) + 8;
            if (Ui.inside(mouseX, mouseY, x, y, w, 12)) {
                // Sends the command, plays the click, updates the local preview, then shows the
                // notice.
                minecraft.player.connection.sendCommand(action.command());
                ClientNet.playClick();
                previewAfter(action.command());
                showNotice(action.done());
                return true;
            }
            x += w + 4;
        }
        return false;
    }

    /**
     * Sum of row heights plus a gap after each row, minus the last gap; an empty list gives 0.
     */
    private int contentHeight(List<WorldParameter> list) {
        int h = 0;
        for (WorldParameter parameter : list) {
            h += rowHeight(parameter) + ROW_GAP;
        }
        return Math.max(0, h - ROW_GAP);
    }

    private int maxScroll(List<WorldParameter> list) {
        // How far the list can scroll; 0 when every row fits inside listH.
        return Math.max(0, contentHeight(list) - listH);
    }

    private boolean locked(WorldParameter parameter) {
        // Unimplemented parameters are always locked; creation-only ones lock only in edit mode.
        return !parameter.implemented() || (parameter.creationOnly() && mode == Mode.EDIT);
    }

    /**
     * Does nothing for locked parameters or while waiting. Switching off removes the parameter and
     * its dependents; switching on adds missing requirements and removes conflicts.
     */
    private void toggle(WorldParameter parameter) {
        if (locked(parameter) || waiting) {
            return;
        }
        if (isOn(parameter)) {
            params.remove(parameter.id());
            // Switching off cascades: parameters that needed this one can't
            // survive it.
            List<Component> dependents = new ArrayList<>();
            for (WorldParameter other : Parameters.all()) {
                // Only parameters whose requires() names this one are removed, in a single pass;
                // remove returns null for ones already off, so only those that were on are
                // reported.
                if (other.requires().contains(parameter.id()) && params.remove(other.id()) != null) {
                    dependents.add(other.displayName());
                }
            }
            if (!dependents.isEmpty()) {
                showNotice(Component.translatable("coworld.settings.dependents_removed", join(dependents)));
            }
        } else {
            List<Component> removed = new ArrayList<>();
            List<Component> added = new ArrayList<>();
            // Switching on cascades too: missing requirements switch on, then
            // conflicts are resolved — whether they came from the click or
            // a just-added requirement.
            List<WorldParameter> switchedOn = new ArrayList<>();
            switchedOn.add(parameter);
            // Requirements are added one level deep, and only those that are known and currently
            // off.
            for (ResourceLocation required : parameter.requires()) {
                WorldParameter requirement = Parameters.get(required);
                if (requirement != null && !isOn(requirement)) {
                    switchedOn.add(requirement);
                    added.add(requirement.displayName());
                }
            }
            // The clicked parameter goes first, so its conflicts are cleared and it is stored
            // before any requirement's conflicts are handled.
            for (WorldParameter on : switchedOn) {
                for (ResourceLocation conflict : on.conflicts()) {
                    if (params.remove(conflict) != null) {
                        removed.add(Parameters.get(conflict).displayName());
                    }
                }
                // Newly enabled parameters start at their default value, which is also what the
                // slider shows first.
                params.put(on.id(), on.defaultValue());
            }
            if (!added.isEmpty()) {
                // Added requirements are reported in preference to removed conflicts.
                showNotice(Component.translatable("coworld.settings.requirement_added", join(added)));
            } else if (!removed.isEmpty()) {
                showNotice(Component.translatable("coworld.settings.conflict_removed", join(removed)));
            }
        }
        // The click plays whenever the toggle goes through, cascade or not.
        ClientNet.playClick();
    }

    private void showNotice(Component message) {
        notice = message;
        // A notice stays up for 3.5 seconds; a newer notice replaces it and restarts the timer.
        noticeUntil = System.currentTimeMillis() + 3500;
    }

    /**
     * Joins the names with ", "; an empty list gives an empty component.
     */
    private static Component join(List<Component> parts) {
        MutableComponent result = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                result.append(", ");
            }
            result.append(parts.get(i));
        }
        return result;
    }

    // ---------------------------------------------------------------- render

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel, sidebar, active pane and footer are painted here, under the widgets that
        // super.render draws next.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.blitSprite(Ui.PANEL, left, top, panelWidth, panelHeight);
        renderHeader(g);
        renderSidebar(g, mouseX, mouseY);
        if (tab == GENERAL_TAB) {
            renderGeneral(g, mouseX, mouseY);
        } else {
            renderParameterList(g, mouseX, mouseY);
        }
        renderFooter(g);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);   // widgets + background
        if (tab != GENERAL_TAB) {
            // Tooltips come after the widgets so they draw over them; each tab has its own hit
            // test.
            renderRowTooltip(g, mouseX, mouseY);
        } else {
            renderGeneratorTooltip(g, mouseX, mouseY);
        }
        // A translucent wash covers the panel while a reply is pending.
        if (waiting) {
            g.fill(left + 4, top + 4, left + panelWidth - 4, top + panelHeight - 4, 0xB0080A10);
            // Shows 0 to 3 dots, changing every 400 ms; at 1,200 ms into a cycle the text ends in
            // "...".
            String dots = ".".repeat((int) (System.currentTimeMillis() / 400 % 4));
            Ui.centered(g, font, Component.translatable(
                    mode == Mode.CREATE ? "coworld.settings.creating" : "coworld.settings.saving").append(dots),
                    left + panelWidth / 2, top + panelHeight / 2 - 4, 0xFF3FD1C3);
        }
    }

    private void renderHeader(GuiGraphics g) {
        g.blitSprite(Ui.EMBLEM, left + 8, top + 5, 24, 24);
        Component title = mode == Mode.CREATE
                ? Component.translatable("coworld.settings.create_title")
                : Component.translatable("coworld.settings.edit_title_named",
                name.isBlank() ? original.displayName() : name);
        g.pose().pushPose();
        g.pose().translate(left + 36, top + 8, 0);
        // The title is drawn 1.25 times larger, with the translation moving the origin to the
        // title's corner first.
        g.pose().scale(1.25f, 1.25f, 1f);
        g.drawString(font, title, 0, 0, 0xFFEEF2FF, true);
        g.pose().popPose();
        Component sub = Component.translatable(mode == Mode.CREATE
                ? "coworld.settings.create_sub" : "coworld.settings.edit_sub");
        // Survival keeps the plain subtitle; other kinds get one naming the kind in its color.
        if (kind != GameKind.SURVIVAL) {
            // Non-survival kinds name the mode in its own color.
            sub = Component.translatable("coworld.settings.mode_sub",
                    kind.displayName().copy()
                            .withStyle(st -> st.withColor(kind.color())));
        }
        Ui.text(g, font, sub, left + 36, top + 22, 0xFF8A90A8);
        Ui.divider(g, left + 10, top + 33, panelWidth - 20);
    }

    private void renderSidebar(GuiGraphics g, int mouseX, int mouseY) {
        // While a search is active no tab is highlighted, since the results come from every
        // category.
        boolean searching = !search.isBlank() && tab != GENERAL_TAB;
        for (int i = GENERAL_TAB; i < ParamCategory.values().length; i++) {
            // Slot i + 1 places general at the top and category 0 just under it, each tabH pixels
            // apart with a 1-pixel gap.
            int y = sideY + (i + 1) * tabH;
            boolean selected = i == tab && !searching;
            boolean hovered = Ui.inside(mouseX, mouseY, sideX, y, sideW, tabH - 1);
            g.blitSprite(selected ? Ui.TAB_SELECTED : hovered ? Ui.TAB_HOVER : Ui.TAB, sideX, y, sideW, tabH - 1);

            // Centres a 16-pixel item icon in the tab's visible height.
            int iconY = y + (tabH - 1 - 16) / 2;
            Component label;
            int color;
            if (i == GENERAL_TAB) {
                Ui.glyph(g, Ui.ICON_GEAR, sideX + 8, y + (tabH - 1 - 9) / 2,
                        selected ? 0xFF3FD1C3 : 0xFF8A90A8);
                label = Component.translatable("coworld.settings.general");
                color = selected ? 0xFF3FD1C3 : 0xFFEEF2FF;
            } else {
                ParamCategory category = ParamCategory.values()[i];
                g.pose().pushPose();
                g.pose().translate(sideX + 5, iconY + 2, 0);
                // At 0.75 scale the 16-pixel item icon shrinks to 12 pixels so it fits short tabs.
                g.pose().scale(0.75f, 0.75f, 1f);
                g.renderItem(new ItemStack(category.icon()), 0, 0);
                g.pose().popPose();
                label = Component.translatable(category.translationKey());
                // Category colors carry no alpha, so OR-ing in 0xFF000000 makes them opaque.
                color = selected ? (0xFF000000 | category.color()) : 0xFFEEF2FF;
            }

            // Active-count pill: how many of this group's parameters are on.
            int countWidth = 0;
            if (i != GENERAL_TAB) {
                // Counts only this category's parameters that are on; the pill is drawn only when
                // that count is above zero.
                int count = (int) Parameters.in(ParamCategory.values()[i]).stream().filter(this::isOn).count();
                if (count > 0) {
                    String text = Integer.toString(count);
                    countWidth = font.width(text) + 8;
                    g.blitSprite(Ui.BADGE_ON, sideX + sideW - 6 - countWidth, y + (tabH - 1 - 11) / 2, countWidth, 11);
                    g.drawString(font, text, sideX + sideW - 6 - countWidth + 4, y + (tabH - 1 - 11) / 2 + 2, 0xFF3FD1C3, false);
                }
            }
            // The label shrinks by the pill's width so the two never overlap.
            Ui.ellipsized(g, font, label, sideX + 22, y + (tabH - 1 - 8) / 2, sideW - 26 - countWidth - 4, color);
        }
    }

    // ------------------------------------------------------------- general tab

    private void renderGeneral(GuiGraphics g, int mouseX, int mouseY) {
        // Name.
        Ui.text(g, font, Component.translatable("coworld.settings.name"), contentX, contentY, 0xFF8A90A8);
        // Frame for the name box, which field() inset 5 pixels inside it.
        g.blitSprite(Ui.TEXT_FIELD, contentX, nameFieldY, contentW, 18);

        // Generator tiles.
        Ui.text(g, font, Component.translatable(mode == Mode.CREATE
                ? "coworld.settings.terrain" : "coworld.settings.terrain_fixed"), contentX, terrainLabelY, 0xFF8A90A8);
        int tileGap = 4;
        // Equal tile widths with 4-pixel gaps; with four generators and contentW 340 that is (340
        // - 12) / 4 = 82. generatorAt repeats this arithmetic and must stay in step with it.
        int tileW = (contentW - tileGap * (Visuals.GENERATORS.length - 1)) / Visuals.GENERATORS.length;
        for (int i = 0; i < Visuals.GENERATORS.length; i++) {
            String gen = Visuals.GENERATORS[i];
            int x = contentX + i * (tileW + tileGap);
            boolean selected = gen.equals(generator);
            // Only generators the kind allows can be picked, and only on
            // creation; the others dim and stop offering hover.
            boolean usable = mode == Mode.CREATE && kind.allows(WorldGenerator.byName(gen)) || selected;
            boolean hovered = usable && Ui.inside(mouseX, mouseY, x, tilesY, tileW, tileH);
            g.blitSprite(selected ? Ui.CARD_SELECTED : hovered ? Ui.CARD_HOVER : Ui.CARD, x, tilesY, tileW, tileH);
            if (!usable) {
                g.fill(x + 1, tilesY + 1, x + tileW - 1, tilesY + tileH - 1, 0x90080A10);
            }
            // Taller tiles move the icon down 5 pixels instead of 3.
            g.renderItem(Visuals.generatorIcon(gen), x + (tileW - 16) / 2, tilesY + (tileH >= 40 ? 5 : 3));
            Component label = Visuals.generatorName(gen);
            // The label is centred on its width, capped at the tile's inner width.
            int labelW = Math.min(font.width(label), tileW - 4);
            Ui.ellipsized(g, font, label, x + (tileW - labelW) / 2, tilesY + tileH - 12, tileW - 4,
                    selected ? 0xFF3FD1C3 : usable ? 0xFFEEF2FF : 0xFF5B6180);
        }

        // Seed + the two starting cycles.
        Ui.text(g, font, Component.translatable("coworld.settings.seed"), contentX, seedLabelY, 0xFF8A90A8);
        if (!optionButtons.isEmpty()) {
            // The options caption sits 10 pixels above the first option button, matching the space
            // init left for it.
            Ui.text(g, font, Component.translatable("coworld.settings.mode_options", kind.displayName()),
                    contentX, optionButtons.get(0).getY() - 10, 0xFF8A90A8);
        }
        g.blitSprite(Ui.TEXT_FIELD, contentX, seedFieldY, contentW, 18);
        // The note gets one line per 10 pixels left in the pane; 45 pixels of space allows 4
        // lines, and none when the note would start below the pane.
        Ui.wrapped(g, font, Component.translatable("coworld.settings.general_note"),
                contentX, noteY, contentW, Math.max(0, (contentY + contentH - noteY) / 10), 0xFF5B6180);
    }

    // ------------------------------------------------------------- parameters

    private void renderParameterList(GuiGraphics g, int mouseX, int mouseY) {
        // Search box.
        g.blitSprite(Ui.TEXT_FIELD, contentX, contentY, contentW, 18);
        Ui.glyph(g, Ui.ICON_SEARCH, contentX + 5, contentY + 5, 0xFF8A90A8);
        // The search box is moved to the frame's inset every frame.
        searchBox.setY(contentY + 5);

        List<WorldParameter> list = shown();
        // The list can shrink after a toggle, a search or a resize, so the scroll is clamped
        // before drawing.
        scroll = Mth.clamp(scroll, 0, maxScroll(list));
        if (list.isEmpty()) {
            Ui.centered(g, font, Component.translatable("coworld.settings.no_result"),
                    contentX + contentW / 2, listY + 30, 0xFF8A90A8);
            return;
        }

        boolean scrollable = maxScroll(list) > 0;
        // A 9-pixel strip is kept for the 6-pixel scrollbar when the list can scroll.
        int rowW = scrollable ? contentW - 9 : contentW;
        // Clips rows to the list area so partly scrolled rows don't paint over the search field or
        // the footer.
        g.enableScissor(contentX, listY, contentX + contentW, listY + listH);
        int y = listY - (int) scroll;
        // Outside the list the mouse is passed as -1, so rows hidden under the clip show no hover.
        boolean inList = Ui.inside(mouseX, mouseY, contentX, listY, contentW, listH);
        for (WorldParameter parameter : list) {
            int h = rowHeight(parameter);
            // Rows wholly above or below the visible band are skipped but still advance y.
            if (y + h >= listY && y <= listY + listH) {
                renderRow(g, parameter, contentX, y, rowW, h, inList ? mouseX : -1, inList ? mouseY : -1);
            }
            y += h + ROW_GAP;
        }
        g.disableScissor();

        if (scrollable) {
            int barX = contentX + contentW - 6;
            int total = contentHeight(list);
            // The thumb is as tall as the visible share of the list, at least 16; listH 200 and
            // content 500 give 200 * 200 / 500 = 80.
            int thumbH = Math.max(16, listH * listH / total);
            // Maps scroll 0..max onto the track's free travel; at half scroll with a 200 track and
            // an 80 thumb the thumb starts 60 pixels down.
            int thumbY = listY + (int) ((listH - thumbH) * (scroll / maxScroll(list)));
            g.fill(barX, listY, barX + 6, listY + listH, 0xFF0B0D14);
            // Stays highlighted during a drag, even when the mouse leaves the thumb.
            boolean overThumb = draggingScrollbar || Ui.inside(mouseX, mouseY, barX, thumbY, 6, thumbH);
            g.blitSprite(overThumb ? Ui.SCROLLBAR_HOVER : Ui.SCROLLBAR, barX, thumbY, 6, thumbH);
        }
    }

    private void renderRow(GuiGraphics g, WorldParameter parameter, int x, int y, int w, int h, int mouseX, int mouseY) {
        boolean on = isOn(parameter);
        boolean locked = locked(parameter);
        // Only the 44-pixel base card counts for hover; the slider and action bands do not.
        boolean hovered = !locked && Ui.inside(mouseX, mouseY, x, y, w, ROW_HEIGHT);

        g.blitSprite(on ? Ui.CARD_SELECTED : hovered ? Ui.CARD_HOVER : Ui.CARD, x, y, w, h);
        g.blitSprite(Ui.INSET, x + 6, y + 6, 22, 22);
        g.renderItem(parameter.icon(), x + 9, y + 9);
        if (locked) {
            // A muted wash over the icon.
            g.fill(x + 7, y + 7, x + 27, y + 27, 0x99080A10);
        }

        int textX = x + 34;
        // Width kept at the right for the toggle, lock or badge.
        int rightW = 34;   // toggle/pill column
        Component nameText = parameter.displayName();
        int nameColor = locked ? 0xFF5B6180 : on ? 0xFF3FD1C3 : 0xFFEEF2FF;
        // While searching, located parameters say where they live.
        boolean searching = !search.isBlank();
        // The name gets the width between the icon column and the toggle column, minus a category
        // badge when one is shown.
        int nameWidth = w - (textX - x) - rightW - 6;
        if (searching) {
            Component cat = Component.translatable(parameter.category().translationKey());
            int catW = font.width(cat) + 8;
            nameWidth -= catW + 4;
            // Search results show their category as a badge in the category's color, left of the
            // toggle column.
            Ui.badge(g, font, cat, x + w - rightW - 6 - catW, y + 5, Ui.BADGE_SOON,
                    0xFF000000 | parameter.category().color());
        }
        Ui.ellipsized(g, font, nameText, textX, y + 6, nameWidth, nameColor);
        // The description wraps to at most two lines in the same column as the name.
        Ui.wrapped(g, font, parameter.description(), textX, y + 18, w - (textX - x) - rightW - 8,
                2, locked ? 0xFF4A4F68 : 0xFF8A90A8);

        int toggleX = x + w - rightW + 2;
        int toggleY = y + 15;
        if (!parameter.implemented()) {
            // Unavailable parameters say why: a missing mod, or not built yet.
            Component soon = parameter == Parameters.PROXIMITY_VOICE
                    ? Component.translatable("coworld.settings.needs_voicechat")
                    : parameter.mod() != null
                    ? Component.translatable("coworld.settings.needs_mod", parameter.displayName())
                    : Component.translatable("coworld.settings.soon");
            int bw = font.width(soon) + 8;
            Ui.badge(g, font, soon, x + w - bw - 6, toggleY + 1, Ui.BADGE_SOON, 0xFF8A90A8);
        } else if (parameter.creationOnly() && mode == Mode.EDIT) {
            // Creation-only parameters in edit mode show a disabled toggle with a lock glyph above
            // it.
            g.blitSprite(Ui.TOGGLE_DISABLED, toggleX, toggleY, 26, 14);
            Ui.glyph(g, Ui.ICON_LOCK, toggleX + 8, toggleY - 11, 0xFF5B6180);
        } else {
            g.blitSprite(on ? Ui.TOGGLE_ON : Ui.TOGGLE_OFF, toggleX, toggleY, 26, 14);
        }

        // Slider row when a number is folded in.
        if (on && parameter.hasSetting()) {
            // The slider band starts 4 pixels above the base card's bottom, so clicks from
            // ROW_HEIGHT - 4 down hit the slider.
            renderSlider(g, parameter, x, y + ROW_HEIGHT - 4, w, mouseX, mouseY);
        }

        // Preview strip of the kit or banned items.
        List<ItemStack> items = preview(parameter);
        if (!items.isEmpty()) {
            int py = previewY(parameter, y);
            int fits = previewFits(w);
            for (int i = 0; i < Math.min(fits, items.size()); i++) {
                // Cells are 18 pixels apart, starting at the text column.
                int ix = sliderX(x) + i * 18;
                g.renderItem(items.get(i), ix, py);
                g.renderItemDecorations(font, items.get(i), ix, py);
            }
            if (items.size() > fits) {
                // Items that don't fit are summed up as "+N" right after the last cell drawn.
                g.drawString(font, "+" + (items.size() - fits), sliderX(x) + fits * 18 + 2,
                        py + 5, 0xFF8A90A8, false);
            }
        }

        // Command actions (kit / bancraft).
        int actionX = sliderX(x);
        // Actions sit in the bottom 16 pixels of the row, the same band clickRowAction and
        // mouseClicked test.
        int actionY = y + h - 16;
        for (RowAction action : rowActions(parameter)) {
            int aw = font.width(action.label()) + 8;
            // Actions that would run past the row's right inset are not drawn.
            if (actionX + aw > x + w - 6) {
                break;
            }
            boolean over = Ui.inside(mouseX, mouseY, actionX, actionY, aw, 12);
            Ui.badge(g, font, action.label(), actionX, actionY,
                    over ? Ui.BADGE_ON : Ui.BADGE_SOON, over ? 0xFFEEF2FF : 0xFF3FD1C3);
            actionX += aw + 4;
        }
    }

    /**
     * The slider, preview cells and row actions all start here, level with the name and
     * description text.
     */
    private int sliderX(int rowX) {
        return rowX + 34;
    }

    private int sliderWidth(int rowW) {
        // 70 pixels at the right are kept for the value readout, drawn 8 pixels past the track.
        return rowW - 34 - 70;   // value readout sits at the right
    }

    /** Drag slider beneath an enabled numeric parameter. */
    private void renderSlider(GuiGraphics g, WorldParameter parameter, int x, int y, int w, int mouseX, int mouseY) {
        WorldParameter.Setting setting = parameter.setting();
        // Unboxes the stored value; renderSlider is called only for enabled parameters, which
        // always have an entry.
        int value = params.get(parameter.id());
        int trackX = sliderX(x);
        int trackW = sliderWidth(w);
        // Math.max(1, ...) guards min == max; with min 0, max 10 and value 5 the ratio is 0.5.
        float ratio = (float) (value - setting.min()) / Math.max(1, setting.max() - setting.min());

        g.blitSprite(Ui.SLIDER_TRACK, trackX, y + 5, trackW, 6);
        // The fill is at least 4 pixels wide, so a value at the minimum still shows.
        g.blitSprite(Ui.SLIDER_FILL, trackX, y + 5, Math.max(4, (int) (trackW * ratio)), 6);
        // The 8-pixel knob moves over trackW - 8, so at ratio 1 its right edge meets the track's
        // end; a 200 track at 0.5 puts it 96 pixels in.
        int knobX = trackX + (int) ((trackW - 8) * ratio);
        boolean hover = draggingSlider == parameter || Ui.inside(mouseX, mouseY, trackX - 2, y, trackW + 4, 16);
        g.blitSprite(hover ? Ui.SLIDER_KNOB_HOVER : Ui.SLIDER_KNOB, knobX, y + 1, 8, 14);
        Component label = parameter.formatValue(value);
        g.drawString(font, label, trackX + trackW + 8, y + 4, 0xFFF2C94C, true);
    }

    private void renderFooter(GuiGraphics g) {
        int footerY = top + panelHeight - 27;
        Ui.divider(g, left + 10, footerY - 6, panelWidth - 20);

        // Transient notices take the footer over briefly.
        if (notice != null && System.currentTimeMillis() < noticeUntil) {
            Ui.ellipsized(g, font, notice, left + 12, footerY + 5,
                    panelWidth - (120 + 80 + 40), 0xFFF2C94C);
            return;
        }
        // "N active" summary.
        int count = params.size();
        Component summary = count == 0
                ? Component.translatable("coworld.settings.vanilla")
                : Component.translatable("coworld.settings.active_count", count);
        Ui.glyph(g, Ui.ICON_GEAR, left + 12, footerY + 4, count == 0 ? 0xFF5B6180 : 0xFF3FD1C3);
        Ui.text(g, font, summary, left + 25, footerY + 5, count == 0 ? 0xFF8A90A8 : 0xFFEEF2FF);
    }

    // ---------------------------------------------------------- row tooltips

    private void renderRowTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // No tooltips while waiting or outside the visible list.
        if (waiting || !Ui.inside(mouseX, mouseY, contentX, listY, contentW, listH)) {
            return;
        }
        WorldParameter parameter = rowAt(mouseY);
        if (parameter == null) {
            return;
        }
        // Preview cells get real item tooltips.
        List<ItemStack> items = preview(parameter);
        if (!items.isEmpty()) {
            int py = previewY(parameter, rowTop(parameter));
            // Recomputes the row width the same way renderParameterList does, so the cell hit
            // boxes line up.
            int rowW = maxScroll(shown()) > 0 ? contentW - 9 : contentW;
            int fits = previewFits(rowW);
            for (int i = 0; i < Math.min(fits, items.size()); i++) {
                // Each 16-pixel cell shows the item's own tooltip, and the parameter tooltip is
                // skipped.
                if (Ui.inside(mouseX, mouseY, sliderX(contentX) + i * 18, py, 16, 16)) {
                    g.renderTooltip(font, items.get(i), mouseX, mouseY);
                    return;
                }
            }
        }
        // Only the title area opens the parameter tooltip.
        int rowY = rowTop(parameter);
        // The hot area ends at the name's drawn width, measured from the text column.
        int nameEnd = contentX + 34 + font.width(parameter.displayName());
        // Only the top 30 pixels of a row, up to 4 pixels past the name, open the parameter
        // tooltip.
        if (mouseY > rowY + 30 || mouseX > nameEnd + 4) {
            return;
        }
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(parameter.displayName().copy().withStyle(s -> s.withColor(0xFFEEF2FF)).getVisualOrderText());
        // The description wraps to 220 pixels to keep the tooltip narrow.
        lines.addAll(font.split(parameter.description().copy().withStyle(ChatFormatting.GRAY), 220));
        if (!parameter.implemented()) {
            lines.add(Component.translatable("coworld.settings.soon_tooltip").withStyle(ChatFormatting.DARK_AQUA).getVisualOrderText());
        } else if (parameter.creationOnly()) {
            lines.add(Component.translatable("coworld.settings.creation_only").withStyle(ChatFormatting.GOLD).getVisualOrderText());
        }
        if (!parameter.conflicts().isEmpty()) {
            List<Component> names = parameter.conflicts().stream()
                    .map(Parameters::get).map(WorldParameter::displayName).toList();
            lines.addAll(font.split(Component.translatable("coworld.settings.conflicts", join(names))
                    .withStyle(ChatFormatting.RED), 220));
        }
        g.renderTooltip(font, lines, mouseX, mouseY);
    }

    private void renderGeneratorTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Dimmed tiles still get a tooltip; generatorAt does not check usability.
        int index = generatorAt(mouseX, mouseY);
        if (index < 0) {
            return;
        }
        String gen = Visuals.GENERATORS[index];
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Visuals.generatorName(gen).copy().withStyle(s -> s.withColor(0xFF3FD1C3)).getVisualOrderText());
        lines.addAll(font.split(Visuals.generatorDescription(gen).copy().withStyle(ChatFormatting.GRAY), 200));
        g.renderTooltip(font, lines, mouseX, mouseY);
    }

    @Nullable
    private WorldParameter rowAt(double mouseY) {
        // Walks rows with the same heights and gaps as the render pass; a mouse in a gap or below
        // the last row gives null.
        int y = listY - (int) scroll;
        for (WorldParameter parameter : shown()) {
            int h = rowHeight(parameter);
            if (mouseY >= y && mouseY < y + h) {
                return parameter;
            }
            y += h + ROW_GAP;
        }
        return null;
    }

    /** Absolute top y of {@code target}'s row under the current scroll. */
    private int rowTop(WorldParameter target) {
        // A target that isn't in the list gets the y just past the last row.
        int y = listY - (int) scroll;
        for (WorldParameter parameter : shown()) {
            if (parameter == target) {
                return y;
            }
            y += rowHeight(parameter) + ROW_GAP;
        }
        return y;
    }

    private int generatorAt(double mouseX, double mouseY) {
        int tileGap = 4;
        int tileW = (contentW - tileGap * (Visuals.GENERATORS.length - 1)) / Visuals.GENERATORS.length;
        for (int i = 0; i < Visuals.GENERATORS.length; i++) {
            // Uses the tile geometry renderGeneral draws with.
            if (Ui.inside(mouseX, mouseY, contentX + i * (tileW + tileGap), tilesY, tileW, tileH)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Swallowing clicks while waiting keeps widgets and rows from changing a request already
        // sent.
        if (waiting) {
            return true;   // swallow everything while the server thinks
        }
        // Widgets, such as buttons and edit boxes, get the click before the custom hit tests
        // below.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }
        // Sidebar tabs.
        for (int i = GENERAL_TAB; i < ParamCategory.values().length; i++) {
            if (Ui.inside(mouseX, mouseY, sideX, sideY + (i + 1) * tabH, sideW, tabH - 1)) {
                // Clicking the current tab still clears an active search; a plain click on it does
                // nothing.
                if (tab != i || !search.isEmpty()) {
                    tab = i;
                    scroll = 0;
                    search = "";
                    searchBox.setValue("");
                    ClientNet.playClick();
                    updateWidgets();
                }
                return true;
            }
        }
        if (tab == GENERAL_TAB) {
            int index = generatorAt(mouseX, mouseY);
            // A tile is picked only in create mode and only when the kind allows that generator.
            if (index >= 0 && mode == Mode.CREATE && kind.allows(WorldGenerator.byName(Visuals.GENERATORS[index]))) {
                generator = Visuals.GENERATORS[index];
                ClientNet.playClick();
                return true;
            }
            return false;
        }

        // Scrollbar drag grab.
        List<WorldParameter> list = shown();
        int barX = contentX + contentW - 6;
        // Grabbing anywhere on the track jumps the thumb to the mouse and starts a drag.
        if (maxScroll(list) > 0 && Ui.inside(mouseX, mouseY, barX, listY, 6, listH)) {
            draggingScrollbar = true;
            scrollToMouse(mouseY);
            return true;
        }
        // Row interactions: actions, preview, slider, toggle.
        if (Ui.inside(mouseX, mouseY, contentX, listY, contentW, listH)) {
            WorldParameter parameter = rowAt(mouseY);
            if (parameter == null) {
                return false;
            }
            int rowY = rowTop(parameter);
            // The bottom 16-pixel band runs row actions; a click that misses every action is still
            // consumed.
            if (mouseY >= rowY + rowHeight(parameter) - 16 && !rowActions(parameter).isEmpty()) {
                clickRowAction(parameter, contentX, rowY, mouseX, mouseY);
                return true;
            }
            // Clicks on the preview strip are consumed so they don't toggle the parameter.
            if (!preview(parameter).isEmpty() && mouseY >= previewY(parameter, rowY)
                    && mouseY < previewY(parameter, rowY) + 18) {
                return true;   // item cells: consumed, don't fall through to the toggle
            }
            // The slider band starts 4 pixels above the base card's bottom, matching where
            // renderRow draws it.
            if (isOn(parameter) && parameter.hasSetting() && mouseY >= rowY + ROW_HEIGHT - 4) {
                draggingSlider = parameter;
                dragSlider(mouseX);
                return true;
            }
            // Any other click on the row toggles it; locked rows and waiting are handled in
            // toggle.
            toggle(parameter);
            return true;
        }
        return false;
    }

    private void dragSlider(double mouseX) {
        WorldParameter parameter = draggingSlider;
        // Stops if the parameter was turned off, so no value is written for a parameter that isn't
        // on.
        if (parameter == null || !isOn(parameter)) {
            return;
        }
        boolean scrollable = maxScroll(shown()) > 0;
        // Same row width as the render pass, so the mouse maps onto the track the user sees.
        int rowW = scrollable ? contentW - 9 : contentW;
        int trackX = sliderX(contentX);
        int trackW = sliderWidth(rowW);
        WorldParameter.Setting setting = parameter.setting();
        // The knob travels inside the track, inset by half its width on each side.
        double ratio = Mth.clamp((mouseX - trackX - 4) / (trackW - 8), 0, 1);
        // With min 0 and max 10 a ratio of 0.5 rounds to 5; parameter.clamp then gets the final
        // say on the value.
        int value = parameter.clamp((int) Math.round(setting.min() + ratio * (setting.max() - setting.min())));
        params.put(parameter.id(), value);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // An active slider drag takes priority over the scrollbar and the widgets.
        if (draggingSlider != null) {
            dragSlider(mouseX);
            return true;
        }
        if (draggingScrollbar) {
            scrollToMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingSlider != null) {
            // The click sounds once when a slider drag ends, not on every step.
            ClientNet.playClick();
        }
        // Both drag states end on any release, whichever button it was.
        draggingSlider = null;
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void scrollToMouse(double mouseY) {
        List<WorldParameter> list = shown();
        // Same thumb height as the render pass; Math.max(1, ...) guards an empty list.
        int thumbH = Math.max(16, listH * listH / Math.max(1, contentHeight(list)));
        // Centres the thumb on the mouse: the offset past half a thumb over the free travel gives
        // a 0..1 ratio.
        double ratio = (mouseY - listY - thumbH / 2.0) / Math.max(1, listH - thumbH);
        scroll = Mth.clamp(ratio * maxScroll(list), 0, maxScroll(list));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (tab != GENERAL_TAB && Ui.inside(mouseX, mouseY, contentX, listY, contentW, listH)) {
            // Each wheel notch moves the list 24 pixels, clamped to the scroll range.
            scroll = Mth.clamp(scroll - scrollY * 24, 0, maxScroll(shown()));
            return true;
        }
        if (Ui.inside(mouseX, mouseY, sideX, sideY, sideW, contentH)) {
            // Wheeling up (positive scrollY) moves toward general and down toward the last
            // category, clamped at both ends; the search text is left as it is.
            int next = Mth.clamp(tab - (int) Math.signum(scrollY), GENERAL_TAB, ParamCategory.values().length - 1);
            if (next != tab) {
                tab = next;
                scroll = 0;
                updateWidgets();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void tick() {
        super.tick();
        // Refreshing every tick keeps the submit button's state in line with the name typed.
        updateWidgets();
    }

    private void submit() {
        if (waiting || name.isBlank()) {
            return;
        }
        // A new world sends an empty id and seed 0 here, and its seed text travels separately in
        // the create payload; modeOptions is copied so later edits don't change what was sent.
        WorldSettings settings = new WorldSettings(
                original != null ? original.id() : "", name.strip(), generator,
                original != null ? original.seed() : 0L,
                gameType, difficulty, new ParamValues(params), kind.getName(),
                modeOptions.copy()).withInventoryLink(inventoryLink);
        // Set before sending so a second click cannot send again; updateWidgets then disables both
        // buttons.
        waiting = true;
        updateWidgets();
        if (mode == Mode.CREATE) {
            // The create payload carries the seed text along with the settings; an edit sends the
            // settings only.
            ClientNet.send(new CreateWorldPayload(settings, seedText.strip()));
        } else {
            ClientNet.send(new WorldSettingsPayload(settings));
        }
    }

    @Override
    public void onClose() {
        // Closing, including by Escape, is ignored while a request is pending, so onResult always
        // finds this screen open.
        if (waiting) {
            return;
        }
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen instead of pausing.
        return false;
    }
}
