// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.LivingEntity): health, attributes, effects, equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Keeps health, absorption, attributes, effects and equipment in plain maps and fields, and sends
 * damage, death, healing and drops through NeoForge events, leaving out much of the game's
 * arithmetic.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    protected Player lastHurtByPlayer;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // Attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Any attribute is created on first request, so this never gives null, whereas the game
        // gives null for an attribute the type does not have.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }

    // Health

    public float getHealth() { return health; }
    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
        if (this.health > 0.0F) dead = false;
    }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only floored at zero; the game also caps absorption at the max-absorption attribute.
     */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (health > 0.0F) setHealth(health + event.getAmount());
    }

    /** Applies the damage (absorption first) after the NeoForge damage events; a lethal hit calls {@link #die}. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armor, resistance, enchantment, shield or hurt-cooldown reduction happens here; the
        // amount from the events goes straight to absorption and health.
        if (isRemoved() || health <= 0.0F || level().isClientSide) return false;
        if (isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        float damage = incoming.getAmount();
        if (damage <= 0.0F) return false;
        if (source.getEntity() instanceof Player player) lastHurtByPlayer = player;
        if (source.getEntity() instanceof LivingEntity mob) lastHurtByMob = mob;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, damage));
        float dealt = Math.max(0.0F, pre.getNewDamage());
        float absorbed = Math.min(absorptionAmount, dealt);
        setAbsorptionAmount(absorptionAmount - absorbed);
        float toHealth = dealt - absorbed;
        if (toHealth > 0.0F) {
            combatTracker.recordDamage(source, toHealth);
            health = Math.max(0.0F, health - toHealth);
        }
        hurtMarked = true;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
        if (health <= 0.0F) die(source);
        return true;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return isInvulnerable() && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Posts the death event; if not cancelled, the entity dies and drops its loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0.0F) health = Math.min(1.0F, getMaxHealth());
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        // Removal is immediate here, with no death animation ticks as in the game.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        Collection<ItemEntity> old = captureDrops(new ArrayList<>());
        dropFromLootTable(level);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(old);
        boolean recentlyHit = lastHurtByPlayer != null;
        // Experience drops whether or not a player hit recently, and recentlyHit is true once any
        // player has hurt it, unlike the game's short window.
        LivingExperienceDropEvent xp = NeoForge.EVENT_BUS.post(
                new LivingExperienceDropEvent(this, getExperienceReward(level, source.getEntity())));
        if (!xp.isCanceled()) ExperienceOrb.award(level, position(), xp.getDroppedExperience());
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity drop : drops) level.addFreshEntity(drop);
        }
    }

    /** The loot of the entity's type (entities/ID) where the game's data has a table here (a pig's porkchops). */
    protected void dropFromLootTable(ServerLevel level) {
        level.getServer().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType()).withPrefix("entities/")))
                .getRandomItems(new net.minecraft.world.level.storage.loot.LootParams.Builder(level).create(), random).forEach(this::spawnAtLocation);
    }

    /** Drops what the entity wears or holds. */
    protected void dropEquipment() {
        // The game's base LivingEntity drops no equipment in this method; this stub drops every
        // item.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    protected int getExperienceReward(ServerLevel level, Entity killer) { return 0; }

    public CombatTracker getCombatTracker() { return combatTracker; }

    /** The entity credited with a kill: the last player or mob that hurt this one. */
    public LivingEntity getKillCredit() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    // Effects

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /**
     * No applicability or added effect events are posted here, unlike NeoForge.
     */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        Holder<MobEffect> effect = instance.getEffect();
        if (effect.value().isInstantenous()) {
            applyInstantEffect(effect, instance.getAmplifier());
            return true;
        }
        MobEffectInstance current = activeEffects.get(effect);
        if (current == null) {
            activeEffects.put(effect, new MobEffectInstance(instance));
            onEffectAdded(instance);
            return true;
        }
        boolean changed = current.update(instance);
        if (changed) onEffectAdded(current);
        return changed;
    }

    private void onEffectAdded(MobEffectInstance instance) {
        if (instance.is(MobEffects.ABSORPTION)) {
            setAbsorptionAmount(Math.max(absorptionAmount, 4.0F * (instance.getAmplifier() + 1)));
        }
    }

    /** Instant effects act at once: healing, harming and (for players) saturation. */
    protected void applyInstantEffect(Holder<MobEffect> effect, int amplifier) {
        // Undead are not reversed and saturation is not applied here, unlike the game.
        if (effect.equals(MobEffects.HEAL)) heal(Math.max(4 << amplifier, 0));
        else if (effect.equals(MobEffects.HARM)) hurt(damageSources().magic(), 6 << amplifier);
    }

    @Override
    public boolean isInvisible() { return activeEffects.containsKey(MobEffects.INVISIBILITY); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null && removed.is(MobEffects.ABSORPTION)) setAbsorptionAmount(0.0F);
        return removed != null;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        return true;
    }

    /** Counts effect durations down and removes the expired ones. */
    protected void tickEffects() {
        // Durations only; effects such as poison or regeneration do nothing per tick here.
        List<Holder<MobEffect>> expired = new ArrayList<>();
        for (Map.Entry<Holder<MobEffect>, MobEffectInstance> entry : activeEffects.entrySet()) {
            if (!entry.getValue().tickDown()) expired.add(entry.getKey());
        }
        expired.forEach(this::removeEffect);
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Armor goes to its own slot; anything else is held in the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        // Only armor items are placed; the game also sends other equippable items, such as an
        // elytra, to their slot.
        if (stack.getItem() instanceof ArmorItem armor) return armor.getEquipmentSlot();
        return EquipmentSlot.MAINHAND;
    }

    @Override
    public ItemStack getWeaponItem() { return getMainHandItem(); }

    public boolean isBaby() { return false; }

    public boolean onClimbable() {
        return !isSpectatorMode() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    private boolean isSpectatorMode() { return this instanceof Player player && player.isSpectator(); }

    /** Moves the entity to the spot if the level has that position loaded (no collision check here). */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        if (!level().isLoaded(BlockPos.containing(x, y, z))) return false;
        teleportTo(x, y, z);
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        ListTag saved = new ListTag();
        for (AttributeInstance instance : attributes.values()) saved.add(instance.save());
        tag.put("attributes", saved);
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.save());
            tag.put("active_effects", effects);
        }
    }

    /** Attributes come first, so the saved health is held to the saved maximum. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        absorptionAmount = tag.getFloat("AbsorptionAmount");
        for (Tag t : tag.getList("attributes", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.tryParse(saved.getString("id"));
            if (id != null) BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(a -> getAttribute(a).load(saved));
        }
        for (Tag t : tag.getList("active_effects", Tag.TAG_COMPOUND)) {
            MobEffectInstance effect = MobEffectInstance.load((CompoundTag) t);
            if (effect != null) activeEffects.put(effect.getEffect(), effect);
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
