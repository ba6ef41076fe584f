/*
 * Plug-in entry point. onEnable stores the instance and its config in static fields that the rest
 * of the code reads, and loads three bundled language files. It then binds each command name to
 * its executor and registers the event listeners, adding the NPC listeners only when a plugin
 * named Citizens is present. The API method passes a scene ID to the same static method that the
 * play command uses.
 */
package us.zenravio.cutscene.Main;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import us.zenravio.cutscene.API.CutSceneAPI;
import us.zenravio.cutscene.Animations.BombAlert;
import us.zenravio.cutscene.Animations.ContinuumRift;
import us.zenravio.cutscene.Animations.CursedPath;
import us.zenravio.cutscene.Animations.GoblinAttack;
import us.zenravio.cutscene.Animations.HappyBirthday;
import us.zenravio.cutscene.Commands.CSS_Command;
import us.zenravio.cutscene.Commands.ChangeSpeedShortcut;
import us.zenravio.cutscene.Commands.Command;
import us.zenravio.cutscene.Commands.CommandTab;
import us.zenravio.cutscene.Commands.CreateSceneShortcut;
import us.zenravio.cutscene.Commands.PlaySceneCommand;
import us.zenravio.cutscene.Commands.ReadThis;
import us.zenravio.cutscene.Commands.StopCutscene;
import us.zenravio.cutscene.Commands.SubPerform;
import us.zenravio.cutscene.Inventory.ActionSoundInventory;
import us.zenravio.cutscene.Inventory.CollectionInventory;
import us.zenravio.cutscene.Listener.ActionEditListener;
import us.zenravio.cutscene.Listener.ActionsListener;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Listener.AnimationInventoryListener;
import us.zenravio.cutscene.Listener.CameraListener;
import us.zenravio.cutscene.Listener.CutsceneEditActions;
import us.zenravio.cutscene.Listener.HideChatListener;
import us.zenravio.cutscene.Listener.IOListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Listener.ParticleInventoryListener;
import us.zenravio.cutscene.Listener.PositionTransitionInventoryListener;
import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Listener.SongListener;
import us.zenravio.cutscene.Listener.WelcomeMessage;
import us.zenravio.cutscene.NPC.CreateNPCToolListener;
import us.zenravio.cutscene.NPC.NPCArmorInventory;
import us.zenravio.cutscene.NPC.NPCEditListener;
import us.zenravio.cutscene.NPC.RightClick;

public class CutScene extends JavaPlugin implements CutSceneAPI {

    /**
     * Assigned first in onEnable. ArmorStandBuilder's spin task needs it, so nothing that spawns a
     * spinning stand may run before enable.
     */
    public static CutScene plugin;
    /**
     * This is the object getConfig returned at enable time; the tests write their scene data
     * straight into it.
     */
    public static FileConfiguration config;

    /**
     * The text uses section-sign colour codes and is prepended to chat and console messages, such
     * as CustomSkull's warning.
     */
    public static String PluginPrefix = "§8[§6§lKingscenes§8] §7";
    public static String PluginVersion;

    public static List<Entity> KingsceneEntities = new ArrayList<>();
    public static List<Player> onceMSGSong = new ArrayList<>();

    public static final String LANGUAGE_ENGLISH = "English";
    public static final String LANGUAGE_SPANISH = "Spanish";
    public static final String LANGUAGE_CHINESE = "Chinese";

    /**
     * These are read from files packed inside the plug-in, not from the data folder, so editing
     * files on disk does not change them.
     */
    public static FileConfiguration preset_lang_english;
    public static FileConfiguration preset_lang_spanish;
    public static FileConfiguration preset_lang_chinese;

    @Override
    public void onEnable() {
        plugin = this;
        PluginVersion = getDescription().getVersion();

        // saveDefaultConfig writes the bundled config.yml only when none exists yet, so getConfig
        // then reads a user's existing file.
        saveDefaultConfig();
        config = getConfig();

        preset_lang_english = loadLanguage("lang_english.yml");
        preset_lang_spanish = loadLanguage("lang_spanish.yml");
        preset_lang_chinese = loadLanguage("lang_chinese.yml");

        // getCommand returns null for a name that is not declared in plugin.yml, so each name
        // below must be declared there or enabling fails here.
        getCommand("kingscenes").setExecutor(new Command());
        getCommand("kingscenes").setTabCompleter(new CommandTab());
        getCommand("playkingscene").setExecutor(new PlaySceneCommand());
        // One StopCutscene object serves as both command executor and listener, so its command and
        // event handlers share the same instance.
        StopCutscene stopCutscene = new StopCutscene();
        getCommand("stopkingscene").setExecutor(stopCutscene);
        getCommand("readthiskingscenes").setExecutor(new ReadThis());
        // The same instance handles both execution and tab completion for this command.
        CSS_Command css = new CSS_Command();
        getCommand("kingscenes-css").setExecutor(css);
        getCommand("kingscenes-css").setTabCompleter(css);
        getCommand("changespeedshortcut").setExecutor(new ChangeSpeedShortcut());
        getCommand("createsceneshortcut").setExecutor(new CreateSceneShortcut());
        getCommand("subperform").setExecutor(new SubPerform());

        // MainInventoryListener comes before StopCutscene: on quit it restores the game mode and the
        // start location while the player is still in the cutscene lists, then StopCutscene cleans up.
        register(new MainInventoryListener(), stopCutscene, new CameraListener(), new AdvancedCameraListener(),
                new ActionEditListener(), new ActionsListener(), new AnimationInventoryListener(),
                new CutsceneEditActions(), new HideChatListener(), new IOListener(), new ParticleInventoryListener(),
                new PositionTransitionInventoryListener(), new SaveStuff(), new SongListener(), new WelcomeMessage(),
                new ActionSoundInventory(), new CollectionInventory(), new BombAlert(), new ContinuumRift(),
                new CursedPath(), new GoblinAttack(), new HappyBirthday());

        // This check runs once, during enable; without a plugin of that name, the four NPC
        // listeners are never registered.
        if (Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null) {
            register(new CreateNPCToolListener(), new NPCArmorInventory(), new NPCEditListener(), new RightClick());
        }
    }

    /**
     * Listeners are registered in the order given, which is the order the quit handling above
     * depends on.
     */
    private void register(Listener... listeners) {
        for (Listener listener : listeners) {
            Bukkit.getServer().getPluginManager().registerEvents(listener, this);
        }
    }

    /**
     * getResource gives null for a file missing from the plug-in, which would make enable fail at
     * this point.
     */
    private FileConfiguration loadLanguage(String name) {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(getResource(name), StandardCharsets.UTF_8));
    }

    /**
     * The ID is passed on as text and the player by name, the same form the play command receives.
     * The tests call this with 2 to play config slot scenes.1.
     */
    @Override
    public void playKingscene(Player player, int king, boolean repeateable) {
        PlaySceneCommand.Go(null, String.valueOf(king), player.getName());
    }
}
