// Stand-in for Bukkit's ShapedRecipe: key, result, shape rows and the ingredient of each shape character.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }
    @Override
    public ItemStack getResult() { return result.clone(); }

    public String[] getShape() { return shape.clone(); }

    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> map = new HashMap<>();
        ingredients.forEach((c, m) -> map.put(c, new ItemStack(m)));
        return map;
    }

    public ShapedRecipe shape(String... rows) {
        // Checks only the row count; Bukkit also requires rows of equal length 1 to 3 and drops
        // ingredients no longer in the shape.
        if (rows.length < 1 || rows.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (String.join("", shape).indexOf(key) < 0) throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        ingredients.put(key, ingredient);
        return this;
    }
}
