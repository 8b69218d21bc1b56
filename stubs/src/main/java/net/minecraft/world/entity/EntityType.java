// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EntityType): a factory with a category, registered by name.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Registers each entity type at class load under its name in the default namespace, with the
 * translation key entity.minecraft. plus that name; create runs the stored factory, and spawn
 * places, prepares and adds what create built. Types without a class of their own here build a
 * bare anonymous Mob, Monster, Animal, Raider or AbstractHorse, and drowned, husk and zombie
 * villager build a plain Zombie, where the game builds each type's own class, so instanceof checks
 * against those classes differ.
 */
public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Mob> ALLAY = register("allay", (t, l) -> new Mob(t, l) { }, MobCategory.CREATURE);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, MobCategory.MISC);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC);
    public static final EntityType<Mob> BAT = register("bat", (t, l) -> new Mob(t, l) { }, MobCategory.AMBIENT);
    public static final EntityType<Bee> BEE = register("bee", Bee::new, MobCategory.CREATURE);
    public static final EntityType<Monster> BLAZE = register("blaze", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Cat> CAT = register("cat", Cat::new, MobCategory.CREATURE);
    public static final EntityType<Monster> CAVE_SPIDER = register("cave_spider", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
    public static final EntityType<Donkey> DONKEY = register("donkey", Donkey::new, MobCategory.CREATURE);
    public static final EntityType<Zombie> DROWNED = register("drowned", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> ENDERMAN = register("enderman", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER);
    public static final EntityType<Raider> EVOKER = register("evoker", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new, MobCategory.MISC);
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", LargeFireball::new, MobCategory.MISC);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, MobCategory.MISC);
    public static final EntityType<Animal> FROG = register("frog", (t, l) -> new Animal(t, l) { }, MobCategory.CREATURE);
    public static final EntityType<Monster> GHAST = register("ghast", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> GIANT = register("giant", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Mob> GLOW_SQUID = register("glow_squid", (t, l) -> new Mob(t, l) { }, MobCategory.UNDERGROUND_WATER_CREATURE);
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Hoglin::new, MobCategory.MONSTER);
    public static final EntityType<Horse> HORSE = register("horse", Horse::new, MobCategory.CREATURE);
    public static final EntityType<Zombie> HUSK = register("husk", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<Raider> ILLUSIONER = register("illusioner", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, MobCategory.MISC);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    public static final EntityType<Llama> LLAMA = register("llama", Llama::new, MobCategory.CREATURE);
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", MagmaCube::new, MobCategory.MONSTER);
    public static final EntityType<Animal> MOOSHROOM = register("mooshroom", (t, l) -> new Animal(t, l) { }, MobCategory.CREATURE);
    public static final EntityType<Parrot> PARROT = register("parrot", Parrot::new, MobCategory.CREATURE);
    public static final EntityType<Monster> PHANTOM = register("phantom", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE);
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", PiglinBrute::new, MobCategory.MONSTER);
    public static final EntityType<Raider> PILLAGER = register("pillager", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, MobCategory.CREATURE);
    public static final EntityType<Raider> RAVAGER = register("ravager", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE);
    public static final EntityType<Monster> SILVERFISH = register("silverfish", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> SKELETON = register("skeleton", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, MobCategory.MONSTER);
    public static final EntityType<Mob> SNOW_GOLEM = register("snow_golem", (t, l) -> new Mob(t, l) { }, MobCategory.MISC);
    public static final EntityType<Monster> SPIDER = register("spider", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> STRAY = register("stray", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new, MobCategory.MISC);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, MobCategory.MISC);
    public static final EntityType<Monster> VEX = register("vex", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC);
    public static final EntityType<Raider> VINDICATOR = register("vindicator", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", WanderingTrader::new, MobCategory.CREATURE);
    public static final EntityType<Monster> WARDEN = register("warden", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Raider> WITCH = register("witch", (t, l) -> new Raider(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> WITHER = register("wither", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", (t, l) -> new Monster(t, l) { }, MobCategory.MONSTER);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, MobCategory.CREATURE);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER);
    public static final EntityType<AbstractHorse> ZOMBIE_HORSE = register("zombie_horse", (t, l) -> new AbstractHorse(t, l) { }, MobCategory.CREATURE);
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = register("zombie_villager", Zombie::new, MobCategory.MONSTER);
    /**
     * With no factory, create and spawn give null and canSummon is false; in the game canSummon
     * comes from a builder flag rather than from the factory.
     */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                new EntityType<>(factory, category, "entity.minecraft." + name));
    }

    public T create(Level level) {
        // Null only for a null factory here; the game's create also gives null when the type is
        // not enabled for the level's features.
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Creates the entity at the block (centred); a mob goes through the NeoForge finalize-spawn event
     * and is prepared unless that is cancelled; then it is added with its passengers.
     */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, reason));
            if (event.isSpawnCancelled()) return null;
            if (!event.isCanceled()) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntityWithPassengers(entity);
        return entity;
    }

    public MobCategory getCategory() { return category; }
    public String getDescriptionId() { return descriptionId; }
    public Component getDescription() { return Component.translatable(descriptionId); }
    public boolean canSummon() { return factory != null; }
    /**
     * Every type counts as enabled in this stub, while the game checks the type's required feature
     * flags against the given set.
     */
    public boolean isEnabled(FeatureFlagSet features) { return true; }

    @Override
    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) { return entity.getType() == this ? (T) entity : null; }

    @Override
    public Class<? extends Entity> getBaseClass() { return Entity.class; }

    @Override
    public String toString() { return descriptionId; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
