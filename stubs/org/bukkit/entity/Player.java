/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

/**
 * A player. What the player would see is printed by the server as "[name] kind: text" and kept in
 * {@link #seen} (colour codes stripped).
 */
public class Player extends HumanEntity implements CommandSender, org.bukkit.inventory.InventoryHolder, org.bukkit.OfflinePlayer {
    public final List<String> seen = new ArrayList<>();
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Set<UUID> hidden = new HashSet<>();
    private final Spigot spigot = new Spigot();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Entity spectatorTarget;
    private boolean flying, allowFlight, sneaking, online = true;
    private float walkSpeed = 0.2f, flySpeed = 0.1f;
    private InventoryView openView;
    private Scoreboard scoreboard;
    private org.bukkit.inventory.ItemStack cursor;

    public Player(String name, boolean op, Location location) {
        super(location);
        this.name = name;
        this.op = op;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    /** Prints a line this player sees. */
    public void show(String kind, String text) {
        String line = kind + ": " + org.bukkit.ChatColor.stripColor(text);
        seen.add(line);
        Bukkit.getServer().print("[" + name + "] " + line);
    }

    @Override
    public EntityType getType() { return EntityType.PLAYER; }

    @Override
    public String getName() { return name; }

    public String getDisplayName() { return name; }

    public boolean isOp() { return op; }

    /**
     * This stub grants every node to operators and refuses it to everyone else. Bukkit resolves a
     * node through the player's permission attachments and defaults, so a non-operator can hold
     * it.
     */
    @Override
    public boolean hasPermission(String node) { return op; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public void sendMessage(String message) { show("chat", message); }

    public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }

    /**
     * Fade-in, stay and fade-out times are ignored here; only the two texts are recorded.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound", sound + " " + pitch);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        show("sound", sound + " " + pitch);
    }

    public void playNote(Location location, Instrument instrument, Note note) { show("note", instrument + " " + note); }

    public void spawnParticle(Particle particle, Location location, int count) { show("particle", particle.name()); }

    public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz) {
        show("particle", particle.name());
    }

    public void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra) {
        show("particle", particle.name());
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double ox, double oy, double oz, double extra, T data) {
        show("particle", particle.name());
    }

    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }

    @Override
    public Location getLocation() {
        // A spectator is carried with its target; once the target is gone the camera is its own again.
        if (spectatorTarget != null && spectatorTarget.isDead()) { super.teleport(spectatorTarget.getLocation()); spectatorTarget = null; }
        return spectatorTarget != null && !spectatorTarget.isDead() ? spectatorTarget.getLocation() : super.getLocation();
    }

    @Override
    public boolean teleport(Location target) { return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN); }

    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        // As on a server, a player who has left is not moved.
        if (!online) return false;
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        return super.teleport(event.getTo());
    }

    /** Walks the player to a place, without a teleport event. */
    public void moveTo(Location target) { super.teleport(target); }

    public org.bukkit.inventory.ItemStack getCursor() { return cursor; }

    public void setCursor(org.bukkit.inventory.ItemStack item) { cursor = item; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) {
        if (gameMode == GameMode.SPECTATOR && mode != GameMode.SPECTATOR) setSpectatorTarget(null);
        if (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE) allowFlight = flying = false;
        gameMode = mode;
    }

    public Entity getSpectatorTarget() { return spectatorTarget; }

    public void setSpectatorTarget(Entity target) {
        if (gameMode != GameMode.SPECTATOR) throw new IllegalArgumentException("Player must be in spectator mode");
        if (spectatorTarget != null && target == null) super.teleport(spectatorTarget.getLocation());
        spectatorTarget = target;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) { this.flying = flying; }

    public void setAllowFlight(boolean allow) { allowFlight = allow; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public float getWalkSpeed() { return walkSpeed; }

    public void setWalkSpeed(float speed) {
        if (speed < -1 || speed > 1) throw new IllegalArgumentException(speed + " is too high");
        walkSpeed = speed;
    }

    public float getFlySpeed() { return flySpeed; }

    public void setFlySpeed(float speed) {
        if (speed < -1 || speed > 1) throw new IllegalArgumentException(speed + " is too high");
        flySpeed = speed;
    }

    public PlayerInventory getInventory() { return inventory; }

    /**
     * With nothing open, this stub builds a fresh view on each call, and that view has no top
     * inventory. Bukkit returns the player's crafting view, whose top is the crafting grid.
     */
    public InventoryView getOpenInventory() { return openView != null ? openView : new InventoryView(null, inventory, "Crafting"); }

    /**
     * An inventory that is already open is not closed first here, so its viewer list keeps this
     * player. Bukkit closes it before opening the new one.
     */
    public InventoryView openInventory(Inventory inv) {
        Bukkit.getServer().catchAsync("inventory open");
        openView = new InventoryView(inv, inventory, inv.getTitle());
        inv.getViewers().add(this);
        show("inventory", inv.getTitle());
        Bukkit.getServer().printInventory(this);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        openView.getTopInventory().getViewers().remove(this);
        openView = null;
        Bukkit.getServer().print("[" + name + "] inventory closed");
    }

    public Scoreboard getScoreboard() { return scoreboard; }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    /**
     * The plugin argument is ignored here, so a show from any caller undoes every hide. Bukkit
     * tracks hides per plugin and shows the target again only once every hiding plugin has shown
     * it.
     */
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }

    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }

    public void hideEntity(Plugin plugin, Entity other) { hidden.add(other.getUniqueId()); }

    public void showEntity(Plugin plugin, Entity other) { hidden.remove(other.getUniqueId()); }

    public boolean canSee(Entity other) { return !hidden.contains(other.getUniqueId()); }

    public Set<UUID> getHidden() { return hidden; }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            for (BaseComponent c : components) describe(c, text);
            show(type == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", text.toString());
        }

        private void describe(BaseComponent c, StringBuilder text) {
            text.append(c instanceof net.md_5.bungee.api.chat.TextComponent t ? t.getText() : c.toPlainText());
            ClickEvent click = c.getClickEvent();
            if (click != null) text.append(" {click: ").append(click.getValue()).append("}");
            if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) describe(e, text);
        }
    }
}
