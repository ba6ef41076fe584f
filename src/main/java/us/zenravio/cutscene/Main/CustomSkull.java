/*
 * Builds a player-head item whose profile carries the skin URL read from a base64 texture value.
 * The profile UUID is derived from the texture string's UTF-8 bytes, so the same texture always
 * gives the same UUID. A decode or lookup failure is logged as a warning, and the head is still
 * returned with an untextured profile.
 */
package us.zenravio.cutscene.Main;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

import com.google.gson.JsonParser;

public class CustomSkull {

    // The texture value is the skin's base64 JSON; its textures.SKIN.url goes on the head's profile.
    public static ItemStack getCustomSkull(String texture) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), "CustomSkull");
        try {
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            String url = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                    .getAsJsonObject("SKIN").get("url").getAsString();
            profile.getTextures().setSkin(new URL(url));
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException | MalformedURLException e) {
            Bukkit.getLogger().warning(CutScene.PluginPrefix + "§cCould not read a head texture.");
        }
        meta.setOwnerProfile(profile);
        head.setItemMeta(meta);
        return head;
    }
}
