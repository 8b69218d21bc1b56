package com.belrovio.coworld.param;

import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A single world parameter: a named, iconified toggle (optionally with an adjustable value)
 * that changes how a Co-World behaves. The effect is attached with {@link #hook(Hook)}.
 */
public final class WorldParameter {
	/**
	 * Describes how a parameter reacts to being switched on, changed, or switched off.
	 */
	public interface Hook {
		/** Called once when the parameter becomes active, with its already-clamped value. */
		void onActivate(WorldGroup group, int value);

		/** Called when an already-active parameter's clamped value changes. Defaults to re-activation. */
		default void onChange(WorldGroup group, int oldValue, int newValue) {
			// The default does not call onDeactivate first, so onActivate must cope with running
			// on an already-active group.
			onActivate(group, newValue);
		}

		/** Called when the parameter is switched off. */
		void onDeactivate(WorldGroup group);
	}

	/** Optional numeric setting exposed by a parameter. */
	public record Setting(int min, int max, int step, int defaultValue, String unit, List<String> choices) {
		public Setting(int min, int max, int step, int defaultValue, String unit) {
			// With no choices, format() always shows the value with the unit key.
			this(min, max, step, defaultValue, unit, List.of());
		}

		public int clamp(int value) {
			int clamped = Math.max(min, Math.min(max, value));
			// Snaps to the step grid counted from min, rounding to the nearest step. With min 0,
			// max 100 and step 5, a request of 12 gives 10 and 13 gives 15.
			return min + Math.round((clamped - min) / (float)step) * step;
		}

		public Component format(int value) {
			// With choices, the value is an index; anything out of range shows the first or last
			// choice.
			if (!choices.isEmpty()) return Component.translatable(choices.get(Math.max(0, Math.min(choices.size() - 1, value))));
			return Component.translatable("coworld.unit." + unit, value);
		}
	}

	private final ResourceLocation id;
	private final ParamCategory category;
	private final Supplier<Item> icon;
	@Nullable private final Setting setting;
	private final Set<ResourceLocation> conflicts;
	/**
	 * Starts empty; it can only be filled through the live set returned by requires().
	 */
	private final Set<ResourceLocation> requires = new HashSet<>();
	private final boolean implemented;
	private final boolean creationOnly;
	/**
	 * Hooks run in the order they were attached.
	 */
	private final List<Hook> hooks = new ArrayList<>();
	@Nullable private final String mod;

	WorldParameter(
			ResourceLocation id,
			ParamCategory category,
			Supplier<Item> icon,
			@Nullable Setting setting,
			Set<ResourceLocation> conflicts,
			boolean implemented,
			boolean creationOnly,
			@Nullable String mod) {
		this.mod = mod;
		this.id = id;
		this.category = category;
		this.icon = icon;
		this.setting = setting;
		this.conflicts = conflicts;
		this.implemented = implemented;
		this.creationOnly = creationOnly;
	}

	/** Stable registry id. */
	public ResourceLocation id() {
		return id;
	}

	/** UI category for grouping. */
	public ParamCategory category() {
		return category;
	}

	/** A fresh stack of this parameter's menu icon. */
	public ItemStack icon() {
		// A new stack on every call, so callers may change it without affecting later calls.
		return new ItemStack(icon.get());
	}

	/** The numeric setting, or {@code null} for a pure on/off toggle. */
	@Nullable
	public Setting setting() {
		return setting;
	}

	/** Whether this is an adjustable value rather than a plain toggle. */
	public boolean hasSetting() {
		return setting != null;
	}

	/** Parameters that cannot be active at the same time as this one. */
	public Set<ResourceLocation> conflicts() {
		return conflicts;
	}

	/** Parameters that must be active when this one is selected. */
	public Set<ResourceLocation> requires() {
		return requires;
	}

	/** Whether this parameter is implemented; unimplemented ones are ignored when sanitizing. */
	public boolean implemented() {
		return implemented;
	}

	/** Whether this can only exist in a world created with the parameter enabled. */
	public boolean creationOnly() {
		return creationOnly;
	}

	/** The owning mod, or {@code null} if none was given. */
	@Nullable
	public String mod() {
		return mod;
	}

	/** The setting's default value, or 1 for a plain toggle. */
	public int defaultValue() {
		// Matches clamp(), which also gives 1 for toggles.
		return setting != null ? setting.defaultValue() : 1;
	}

	/** Clamps a requested value to this parameter's valid range/step; plain toggles always yield 1. */
	public int clamp(int value) {
		return setting != null ? setting.clamp(value) : 1;
	}

	/** Translation keys are derived from the id's path: {@code coworld.param.<path>} etc. */
	public Component displayName() {
		return Component.translatable("coworld.param." + id.getPath());
	}

	public Component description() {
		return Component.translatable("coworld.param." + id.getPath() + ".desc");
	}

	public Component formatValue(int value) {
		return setting != null ? setting.format(value) : Component.empty();
	}

	/** Attaches a behavior to run whenever this parameter is switched on, changed or switched off in a world. */
	public WorldParameter hook(Hook hook) {
		// Hooks are not de-duplicated; attaching the same hook twice makes it run twice.
		hooks.add(hook);
		return this;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	List<Hook> hooks() {
		return hooks;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
