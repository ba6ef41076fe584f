/*
 * Wraps one ItemStack and its meta: name and lore changes collect on the meta and are written back
 * only in build. Calling build again returns the same stack.
 */
package us.zenravio.cutscene.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder setDisplayName(String name) {
        meta.setDisplayName(name);
        return this;
    }

    // Every line is appended as given, empty lines included.
    public ItemBuilder addLore(String... lines) {
        // When there is no lore yet, an empty list is started, so the first call sets exactly the
        // given lines.
        List<String> lore = meta.getLore() == null ? new ArrayList<>() : meta.getLore();
        lore.addAll(Arrays.asList(lines));
        meta.setLore(lore);
        return this;
    }

    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
