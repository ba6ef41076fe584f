/*
 * Runs the cutscene actions stored under one scene of the plugin config for a single player at one
 * position step. Go walks the child keys of scenes.<sceneID>, picks the action type from each
 * key's prefix, and fires an action only when its configured entrance position equals the given
 * position. Before acting it checks AdvancedCameraListener.getPlayerCutsceneID, so actions are
 * dropped once the player is no longer in CutsceneID. The action bar is the one action that is
 * scheduled: it repeats on a timer and rechecks the cutscene on each run.
 */
package us.zenravio.cutscene.Main;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Inventory.ActionSoundInventory;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.NPC.ActionMigrationNPC;

public class HandleActionsByPosition {

    // Runs every action of the scene whose entrance position matches, as long as the player is still in the given cutscene.
    public static void Go(final Player player, final int sceneID, final int position,final int CutsceneID) {
        // A scene with no config entry does nothing; each direct child key names one action, and
        // its fields are read by appending their names to that key's path.
        if(CutScene.config.contains("scenes."+sceneID)){
            final String sceneS = "scenes."+sceneID;
            for (String sceneKey : CutScene.config.getConfigurationSection(sceneS).getKeys(false)) {
                if(sceneKey.startsWith("titleID")){
                    final String sceneTitle = sceneS+"."+sceneKey;
                    String titleLine1 = CutScene.config.getString(sceneTitle+".titleLine1", "Default First Line");
                    String titleLine2 = CutScene.config.getString(sceneTitle+".titleLine2", "Default Second Line");
                    // A missing titleEntrancePosition reads as -1 rather than 0, so such a title
                    // matches only a position of -1.
                    int titleEntrancePosition = CutScene.config.getInt(sceneTitle+".titleEntrancePosition", -1);
                    if(titleEntrancePosition == position){
                        // Fade-in and fade-out are fixed at 10 ticks each; only the stay comes
                        // from config, e.g. titleStay 3 gives 60 ticks.
                        int titleStay = CutScene.config.getInt(sceneTitle+".titleStay", 1)*20; // seconds to ticks
                        // The %empty% marker lets the config hold an otherwise blank second line,
                        // and it is stripped before sending.
                        if(titleLine2.contains("%empty%")){
                            titleLine2 = titleLine2.replace("%empty%","");
                        }
                        // A player with no map entry counts as cutscene 1002, so for that player
                        // the check passes only when CutsceneID is 1002. The same check guards the
                        // other actions below.
                        if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                            player.sendTitle(titleLine1, titleLine2, 10, titleStay, 10);
                        }
                    }
                }
                if(sceneKey.startsWith("commandID")){
                    final String sceneCommand = sceneS+"."+sceneKey;
                    // The %player% substitution runs on every call, before the position test, even
                    // when the command then does not run.
                    String command = CutScene.config.getString(sceneCommand+".command", "somethingiswronghuh");
                    if(command.contains("%player%")){
                        command = command.replace("%player%", player.getName());
                    }
                    // Here and for the later action types except sounds, a missing entrance
                    // position reads as 0, so such actions fire at position 0.
                    int commandEntrancePosition = CutScene.config.getInt(sceneCommand+".commandEntrancePosition", 0);
                    if(commandEntrancePosition == position){
                        String performingInstance = CutScene.config.getString(sceneCommand+".performingInstance", "CONSOLE");
                        if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                            // Only a case-insensitive PLAYER runs the command as the player; any
                            // other value, including the CONSOLE default, dispatches it from the
                            // console sender.
                            if(performingInstance.equalsIgnoreCase("PLAYER"))
                                player.performCommand(command);
                            else
                                org.bukkit.Bukkit.dispatchCommand(org.bukkit.Bukkit.getServer().getConsoleSender(), command);
                        }
                    }
                }
                if(sceneKey.startsWith("sendMessageID")){
                    final String sceneSendMessage = sceneS+"."+sceneKey;
                    String sendMessage = CutScene.config.getString(sceneSendMessage+".sendMessage", "somethingiswronghuh");
                    int sendMessageEntrancePosition = CutScene.config.getInt(sceneSendMessage+".sendMessageEntrancePosition", 0);
                    if(sendMessageEntrancePosition == position){
                        if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                            player.sendMessage(sendMessage);
                        }
                    }
                }
                if(sceneKey.startsWith("createExplosionID")){
                    final String sceneCreateExplosion = sceneS+"."+sceneKey;
                    int createExplosionEntrancePosition = CutScene.config.getInt(sceneCreateExplosion+".createExplosionEntrancePosition", 0);
                    if(createExplosionEntrancePosition == position){
                        if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                            // The point is one block from the player's feet along the facing
                            // direction, so looking up or down also moves it vertically.
                            Location ahead = player.getLocation();
                            ahead.add(ahead.getDirection().multiply(1));
                            // Both particles and the sound go through the Player, so only this
                            // player sees and hears them, and no real explosion is created.
                            player.spawnParticle(Particle.EXPLOSION_HUGE, ahead, 0, 0, 0, 0, 1);
                            player.spawnParticle(Particle.EXPLOSION_HUGE, ahead, 0, 0, 0, 0, 1);
                            player.playSound(player.getLocation(),(Sound.ENTITY_GENERIC_EXPLODE),1,1);
                        }
                    }
                }
                // NPC keys are handled only while the Citizens plugin is loaded; otherwise they
                // are skipped.
                if(Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null){
                    if(sceneKey.startsWith("npc")) {
                        final String sceneNPC = sceneS + "." + sceneKey;
                        int npcEntrancePosition = CutScene.config.getInt(sceneNPC + ".npcEntrancePosition", 0);
                        if (npcEntrancePosition == position) {
                            if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                                ActionMigrationNPC.Apply(player, sceneID, sceneKey);
                            }
                        }
                    }
                }
                if(sceneKey.startsWith("actionBarID")){
                    final String sceneActionBar = sceneS+"."+sceneKey;
                    final String message = CutScene.config.getString(sceneActionBar+".message", "somethingiswronghuh");
                    int actionBarEntrancePosition = CutScene.config.getInt(sceneActionBar+".actionBarEntrancePosition", 0);
                    // No cutscene check happens before scheduling; the task makes it on each run
                    // instead.
                    if(actionBarEntrancePosition == position){
                        // Runs at once and then every 20 ticks, sending on the runs where Timer is
                        // 0, 1 and 2 (ticks 0, 20, 40) and cancelling on the fourth, so the bar
                        // shows three times unless the player leaves the cutscene first.
                        new BukkitRunnable() {
                            int Timer = 0;
                            public void run() {
                                if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                                    if(Timer == 3){
                                        cancel();
                                        return;
                                    }
                                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR,new TextComponent(message));
                                    Timer += 1;
                                } else {
                                    // The player left this cutscene, so the sends end here.
                                    cancel();
                                }
                            }
                        }.runTaskTimer(CutScene.plugin, 0L, 20L);
                    }
                }
                if(sceneKey.startsWith("createLightningID")){
                    final String sceneCreateLightning = sceneS+"."+sceneKey;
                    int createLightningEntrancePosition = CutScene.config.getInt(sceneCreateLightning+".createLightningEntrancePosition", 0);
                    if(createLightningEntrancePosition == position){
                        if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                            Location ahead = player.getLocation();
                            ahead.add(ahead.getDirection().multiply(1));
                            // strikeLightningEffect shows lightning with no damage or fire, and it
                            // happens in the world, so nearby players see it too.
                            player.getWorld().strikeLightningEffect(ahead);
                        }
                    }
                }
                if(sceneKey.startsWith("soundID")){
                    final String sceneSound = sceneS+"."+sceneKey;
                    // Sounds default to -1 and skip it explicitly, so an unset sound position
                    // never fires, even at position -1.
                    int soundNumber = CutScene.config.getInt(sceneSound+".soundEntrancePosition", -1);
                    Sound sound = ActionSoundInventory.convertSound(CutScene.config.getString(sceneSound+".sound"));
                    if(soundNumber!=-1){
                        if(soundNumber == position){
                            if(AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002) == CutsceneID) {
                                player.playSound(player.getLocation(),sound,1,1);
                            }
                        }
                    }
                }
            }
        }
    }

}
