// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model.EntityModel): the model type of an entity renderer; no geometry.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
