// Stand-in for Minecraft 1.21.1 (net.minecraft.world.scores.Team): a team's rules.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other == this;
    }

    public abstract String getName();

    public abstract boolean isAllowFriendlyFire();

    public abstract boolean canSeeFriendlyInvisibles();

    public abstract CollisionRule getCollisionRule();

    public abstract Collection<String> getPlayers();

    public enum CollisionRule { ALWAYS, NEVER, PUSH_OTHER_TEAMS, PUSH_OWN_TEAM }

    public enum Visibility { ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM }
}
