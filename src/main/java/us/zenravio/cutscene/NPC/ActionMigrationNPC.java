package us.zenravio.cutscene.NPC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Main.CutScene;

/**
 * Spawns one cutscene NPC for the watching player from the "scenes.<IndexInList>.<npc>" config
 * section. It then walks the NPC through the stored path goals for as long as the player stays in
 * the scene.
 */
public class ActionMigrationNPC {

    /**
     * Turns a config material name such as "DIAMOND_HELMET" into a one-item stack. Callers default
     * every unset slot to "AIR", and an unknown name also gives AIR.
     */
    public static ItemStack combinedItemStack(String materialName){
        Material material = Material.getMaterial(materialName);
        return new ItemStack(material != null ? material : Material.AIR);
    }

    public static void Apply(Player p, int IndexInList, String npc){
        FileConfiguration config = CutScene.plugin.getConfig();
        List<Location> paths = new ArrayList<>();
        String skin = config.getString("scenes." + IndexInList + "." + npc + ".skin");

        // get the world from the plugin config
        World world = Bukkit.getWorld(config.getString("scenes." + IndexInList + "." + "world", "world")); // if not set, get world name

        // get the required position ig from the config file
        double x = config.getDouble("scenes." + IndexInList + "." + npc + ".x");
        double y = config.getDouble("scenes." + IndexInList + "." + npc + ".y");
        double z = config.getDouble("scenes." + IndexInList + "." + npc + ".z");
        // get the required yaw angle from the config file
        double yaw = config.getDouble("scenes." + IndexInList + "." + npc + ".yaw");
        // get the required pitch angle from the config file
        double pitch = config.getDouble("scenes." + IndexInList + "." + npc + ".pitch");
        // append the corresponding position as well as yaw pitch information to the variable loc where loc is thus pointing to a specific position within the minecraft world with required direction at start.
        Location loc = new Location(world, x, y, z, (float) yaw, (float)pitch);

        float speed = (float) config.getDouble("scenes." + IndexInList + "." + npc + ".speed", 1.0);

        boolean hideNPC = config.getBoolean("scenes." + IndexInList + "." + npc + ".statusHideNPC", false);

        String helmet = config.getString("scenes." + IndexInList + "." + npc + ".helmet", "AIR");
        String chestplate = config.getString("scenes." + IndexInList + "." + npc + ".chestplate", "AIR");
        String leggings = config.getString("scenes." + IndexInList + "." + npc + ".leggings", "AIR");
        String boots = config.getString("scenes." + IndexInList + "." + npc + ".boots", "AIR");
        String mainHand = config.getString("scenes." + IndexInList + "." + npc + ".mainhand", "AIR");
        String offHand = config.getString("scenes." + IndexInList + "." + npc + ".offhand", "AIR");

        // Replacing "%player%" with the viewer's name lets one scene dress the NPC in each
        // watching player's own skin.
        if (skin != null && skin.contains("%player%")) {
            skin = skin.replace("%player%", p.getName());
        }

        NPC npcpath = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");
        SkinTrait skinTrait = npcpath.getOrAddTrait(SkinTrait.class);

        // Without a skin key the NPC keeps its default skin.
        if (skin != null) skinTrait.setSkinName(skin);
        // The name is only a colour code with no text after it, so the nameplate shows nothing.
        npcpath.setName("§e");
        npcpath.setProtected(true);
        // Speed multiplies the navigator's default speed, and falls back to 1.0 when the key is
        // missing.
        npcpath.getNavigator().getDefaultParameters().speedModifier(speed);


        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.HELMET, combinedItemStack(helmet));
        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.CHESTPLATE, combinedItemStack(chestplate));
        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.LEGGINGS, combinedItemStack(leggings));
        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.BOOTS, combinedItemStack(boots));
        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.HAND, combinedItemStack(mainHand));
        npcpath.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.OFF_HAND, combinedItemStack(offHand));

        npcpath.spawn(loc);
        ((Player) npcpath.getEntity()).setGravity(true);

        // Hiding runs again every 5 ticks, starting after 10, so players who join mid-scene are
        // hidden from too. It stops once the NPC despawns.
        if (hideNPC) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!npcpath.isSpawned()) {
                        this.cancel();
                        return;
                    }
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        if (!player.equals(p)) {
                            player.hidePlayer(CutScene.plugin, (Player) npcpath.getEntity());
                        }
                    }
                }
            }.runTaskTimer(CutScene.plugin, 10, 5);
        }

        if (config.contains("scenes." + IndexInList)) {
            String basePath = "scenes." + IndexInList;


            int goalIndex = 0;
            // Goals are read as pathGoal0, pathGoal1 and so on, and reading stops at the first
            // missing index. With pathGoal0 and pathGoal2 set, only pathGoal0 is used.
            while (config.contains(basePath + "." + npc + ".pathGoal" + goalIndex)) {
                double px = config.getDouble(basePath + "." + npc + ".pathGoal" + goalIndex + ".x");
                double py = config.getDouble(basePath + "." + npc + ".pathGoal" + goalIndex + ".y");
                double pz = config.getDouble(basePath + "." + npc + ".pathGoal" + goalIndex + ".z");

                // Each goal sits one block below its configured y, for example y 65 becomes 64.
                paths.add(new Location(world, px, py -1, pz));
                goalIndex++;
            }
        }

        // The NPC heads for the first goal at once, so the first run below finds it navigating
        // and does not count that goal as reached.
        if (!paths.isEmpty()) npcpath.getNavigator().setTarget(paths.get(0));

        new BukkitRunnable() {
            int pathIndex = 0;
            boolean waiting = false;

            @Override
            public void run() {
                // The NPC is destroyed as soon as it despawns or the player leaves
                // isCurrentInAKingscene, so it never outlives the scene.
                if (!npcpath.isSpawned() || !AdvancedCameraListener.isCurrentInAKingscene.contains(p)) {
                    npcpath.destroy();
                    this.cancel();
                    return;
                }

                // With no goals the NPC stays at its spawn point. After the last goal, pathIndex
                // equals paths.size(), so the final target is simply kept.
                if (paths.isEmpty() || pathIndex >= paths.size()) return;

                Location goal = paths.get(pathIndex);

                // The goal is read before the increment, so this run still targets the current
                // goal and the next one is picked up on a later run. "waiting" blocks a second
                // advance during the 20-tick pause.
                if (!npcpath.getNavigator().isNavigating() && !waiting) {
                    pathIndex++;

                    waiting = true;
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                        waiting = false;
                    }, 20L); // 1-sekundomi pauzo inter paŝoj
                }

                // The target is set again on every run, every 5 ticks, even while navigating.
                npcpath.getNavigator().setTarget(goal);
            }
        }.runTaskTimer(CutScene.plugin, 10, 5);


    }
}
