package com.belrovio.coworld.param;

import com.belrovio.coworld.CoWorld;
import com.belrovio.coworld.world.CoWorldLevel;
import com.belrovio.coworld.world.CoWorldManager;
import com.belrovio.coworld.world.WorldGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Read + apply side of the world-parameter system. {@link #apply} mutates a group's parameter set
 * and runs the registered activate/deactivate hooks. Sanitizing enforces registration, the
 * implementation flag, conflicts and dependencies.
 */
public final class WorldParams {
	private WorldParams() {
	}

	public static ParamValues of(Level level) {
		if (!(level instanceof CoWorldLevel coLevel)) return ParamValues.EMPTY;
		return CoWorldManager.get(coLevel.worldId()).map(WorldGroup::params).orElse(ParamValues.EMPTY);
	}

	public static boolean isActive(Level level, WorldParameter parameter) {
		// Levels that are not Co-World levels never have active parameters.
		return level instanceof CoWorldLevel && of(level).isActive(parameter);
	}

	/** Resolved value of a parameter for this level. */
	public static int value(Level level, WorldParameter parameter) {
		return of(level).value(parameter);
	}

	/**
	 * Normalizes a requested set: unknown, unimplemented, conflicting or creation-only changes are
	 * ignored, values are clamped, and dependencies are satisfied.
	 */
	public static ParamValues sanitize(ParamValues requested, ParamValues current, boolean creating) {
		Map<ResourceLocation, Integer> result = new LinkedHashMap<>();
		for (var entry : requested.asMap().entrySet()) {
			WorldParameter parameter = Parameters.get(entry.getKey());
			// Unknown and unimplemented ids are dropped without notice.
			if (parameter == null || !parameter.implemented()) continue;
			if (parameter.creationOnly() && !creating) {
				// Outside creation, the requested value is ignored; an already-active parameter
				// keeps its current value and an inactive one stays off.
				if (current.isActive(parameter)) result.put(parameter.id(), current.value(parameter));
				continue;
			}
			// Only this parameter's own conflict list is checked, and only against entries already
			// accepted, so the earlier entry in the request wins.
			boolean clash = parameter.conflicts().stream().anyMatch(result::containsKey);
			if (!clash) {
				result.put(parameter.id(), parameter.clamp(entry.getValue()));
			}
		}
		boolean added;
		do {
			added = false;
			for (WorldParameter parameter : List.copyOf(Parameters.all())) {
				if (!result.containsKey(parameter.id())) continue;
				for (ResourceLocation required : parameter.requires()) {
					WorldParameter requirement = Parameters.get(required);
					// A requirement takes the clamped requested value if there is one, else its default.
					// Requirements of an added requirement are covered by repeating the pass until
					// nothing more is added.
					if (requirement != null && requirement.implemented() && !result.containsKey(required)) {
						// An active creation-only requirement is kept below with its current value. One
						// that cannot be turned on here, being creation-only outside creation or in
						// conflict with an accepted entry, drops the parameter that needs it.
						if (requirement.creationOnly() && !creating && current.isActive(requirement)) continue;
						if (requirement.creationOnly() && !creating || requirement.conflicts().stream().anyMatch(result::containsKey)) {
							result.remove(parameter.id());
							break;
						}
						result.put(required, requirement.clamp(requested.asMap().getOrDefault(required, requirement.defaultValue())));
						added = true;
					}
				}
			}
		} while (added);
		if (!creating) {
			for (WorldParameter parameter : Parameters.all()) {
				// Creation-only parameters that are active stay active whatever the request says.
				if (parameter.creationOnly() && current.isActive(parameter)) result.putIfAbsent(parameter.id(), current.value(parameter));
			}
		}
		return new ParamValues(result);
	}

	/**
	 * Applies a parameter set to a group, running deactivate/activate hooks for any changes and
	 * persisting the new set. Returns the parameters whose activation state or clamped value changed.
	 */
	public static List<WorldParameter> apply(WorldGroup group, ParamValues requested) {
		return apply(group, requested, false);
	}

	public static List<WorldParameter> apply(WorldGroup group, ParamValues requested, boolean creating) {
		ParamValues before = group.params();
		ParamValues after = sanitize(requested, before, creating);

		List<WorldParameter> changed = new ArrayList<>();
		// Run teardown before replacing the authoritative parameter set.
		for (WorldParameter p : Parameters.all()) {
			if (before.isActive(p) && !after.isActive(p)) {
				p.hooks().forEach(h -> runSafely(p, () -> h.onDeactivate(group)));
				changed.add(p);
			}
		}

		CoWorldManager.updateDefinition(group, group.definition().withParams(after.save()));

		// Activate and change hooks run only after the new set has been stored.
		for (WorldParameter p : Parameters.all()) {
			boolean wasOn = before.isActive(p);
			if (!after.isActive(p)) continue;
			int value = after.value(p);
			if (!wasOn) {
				p.hooks().forEach(h -> runSafely(p, () -> h.onActivate(group, value)));
				changed.add(p);
			} else if (before.value(p) != value) {
				int old = before.value(p);
				p.hooks().forEach(h -> runSafely(p, () -> h.onChange(group, old, value)));
				changed.add(p);
			}
		}
		// The event fires only when at least one parameter changed.
		if (!changed.isEmpty()) ParamEvents.onParamsChanged(group, changed);
		return changed;
	}

	private static void runSafely(WorldParameter parameter, Runnable action) {
		// One failing hook is logged and the remaining hooks still run; Errors are not caught.
		try {
			action.run();
		} catch (RuntimeException exception) {
			CoWorld.LOGGER.error("World parameter {} failed to apply", parameter.id(), exception);
		}
	}
}
