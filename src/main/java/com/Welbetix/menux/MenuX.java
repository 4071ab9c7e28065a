/*
 * Builds chest-style menus from menus.yml, opens them for players through /menux or per-menu short
 * commands, and runs the action lists configured on each slot when it is clicked. loadMenus turns
 * the configuration into MenuData, MenuItemData and AnimationData objects keyed by lowercased menu
 * name. openMenu turns one of those into a live Inventory, records the viewer in activeMenus and
 * schedules one AnimationTask per animated slot. onInventoryClick uses activeMenus to cancel the
 * click and dispatch the slot's actions, either directly or through a shop path that charges Vault
 * money or PlayerPoints first. Admin subcommands edit menusConfig in memory, save it and call
 * loadMenus again so the cached objects follow the file.
 */
package com.Welbetix.menux;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin main class that is also its own event listener. All menu state lives in the instance maps
 * below, which loadMenus rebuilds and the listener, the command classes and the scheduled tasks
 * read.
 */
public class MenuX extends JavaPlugin implements Listener {
    /**
     * In-memory copy of menus.yml. createMenusConfig reads it from disk, admin edits change it
     * directly, saveMenusConfig writes it back, and loadMenus builds the menu objects from this
     * copy, not from the file.
     */
    private FileConfiguration menusConfig;
    private File menusFile;
    /**
     * Loaded menus keyed by lowercased menu name, rebuilt from scratch on each loadMenus call.
     */
    private Map<String, MenuData> menus = new HashMap<>();
    /**
     * Player UUID to the lowercased name of the menu that player has open. openMenu sets it after
     * the window opens and onInventoryClose removes it. A present entry is what makes
     * onInventoryClick cancel clicks and what keeps that player's animations running.
     */
    private Map<UUID, String> activeMenus = new HashMap<>();
    /**
     * Lowercased command label to lowercased menu name. loadMenus fills it from each menu's
     * short-command key, and registerShortCommands registers one command per entry.
     */
    private Map<String, String> shortCommands = new HashMap<>();
    /**
     * Epoch milliseconds of each player's last accepted menu open, shared across all menus.
     * Entries are only overwritten, never removed, except when the plugin is disabled.
     */
    private Map<UUID, Long> cooldowns = new HashMap<>();
    // Template storage: loaded from the "templates" section of menus.yml
    private Map<String, ConfigurationSection> templates = new HashMap<>();
    /**
     * When true, extra log lines and stack traces are printed for failures that are otherwise
     * silent or only summarised.
     */
    private boolean debug = false;
    /**
     * Holds text with colour codes already translated. It is prepended to player messages and
     * passed to log, so it must be set before the first log call.
     */
    private String prefix;
    private Economy economy = null;
    /**
     * Becomes true only after setupEconomy finds an economy provider, so economy is non-null
     * whenever this is true. The [cost] shop path checks it before touching economy.
     */
    private boolean vaultEnabled = false;
    /**
     * Created in onEnable before menus load, and used without a null check by parsePlaceholders
     * and by the [points] shop path.
     */
    private PlayerPointsIntegration playerPoints;

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%([^%]+)%");

    /**
     * Hooks Vault's economy service. Either early return leaves economy null and vaultEnabled
     * false, after which [cost] purchases only send a message telling the player an economy plugin
     * is required.
     */
    private void setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            log("&eVault not found. Shop functionality will be limited.");
            return;
        }

        // Having the Vault plugin present is not enough. An economy plugin must also have
        // registered an Economy provider with the services manager, or this lookup returns null.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            log("&eNo economy provider found. Shop functionality will be limited.");
            return;
        }

        economy = rsp.getProvider();
        vaultEnabled = true;
        log("&aVault economy hooked successfully!");
    }

    @Override
    public void onEnable() {
        // The order matters here. config.yml and menus.yml are loaded first, prefix is read before
        // setupEconomy and loadMenus because log prepends it, and menus are loaded before
        // registerShortCommands, which iterates the shortCommands map that loadMenus fills.
        saveDefaultConfig();
        createMenusConfig();
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix", "&8[&bMenuX&8] &r"));
        debug = getConfig().getBoolean("debug", false);
        setupEconomy();

        // Built before the listener is registered, so any open or click that follows can query it.
        playerPoints = new PlayerPointsIntegration(this);
        
        getServer().getPluginManager().registerEvents(this, this);
        loadMenus();

        // The menux command is handled by the inner MenuXCommand. Short commands are not declared
        // this way; they are injected into the command map at runtime by registerShortCommands.
        getCommand("menux").setExecutor(new MenuXCommand());
        registerShortCommands();
        
        log("&aPlugin enabled successfully!");
        log("&bLoaded &e" + menus.size() + " &bmenus with &e" + shortCommands.size() + " &bshort commands.");
    }

    /**
     * Resolves placeholders in three passes, in a fixed order: built-in tokens, then PlayerPoints
     * tokens when that integration is enabled, then PlaceholderAPI when that plugin is loaded. For
     * example, "&aHi %player% at %x%" for Steve standing at block x 12 becomes "&aHi Steve at 12".
     * Colour codes are left untouched here. Null or empty input returns "", so callers may pass an
     * unset filler name or item name.
     */
    private String parsePlaceholders(String text, Player player) {
        if (text == null || text.isEmpty()) return "";
        
        // Parse basic placeholders
        text = text.replace("%player%", player.getName())
                 .replace("%uuid%", player.getUniqueId().toString())
                 .replace("%world%", player.getWorld().getName())
                 .replace("%x%", String.valueOf(player.getLocation().getBlockX()))
                 .replace("%y%", String.valueOf(player.getLocation().getBlockY()))
                 .replace("%z%", String.valueOf(player.getLocation().getBlockZ()));
        
        // Parse PlayerPoints placeholders if enabled
        if (playerPoints.isEnabled()) {
            text = playerPoints.parsePlaceholders(text, player.getUniqueId().toString());
        }

        // Parse PlaceholderAPI placeholders if available
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // PlaceholderAPI is looked up on every call rather than once at startup. If it throws,
            // the text keeps the substitutions already made, and the error is logged only in debug
            // mode.
            try {
                text = PlaceholderAPI.setPlaceholders(player, text);
            } catch (Exception e) {
                if (debug) {
                    log("&cError processing PlaceholderAPI placeholders: " + e.getMessage());
                }
            }
        }
        
        return text;
    }

    /**
     * Returns a new list, so stored lore is never modified by per-player substitution. Null input
     * gives an empty list, and a null line inside the list becomes "" through the string overload.
     */
    private List<String> parsePlaceholders(List<String> lines, Player player) {
        if (lines == null) return new ArrayList<>();
        
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.add(parsePlaceholders(line, player));
        }
        return result;
    }

    /**
     * Cancels every task this plugin has scheduled. That covers the repeating animation tasks and
     * any [menu] open still waiting for its one-tick delay. The caches are then cleared.
     */
    @Override
    public void onDisable() {
        // Cancel all animation tasks
        Bukkit.getScheduler().cancelTasks(this);
        
        // Clear cached state
        menus.clear();
        activeMenus.clear();
        shortCommands.clear();
        cooldowns.clear();
        
        log("&cPlugin disabled.");
    }

    /**
     * On first run the bundled menus.yml is copied from the plugin jar; the false flag means an
     * existing file is never overwritten. The file is then always read from disk, so calling this
     * again during reload picks up edits made by hand.
     */
    private void createMenusConfig() {
        menusFile = new File(getDataFolder(), "menus.yml");
        if (!menusFile.exists()) {
            // Creates the plugin data folder if it is missing, so saveResource has a folder to
            // write into.
            menusFile.getParentFile().mkdirs();
            saveResource("menus.yml", false);
        }
        menusConfig = YamlConfiguration.loadConfiguration(menusFile);
    }

    /**
     * Rebuilds menus, shortCommands and templates from menusConfig. It does not touch activeMenus.
     * A player who has a menu open during a reload keeps its name, and that player's next click
     * resolves against the new MenuData. If the menu is gone, the click is still cancelled but
     * nothing runs. Command registration is left to the caller.
     */
    private void loadMenus() {
        menus.clear();
        shortCommands.clear();
        templates.clear();

        // Load templates first so they're available during menu loading
        ConfigurationSection templatesSection = menusConfig.getConfigurationSection("templates");
        if (templatesSection != null) {
            for (String tplName : templatesSection.getKeys(false)) {
                ConfigurationSection tpl = templatesSection.getConfigurationSection(tplName);
                if (tpl != null) {
                    // Template names are stored lowercased, and loadItemData lowercases an item's
                    // template value before the lookup, so the match ignores case.
                    templates.put(tplName.toLowerCase(), tpl);
                }
            }
            log("&aLoaded " + templates.size() + " template(s).");
        }

        ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
        // When no menus section exists, templates stay loaded but menus and shortCommands remain
        // empty.
        if (menusSection == null) {
            log("&cNo menus found in configuration!");
            return;
        }

        for (String menuName : menusSection.getKeys(false)) {
            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            if (menuSection == null) continue;

            boolean hideTitle = menuSection.getBoolean("hide-title", false);
            String rawTitle = menuSection.getString("title", "Menu");
            String title;
            if (hideTitle) {
                // With hide-title, the colour codes are translated and then every character
                // outside U+E000–U+F8FF, the Unicode Private Use Area, is removed; this also
                // removes the § codes and any plain text. A space is then appended. For example,
                // "&f<PUA glyph> Shop" becomes "<PUA glyph> ". A title with no private-use
                // characters becomes a single space, so the result is never empty.
                title = ChatColor.translateAlternateColorCodes('&', rawTitle).replaceAll("[^\uE000-\uF8FF]", "") + " ";
            } else {
                title = ChatColor.translateAlternateColorCodes('&', rawTitle);
            }
            // The size is rounded up to a valid chest size before any slot check below, so slot
            // bounds always use the adjusted value.
            int size = validateSize(menuSection.getInt("size", 27));
            String permission = menuSection.getString("permission", "");
            // Read now, but only recorded in shortCommands after the whole menu has parsed, at the
            // end of this loop body.
            String shortCommand = menuSection.getString("short-command", "");
            boolean closeOnClick = menuSection.getBoolean("close-on-click", false);
            String openSound = menuSection.getString("open-sound", "");
            String clickSound = menuSection.getString("click-sound", "");
            boolean shopMode = menuSection.getBoolean("shop-mode", false);

            // Created before items, filler and animations are parsed, because each of those is
            // added onto this object.
            MenuData menu = new MenuData(menuName, title, size, permission, closeOnClick, openSound, clickSound, shopMode);

            // Load items
            ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
            if (itemsSection != null) {
                // Item keys must be integer slot numbers in the range 0 to size-1. For a 27-slot
                // menu, "26" is accepted while "27" and "a" are logged and skipped; the rest of
                // the menu still loads.
                for (String slotStr : itemsSection.getKeys(false)) {
                    int slot;
                    try {
                        slot = Integer.parseInt(slotStr);
                        if (slot < 0 || slot >= size) {
                            log("&cInvalid slot " + slot + " for menu " + menuName + "! Must be between 0 and " + (size - 1));
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        log("&cInvalid slot number: " + slotStr + " in menu " + menuName);
                        continue;
                    }

                    ConfigurationSection itemSection = itemsSection.getConfigurationSection(slotStr);
                    if (itemSection == null) continue;

                    // Load actions
                    ConfigurationSection actionsSection = itemSection.getConfigurationSection("actions");
                    // A fresh map for each item. An item without an actions section keeps this map
                    // empty, and getActions then returns an empty list for every click type.
                    Map<ClickType, List<String>> actions = new EnumMap<>(ClickType.class);

                    if (actionsSection != null) {
                        for (String clickTypeStr : actionsSection.getKeys(false)) {
                            try {
                                // Keys are uppercased, so "left" in the file maps to LEFT. An
                                // unknown key such as "DOUBLE" is logged and skipped, and the
                                // other click types on the same item still load.
                                ClickType clickType = ClickType.valueOf(clickTypeStr.toUpperCase());
                                List<String> clickActions = actionsSection.getStringList(clickTypeStr);
                                actions.put(clickType, clickActions);
                            } catch (IllegalArgumentException e) {
                                log("&cInvalid click type: " + clickTypeStr + " in menu " + menuName + ", slot " + slot);
                            }
                        }
                    }

                    // Actions are only ever taken from the item's own section; loadItemData
                    // applies template fallbacks to appearance keys only.
                    menu.setItem(slot, loadItemData(itemSection, actions));
                }
            }

            // Load filler if exists
            if (menuSection.contains("fill-empty")) {
                ConfigurationSection fillSection = menuSection.getConfigurationSection("fill-empty");
                if (fillSection != null) {
                    String materialStr = fillSection.getString("material", "BLACK_STAINED_GLASS_PANE");
                    Material material = Material.getMaterial(materialStr.toUpperCase());
                    if (material == null) {
                        log("&cInvalid fill material: " + materialStr + " in menu " + menuName);
                        material = Material.BLACK_STAINED_GLASS_PANE;
                    }
                    
                    // The default name is a single space. Because it is not empty, buildItem
                    // applies it, so filler panes show a blank-looking name instead of the
                    // material's own name.
                    String displayName = fillSection.getString("name", " ");
                    if (!displayName.isEmpty()) {
                        displayName = ChatColor.translateAlternateColorCodes('&', displayName);
                    }
                    
                    List<String> lore = fillSection.getStringList("lore").stream()
                            .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                            .collect(Collectors.toList());
                    
                    // Marks the menu as having filler. fillInventory then puts this item into
                    // every slot before the real items are placed.
                    menu.setFiller(material, displayName, lore);
                }
            }

            // Load animated items
            ConfigurationSection animatedSection = menuSection.getConfigurationSection("animated-items");
            if (animatedSection != null) {
                for (String slotStr : animatedSection.getKeys(false)) {
                    int slot;
                    try {
                        slot = Integer.parseInt(slotStr);
                        if (slot < 0 || slot >= size) {
                            log("&cInvalid animated slot " + slot + " for menu " + menuName);
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        log("&cInvalid animated slot number: " + slotStr + " in menu " + menuName);
                        continue;
                    }

                    ConfigurationSection animationSection = animatedSection.getConfigurationSection(slotStr);
                    if (animationSection == null) continue;

                    // The interval is in server ticks and is used as both the first delay and the
                    // repeat period. The default of 20 gives one frame change per second at the
                    // normal rate of 20 ticks per second.
                    int interval = animationSection.getInt("interval", 20);
                    // Each frame is a map with the keys "material", "amount", "name", "lore" and
                    // "customModelData". AnimationTask reads exactly these keys and casts their
                    // values, so the keys and value types here must stay in step with it.
                    List<Map<String, Object>> frames = new ArrayList<>();

                    ConfigurationSection framesSection = animationSection.getConfigurationSection("frames");
                    if (framesSection != null) {
                        // Frames play in the order this section returns its keys. The key text
                        // itself is never used.
                        for (String frameKey : framesSection.getKeys(false)) {
                            ConfigurationSection frameSection = framesSection.getConfigurationSection(frameKey);
                            if (frameSection == null) continue;

                            String materialStr = frameSection.getString("material", "STONE");
                            Material material = Material.getMaterial(materialStr.toUpperCase());
                            if (material == null) {
                                log("&cInvalid frame material: " + materialStr + " in menu " + menuName);
                                material = Material.STONE;
                            }

                            // The amount is clamped to the range 1–64. For example, 0 becomes 1
                            // and 100 becomes 64.
                            int amount = Math.max(1, Math.min(64, frameSection.getInt("amount", 1)));
                            String displayName = frameSection.getString("name", "");
                            List<String> lore = frameSection.getStringList("lore");
                            if (!displayName.isEmpty()) {
                                displayName = ChatColor.translateAlternateColorCodes('&', displayName);
                            }

                            lore = lore.stream()
                                    .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                                    .collect(Collectors.toList());

                            // A value of 0 means no custom model data, because buildItem only
                            // applies values greater than 0.
                            int frameCMD = frameSection.getInt("custom-model-data", 0);
                            Map<String, Object> frameData = new HashMap<>();
                            frameData.put("material", material);
                            frameData.put("amount", amount);
                            frameData.put("name", displayName);
                            frameData.put("lore", lore);
                            frameData.put("customModelData", frameCMD);
                            frames.add(frameData);
                        }
                    }

                    // A slot whose frames all failed to load, or that had no frames section, is
                    // not stored, so it cannot make hasAnimations true.
                    if (!frames.isEmpty()) {
                        menu.setAnimatedItem(slot, interval, frames);
                    }
                }
            }

            // The map key is lowercased while MenuData keeps the name as written. AnimationTask
            // therefore compares against activeMenus with equalsIgnoreCase.
            menus.put(menuName.toLowerCase(), menu);
            // "menux" is never accepted as a short command. If two menus name the same label, the
            // menu read later overwrites the earlier mapping, because the lowercased label is the
            // map key.
            if (!shortCommand.isEmpty() && !shortCommand.equalsIgnoreCase("menux")) {
                shortCommands.put(shortCommand.toLowerCase(), menuName.toLowerCase());
            }
        }
    }

    /**
     * Looks up a key in order: the item's own value, then the template's value, then the default.
     * For example, with a template giving material DIAMOND and an item that sets only name, the
     * material comes out as DIAMOND and the name comes from the item. The contains checks ensure
     * an item key overrides the template even when its value equals the default.
     */
    private String getStr(ConfigurationSection item, ConfigurationSection tpl, String key, String def) {
        if (item != null && item.contains(key)) return item.getString(key, def);
        if (tpl != null && tpl.contains(key)) return tpl.getString(key, def);
        return def;
    }

    private int getInt(ConfigurationSection item, ConfigurationSection tpl, String key, int def) {
        if (item != null && item.contains(key)) return item.getInt(key, def);
        if (tpl != null && tpl.contains(key)) return tpl.getInt(key, def);
        return def;
    }

    private boolean getBool(ConfigurationSection item, ConfigurationSection tpl, String key, boolean def) {
        if (item != null && item.contains(key)) return item.getBoolean(key, def);
        if (tpl != null && tpl.contains(key)) return tpl.getBoolean(key, def);
        return def;
    }

    /**
     * Lists are replaced as a whole, not merged. If both the item and its template define lore,
     * only the item's lore is used. With no value in either place, a new empty list is returned.
     */
    private List<String> getStrList(ConfigurationSection item, ConfigurationSection tpl, String key) {
        if (item != null && item.contains(key)) return item.getStringList(key);
        if (tpl != null && tpl.contains(key)) return tpl.getStringList(key);
        return new ArrayList<>();
    }

    /**
     * Builds the stored form of one menu item, taking each appearance key from the item or, when
     * missing, from its template. An unknown template name makes templates.get return null, so
     * only the item's keys and the defaults apply, without any log line.
     */
    private MenuItemData loadItemData(ConfigurationSection itemSection, Map<ClickType, List<String>> actions) {
        String templateName = itemSection.getString("template", "");
        ConfigurationSection tpl = templateName.isEmpty() ? null : templates.get(templateName.toLowerCase());

        String materialStr = getStr(itemSection, tpl, "material", "STONE");
        Material material = Material.getMaterial(materialStr.toUpperCase());
        // An unknown material becomes STONE without a log line, unlike fill and frame materials,
        // which are logged.
        if (material == null) material = Material.STONE;

        // Clamped to the range 1–64, the same as frame amounts.
        int amount = Math.max(1, Math.min(64, getInt(itemSection, tpl, "amount", 1)));
        int customModelData = getInt(itemSection, tpl, "custom-model-data", 0);
        // Damage is only applied later when it is greater than 0 and the item's meta is
        // Damageable; for other materials it is ignored.
        int damage = getInt(itemSection, tpl, "damage", 0);
        boolean unbreakable = getBool(itemSection, tpl, "unbreakable", false);
        boolean glow = getBool(itemSection, tpl, "glow", false);

        String displayName = getStr(itemSection, tpl, "name", "");
        if (!displayName.isEmpty()) displayName = ChatColor.translateAlternateColorCodes('&', displayName);

        List<String> lore = getStrList(itemSection, tpl, "lore").stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());

        // Enchantments
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        // Entries use the form name:level, for example "sharpness:5", which gives
        // minecraft:sharpness at level 5. Entries without a colon are skipped. An unknown key, a
        // key NamespacedKey rejects or a non-numeric level drops just that entry, with no log
        // line. Parts after the second are ignored, so "sharpness:5:x" still gives level 5.
        for (String enchStr : getStrList(itemSection, tpl, "enchantments")) {
            String[] parts = enchStr.split(":");
            if (parts.length < 2) continue;
            try {
                Enchantment ench = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(parts[0].toLowerCase()));
                if (ench != null) enchantments.put(ench, Integer.parseInt(parts[1].trim()));
            } catch (Exception ignored) {}
        }

        // Item flags
        Set<ItemFlag> itemFlags = new HashSet<>();
        // Each flag is matched to an ItemFlag constant after uppercasing, for example
        // "hide_attributes" gives HIDE_ATTRIBUTES. Unknown names are dropped without a log line.
        for (String flagStr : getStrList(itemSection, tpl, "item-flags")) {
            try {
                itemFlags.add(ItemFlag.valueOf(flagStr.toUpperCase()));
            } catch (IllegalArgumentException ignored) {}
        }

        return new MenuItemData(material, amount, displayName, lore, actions, customModelData,
                enchantments, unbreakable, glow, itemFlags, damage);
    }

    /**
     * A multiple of 9 in the range 9–54 is returned unchanged. Any other value is rounded up to
     * the next multiple of 9 and then clamped to 9–54. Examples: 10 gives ceil(1.11)×9 = 18; 60
     * gives 63, clamped to 54; 0 and -5 both give 0, raised to 9.
     */
    private int validateSize(int size) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            return Math.max(9, Math.min(54, (int)(Math.ceil(size / 9.0) * 9)));
        }
        return size;
    }

    /**
     * Registers one short command straight away; used when a menu's short-command is edited. The
     * server's command map is read from its commandMap field by reflection. If any step throws,
     * the failure is logged and shortCommands is not updated.
     */
    private void registerShortCommand(String command, String menuName) {
        if (command.isEmpty() || command.equalsIgnoreCase("menux")) return;

        try {
            Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            bukkitCommandMap.setAccessible(true);
            CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());

            // Whatever command currently holds this label, from any plugin, is unregistered and
            // its plain label removed from the known commands, so the new command can take the
            // plain label.
            Command existingCommand = commandMap.getCommand(command);
            if (existingCommand != null) {
                existingCommand.unregister(commandMap);
                commandMap.getKnownCommands().remove(command.toLowerCase());
            }

            // The plugin name is passed as the fallback prefix, so the command is also reachable
            // as pluginname:label.
            commandMap.register(getName(), new DynamicCommand(
                    command,
                    "Opens the " + menuName + " menu",
                    "/" + command,
                    Collections.singletonList(command),
                    this,
                    menuName
            ));
            log("&aRegistered short command: &e/" + command + " &afor menu &e" + menuName);
            // Recorded only after registration succeeded. loadMenus later rebuilds this map from
            // menus.yml in any case.
            shortCommands.put(command.toLowerCase(), menuName.toLowerCase());

        } catch (Exception e) {
            log("&cFailed to register short command: &e/" + command);
            if (debug) e.printStackTrace();
        }
    }

    /**
     * Registers every entry in shortCommands, which loadMenus must have filled beforehand; called
     * at startup and on reload. Unlike registerShortCommand, a label held by another plugin's
     * command is not removed here. Each entry has its own try, so one failure does not stop the
     * rest.
     */
    private void registerShortCommands() {
        for (Map.Entry<String, String> entry : shortCommands.entrySet()) {
            String command = entry.getKey();
            String menuName = entry.getValue();

            try {
                Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                bukkitCommandMap.setAccessible(true);
                CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
                // A label still held by this plugin's command from an earlier load is freed, so
                // the command registered now takes the plain label.
                if (commandMap.getCommand(command) instanceof DynamicCommand) {
                    commandMap.getKnownCommands().remove(command);
                }

                commandMap.register(getName(), new DynamicCommand(
                        command,
                        "Opens the " + menuName + " menu",
                        "/" + command,
                        Collections.singletonList(command),
                        this,
                        menuName
                ));
                log("&aRegistered short command: &e/" + command + " &afor menu &e" + menuName);

            } catch (Exception e) {
                log("&cFailed to register short command: &e/" + command);
                if (debug) e.printStackTrace();
            }
        }
    }

    /**
     * Writes the in-memory menusConfig to menus.yml. On an IO error the change is only logged.
     * Because loadMenus reads menusConfig rather than the file, the edited menus still take effect
     * until the next reload reads the old file from disk.
     */
    public void saveMenusConfig() {
        try {
            menusConfig.save(menusFile);
        } catch (IOException e) {
            log("&cCould not save menus config: " + e.getMessage());
            if (debug) e.printStackTrace();
        }
    }

    /**
     * Every click by a player with an activeMenus entry is cancelled, including clicks in that
     * player's own inventory, so no item can be moved while a menu is open. Raw slots 0 to size-1
     * are the menu's own slots; any other raw slot returns after cancelling.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        UUID playerUUID = player.getUniqueId();
        if (!activeMenus.containsKey(playerUUID)) return;

        event.setCancelled(true);
        String menuName = activeMenus.get(playerUUID);
        MenuData menu = menus.get(menuName);
        if (menu == null) return;

        int slot = event.getRawSlot();
        if (slot < 0 || slot >= menu.getSize()) return;

        // The case labels are Bukkit's click types and the results are this class's private
        // ClickType. Both shift clicks collapse to SHIFT, and every other kind of click, such as a
        // double click or a number key, maps to ANY.
        ClickType clickType = switch (event.getClick()) {
            case LEFT -> ClickType.LEFT;
            case RIGHT -> ClickType.RIGHT;
            case MIDDLE -> ClickType.MIDDLE;
            case SHIFT_LEFT, SHIFT_RIGHT -> ClickType.SHIFT;
            default -> ClickType.ANY;
        };

        // A non-empty list for the specific click type wins, and ANY is only the fallback. For
        // example, on an item with LEFT and ANY lists, a left click runs only LEFT while a right
        // click runs ANY.
        boolean actionsRun = false;

        // Check for specific click type first
        List<String> typeActions = menu.getItemActions(slot, clickType);
        if (typeActions != null && !typeActions.isEmpty()) {
            executeActions(player, typeActions);
            actionsRun = true;
        }

        // If no specific actions found, check for ANY actions
        if (!actionsRun) {
            List<String> anyActions = menu.getItemActions(slot, ClickType.ANY);
            if (anyActions != null && !anyActions.isEmpty()) {
                executeActions(player, anyActions);
                actionsRun = true;
            }
        }

        // Play click sound if configured and actions were run
        if (actionsRun && !menu.getClickSound().isEmpty()) {
            try {
                Sound sound = Sound.valueOf(menu.getClickSound().toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }

        // Close menu if configured, only if actions were run
        if (actionsRun && menu.isCloseOnClick()) {
            // Closing fires InventoryCloseEvent, whose handler removes the player's activeMenus
            // entry.
            player.closeInventory();
        }
    }

    /**
     * Removes the entry whatever window was closed. Each of the player's animation tasks then
     * stops itself on its next run.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        activeMenus.remove(player.getUniqueId());
    }

    /**
     * Chooses the shop or the regular path from the menu recorded for the player in activeMenus,
     * so it must be called while that entry is present, as it is during a click.
     */
    private void executeActions(Player player, List<String> actions) {
        if (actions == null || actions.isEmpty()) return;

        // Get current menu to check if we're in a shop menu
        String menuName = activeMenus.get(player.getUniqueId());
        MenuData menu = menus.get(menuName);
        if (menu != null && menu.isShopMode()) {
            executeShopActions(player, actions);
        } else {
            executeRegularActions(player, actions);
        }
    }

    /**
     * Each action is matched against the bracket prefixes in a fixed order, and the first match
     * wins. The substring offset equals the prefix length; for example, "[console]" is 9
     * characters. For Steve, "[console]give %player% diamond" dispatches "give Steve diamond" from
     * the console. A string with no known prefix runs whole as a player command.
     */
    private void executeRegularActions(Player player, List<String> actions) {
        for (String action : actions) {
            if (action.isEmpty()) continue;

            if (action.startsWith("[menu]")) {
                // The target name is lowercased, and an unknown menu is skipped without a message.
                // The current window is closed first and the new menu opens one tick later. That
                // open goes through openMenu's cooldown, so with the default 1000 ms, a [menu]
                // click within one second of opening the current menu is refused with the wait
                // message.
                String menuName = action.substring(6).trim().toLowerCase();
                if (menus.containsKey(menuName)) {
                    player.closeInventory();
                    Bukkit.getScheduler().runTaskLater(this, () -> openMenu(player, menuName), 1L);
                }
            } else if (action.startsWith("[console]")) {
                String command = action.substring(9).trim();
                command = parsePlaceholders(command, player);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } else if (action.startsWith("[player]")) {
                String command = action.substring(8).trim();
                command = parsePlaceholders(command, player);
                player.performCommand(command);
            } else if (action.startsWith("[message]")) {
                // Placeholders are resolved before colour codes are translated, so a value such as
                // a player name cannot bring in & codes after translation.
                String message = action.substring(9).trim();
                message = parsePlaceholders(message, player);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            } else if (action.startsWith("[sound]")) {
                // The format is NAME:volume:pitch. For example, "ENTITY_PLAYER_LEVELUP:0.5:2"
                // plays at volume 0.5 and pitch 2. Missing parts default to 1.0. A bad number or
                // an unknown name is logged and that action is skipped.
                String soundData = action.substring(7).trim();
                String[] parts = soundData.split(":");
                try {
                    String soundName = parts[0].toUpperCase();
                    float volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1.0f;
                    float pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1.0f;
                    Sound sound = Sound.valueOf(soundName);
                    player.playSound(player.getLocation(), sound, volume, pitch);
                } catch (Exception e) {
                    log("&cInvalid sound format: " + soundData);
                }
            } else if (action.startsWith("[close]")) {
                player.closeInventory();
            } else if (action.startsWith("[broadcast]")) {
                String message = action.substring(11).trim();
                message = parsePlaceholders(message, player);
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', message));
            } else {
                String command = parsePlaceholders(action, player);
                player.performCommand(command);
            }
        }
    }

    /**
     * In a shop menu, the first action is the price and the remaining ones are the reward. The
     * reward runs through executeRegularActions only after payment succeeds. For example,
     * ["[cost]100", "[console]give %player% diamond 1"] withdraws 100 and then gives the item. Any
     * failure returns before the rewards, with a message to the player.
     */
    private void executeShopActions(Player player, List<String> actions) {
        if (actions.isEmpty()) return;
        
        String costAction = actions.get(0);
        if (!costAction.startsWith("[cost]") && !costAction.startsWith("[points]")) {
            player.sendMessage(prefix + ChatColor.RED + "Invalid shop configuration: First action must be [cost] or [points]");
            if (debug) {
                log("&cInvalid shop configuration for player " + player.getName() + ": First action must be [cost] or [points]");
            }
            return;
        }
        
        if (costAction.startsWith("[points]")) {
            // Handle PlayerPoints payment
            if (!playerPoints.isEnabled()) {
                player.sendMessage(prefix + ChatColor.RED + "PlayerPoints is not available. Please contact an administrator.");
                return;
            }

            // substring(8) drops "[points]" and trim removes spaces, so "[points] 50" costs 50. A
            // decimal such as "50.5" fails integer parsing and the purchase stops.
            String pointsData = costAction.substring(8).trim();
            int pointsCost;
            try {
                pointsCost = Integer.parseInt(pointsData);
            } catch (NumberFormatException e) {
                player.sendMessage(prefix + ChatColor.RED + "Invalid points format in shop");
                if (debug) {
                    log("&cInvalid points format in shop: " + pointsData);
                }
                return;
            }

            // The balance is checked first so the player gets an exact shortfall message. A false
            // result from takePoints still stops the purchase before any reward runs.
            int currentPoints = playerPoints.getPoints(player.getUniqueId().toString());
            if (currentPoints < pointsCost) {
                player.sendMessage(prefix + ChatColor.RED + "You don't have enough points! You need " + pointsCost + " points, but you only have " + currentPoints + ".");
                return;
            }

            boolean success = playerPoints.takePoints(player.getUniqueId().toString(), pointsCost);
            if (!success) {
                player.sendMessage(prefix + ChatColor.RED + "Transaction failed. Please try again later.");
                return;
            }
            
            player.sendMessage(prefix + ChatColor.GREEN + "You paid " + pointsCost + " points.");
            
            // Process remaining actions
            List<String> remainingActions = actions.subList(1, actions.size());
            executeRegularActions(player, remainingActions);
            
        } else {
            // Handle traditional money payment
            String costData = costAction.substring(6).trim();
            double cost;
            try {
                cost = Double.parseDouble(costData);
            } catch (NumberFormatException e) {
                player.sendMessage(prefix + ChatColor.RED + "Invalid cost format in shop");
                if (debug) {
                    log("&cInvalid cost format in shop: " + costData);
                }
                return;
            }
            
            // The money path needs a hooked Vault economy. Without one, nothing is charged and
            // nothing runs.
            if (vaultEnabled) {
                if (economy.getBalance(player) < cost) {
                    player.sendMessage(prefix + ChatColor.RED + "You don't have enough money! You need " + economy.format(cost) + ".");
                    return;
                }
                
                // The withdraw response is checked as well as the earlier balance check. Only a
                // successful transaction lets the reward actions run.
                EconomyResponse response = economy.withdrawPlayer(player, cost);
                if (!response.transactionSuccess()) {
                    player.sendMessage(prefix + ChatColor.RED + "Transaction failed: " + response.errorMessage);
                    return;
                }
                
                player.sendMessage(prefix + ChatColor.GREEN + "You paid " + economy.format(cost) + ".");
                
                // Process remaining actions
                List<String> remainingActions = actions.subList(1, actions.size());
                executeRegularActions(player, remainingActions);
            } else {
                player.sendMessage(prefix + ChatColor.RED + "Shop functionality requires an economy plugin or PlayerPoints.");
            }
        }
    }

    /**
     * Opens a menu in this order: look it up by lowercased name, check permission, check cooldown,
     * record the time, build the inventory, play the sound, open it, record the menu in
     * activeMenus, then start animations. A denied or missing menu returns with a message before
     * the cooldown time is recorded.
     */
    private void openMenu(Player player, String menuName) {
        MenuData menu = menus.get(menuName.toLowerCase());
        if (menu == null) {
            player.sendMessage(prefix + ChatColor.RED + "Menu " + menuName + " does not exist.");
            return;
        }

        // Check permission
        String permission = menu.getPermission();
        if (!permission.isEmpty() && !player.hasPermission(permission)) {
            player.sendMessage(prefix + ChatColor.RED + "You don't have permission to open this menu.");
            return;
        }

        // Check cooldown
        UUID playerUUID = player.getUniqueId();
        // menu-cooldown is read from config.yml on each open, default 1000 ms, and applies across
        // all menus. For example, after an open at t=5000, a try at t=5600 gives 600 < 1000 and is
        // refused, while a try at t=6000 is allowed.
        if (cooldowns.containsKey(playerUUID)) {
            long lastUse = cooldowns.get(playerUUID);
            long cooldownTime = getConfig().getLong("menu-cooldown", 1000L); // Default 1 second
            if (System.currentTimeMillis() - lastUse < cooldownTime) {
                player.sendMessage(prefix + ChatColor.RED + "Please wait before opening another menu.");
                return;
            }
        }
        cooldowns.put(playerUUID, System.currentTimeMillis());

        // Create inventory
        Inventory inventory = Bukkit.createInventory(null, menu.getSize(), menu.getTitle());
        
        // Fill with filler and items
        fillInventory(inventory, menu, player);

        // Play open sound
        if (!menu.getOpenSound().isEmpty()) {
            try {
                Sound sound = Sound.valueOf(menu.getOpenSound().toUpperCase());
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }

        // Open inventory
        player.openInventory(inventory);
        // Recorded after openInventory. Opening over an open window fires a close event for the
        // old one, and that event removes the player's entry, so setting it earlier would let the
        // previous menu's close wipe the new name.
        activeMenus.put(playerUUID, menuName.toLowerCase());

        // Start animations if any
        if (menu.hasAnimations()) {
            // Animations start only after the activeMenus entry exists, because each AnimationTask
            // cancels itself as soon as that entry is missing or names another menu.
            startAnimations(player, inventory, menu);
        }
    }

    /**
     * Filler goes into every slot first, and the configured items then overwrite their own slots.
     * Names and lore are resolved for this viewer on each open, so %player% shows the viewer's own
     * name.
     */
    private void fillInventory(Inventory inventory, MenuData menu, Player player) {
        // Fill all slots with filler if configured
        if (menu.hasFiller()) {
            ItemStack filler = createItemStack(menu.getFillerMaterial(), 1, 
                parsePlaceholders(menu.getFillerName(), player), 
                parsePlaceholders(menu.getFillerLore(), player));
            for (int i = 0; i < menu.getSize(); i++) {
                inventory.setItem(i, filler);
            }
        }

        // Load regular items
        for (int slot = 0; slot < menu.getSize(); slot++) {
            MenuItemData item = menu.getItem(slot);
            if (item != null) {
                ItemStack itemStack = createItemStack(item, 
                    parsePlaceholders(item.getDisplayName(), player), 
                    parsePlaceholders(item.getLore(), player));
                inventory.setItem(slot, itemStack);
            }
        }
    }

    /**
     * Schedules one repeating task per animated slot, with both delay and period equal to its
     * interval. The task id is only known from the scheduler's return value, so it is handed to
     * the task afterwards. Since this code and the sync task both run on the server thread, the
     * task cannot run before setTaskId.
     */
    private void startAnimations(Player player, Inventory inventory, MenuData menu) {
        for (Map.Entry<Integer, AnimationData> entry : menu.getAnimations().entrySet()) {
            int slot = entry.getKey();
            AnimationData animation = entry.getValue();
            
            if (animation.getFrames().isEmpty()) {
                continue;
            }
            
            AnimationTask animationTask = new AnimationTask(player, inventory, menu, slot, animation);
            
            int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(
                this,
                animationTask,
                animation.getInterval(),
                animation.getInterval()
            );
            
            animationTask.setTaskId(taskId);
        }
    }

    /**
     * Cycles the frames of one slot and cancels itself once the player no longer has this menu
     * active, whether closed or switched to another, or once its window is no longer the one open,
     * as after the menu is opened again.
     */
    private class AnimationTask implements Runnable {
        private final Player player;
        private final Inventory inventory;
        private final MenuData menu;
        private final int slot;
        private final AnimationData animation;
        /**
         * Index of the next frame to show. It starts at 0 and advances modulo the frame count.
         */
        private int currentFrame = 0;
        /**
         * Stays -1 until startAnimations sets it, and the task only cancels itself when it holds a
         * real id.
         */
        private int taskId = -1;
        
        public AnimationTask(Player player, Inventory inventory, MenuData menu, int slot, AnimationData animation) {
            this.player = player;
            this.inventory = inventory;
            this.menu = menu;
            this.slot = slot;
            this.animation = animation;
        }
        
        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }
        
        @Override
        public void run() {
            // activeMenus stores the lowercased menu name while MenuData keeps the name as written
            // in menus.yml, so the comparison ignores case.
            if (!activeMenus.containsKey(player.getUniqueId()) || 
                !activeMenus.get(player.getUniqueId()).equalsIgnoreCase(menu.getName()) ||
                !inventory.equals(player.getOpenInventory().getTopInventory())) {
                if (taskId != -1) {
                    Bukkit.getScheduler().cancelTask(taskId);
                }
                return;
            }
            
            // Resets to the first frame whenever the index is past the end of the frame list.
            if (currentFrame >= animation.getFrames().size()) {
                currentFrame = 0;
            }
            
            try {
                Map<String, Object> frameData = animation.getFrames().get(currentFrame);
                if (frameData == null) {
                    if (debug) {
                        log("&cNull frame data at index " + currentFrame + " for slot " + slot);
                    }
                    return;
                }
                
                // These casts match the keys and value types that loadMenus puts into each frame
                // map.
                String displayName = (String) frameData.get("name");
                List<String> lore = (List<String>) frameData.get("lore");
                int frameCMD = frameData.get("customModelData") != null ? (int) frameData.get("customModelData") : 0;
                
                // The item is rebuilt on each tick with this viewer's placeholders, so values such
                // as %x% in a frame name update at the animation rate.
                ItemStack item = createItemStack(
                    (Material) frameData.get("material"),
                    (Integer) frameData.get("amount"),
                    parsePlaceholders(displayName, player),
                    parsePlaceholders(lore, player),
                    frameCMD
                );
                
                if (inventory != null && slot < inventory.getSize()) {
                    inventory.setItem(slot, item);
                }
                
                // With three frames, the slot shows frame 0, 1, 2, 0 and so on, one step per
                // interval.
                currentFrame = (currentFrame + 1) % animation.getFrames().size();
            } catch (Exception e) {
                if (debug) {
                    log("&cError in animation task for slot " + slot + ": " + e.getMessage());
                    e.printStackTrace();
                }
                // Cancel the task on error
                if (taskId != -1) {
                    Bukkit.getScheduler().cancelTask(taskId);
                }
            }
        }
    }

    /**
     * The prefix and the message are translated together, so & codes inside the message are
     * coloured. Output goes to the console sender, not to a player.
     */
    public void log(String message) {
        getServer().getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + message));
    }

    /**
     * Plain item with name and lore only. The other options are passed as neutral values: no
     * custom model data, enchantments, unbreakable, glow, flags or damage.
     */
    private ItemStack createItemStack(Material material, int amount, String displayName, List<String> lore) {
        return buildItem(material, amount, displayName, lore, 0, Collections.emptyMap(), false, false, Collections.emptySet(), 0);
    }

    /**
     * Used for animation frames, which add only custom model data on top of name and lore.
     */
    private ItemStack createItemStack(Material material, int amount, String displayName, List<String> lore, int customModelData) {
        return buildItem(material, amount, displayName, lore, customModelData, Collections.emptyMap(), false, false, Collections.emptySet(), 0);
    }

    /**
     * Name and lore are taken as separate arguments so the caller can pass the
     * placeholder-resolved text rather than the stored text.
     */
    private ItemStack createItemStack(MenuItemData data, String displayName, List<String> lore) {
        return buildItem(data.getMaterial(), data.getAmount(), displayName, lore,
                data.getCustomModelData(), data.getEnchantments(), data.isUnbreakable(),
                data.hasGlow(), data.getItemFlags(), data.getDamage());
    }

    /**
     * Applies meta in this order: name, lore, model data, unbreakable, flags, the glow enchantment
     * with HIDE_ENCHANTS, then the configured enchantments, with level limits ignored. Because
     * configured enchantments come last, glow combined with "unbreaking:3" gives Unbreaking III,
     * still hidden. Damage is applied afterwards on a fresh meta copy.
     */
    private ItemStack buildItem(Material material, int amount, String displayName, List<String> lore,
                                 int customModelData, Map<Enchantment, Integer> enchantments, boolean unbreakable,
                                 boolean glow, Set<ItemFlag> itemFlags, int damage) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // Some materials, such as AIR, have no meta. Those items are returned with the material
        // and amount only.
        if (meta != null) {
            if (displayName != null && !displayName.isEmpty()) meta.setDisplayName(displayName);
            if (lore != null && !lore.isEmpty()) meta.setLore(lore);
            // Only positive values are applied, so 0 stands for none.
            if (customModelData > 0) meta.setCustomModelData(customModelData);
            if (unbreakable) meta.setUnbreakable(true);
            if (!itemFlags.isEmpty()) meta.addItemFlags(itemFlags.toArray(new ItemFlag[0]));
            if (glow) {
                Enchantment glowEnchant = Registry.ENCHANTMENT.get(NamespacedKey.minecraft("unbreaking"));
                if (glowEnchant != null) meta.addEnchant(glowEnchant, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
                meta.addEnchant(e.getKey(), e.getValue(), true);
            }
            item.setItemMeta(meta);
        }
        // Damage is read from a fresh meta copy after the earlier meta was saved onto the item, so
        // the name, lore and enchantments set above are kept. Materials whose meta is not
        // Damageable ignore it.
        if (damage > 0 && item.getItemMeta() instanceof Damageable dmg) {
            dmg.setDamage(damage);
            item.setItemMeta(dmg);
        }
        return item;
    }

    /**
     * One loaded menu: fixed settings plus maps keyed by slot. Only loadMenus adds items, filler
     * and animations, and a reload replaces the whole object instead of changing it in place.
     */
    private static class MenuData {
        private boolean shopMode = false;
        private final String name;
        private final String title;
        private final int size;
        private final String permission;
        private final boolean closeOnClick;
        private final String openSound;
        private final String clickSound;
        /**
         * Slot to item. loadMenus only stores slots in the range 0 to size-1, so the slot loops in
         * fillInventory stay in range.
         */
        private final Map<Integer, MenuItemData> items;
        private final Map<Integer, AnimationData> animations;
        private Material fillerMaterial;
        private String fillerName;
        private List<String> fillerLore;
        /**
         * Separate flag so fillInventory can tell "no filler configured" apart from anything else
         * about the filler fields.
         */
        private boolean hasFiller = false;

        public MenuData(String name, String title, int size, String permission, 
                       boolean closeOnClick, String openSound, String clickSound, boolean shopMode) {
            this.name = name;
            this.title = title;
            this.size = size;
            this.permission = permission;
            this.closeOnClick = closeOnClick;
            this.openSound = openSound;
            this.clickSound = clickSound;
            this.shopMode = shopMode;
            this.items = new HashMap<>();
            this.animations = new HashMap<>();
        }

        public boolean isShopMode() {
            return shopMode;
        }

        // Getters
        public String getName() { return name; }
        public String getTitle() { return title; }
        public int getSize() { return size; }
        public String getPermission() { return permission; }
        public boolean isCloseOnClick() { return closeOnClick; }
        public String getOpenSound() { return openSound; }
        public String getClickSound() { return clickSound; }

        public void setItem(int slot, MenuItemData itemData) { items.put(slot, itemData); }
        public MenuItemData getItem(int slot) { return items.get(slot); }
        /**
         * Returns null when the slot holds no item and an empty list when the item has nothing for
         * that click type. onInventoryClick treats both as "nothing to run".
         */
        public List<String> getItemActions(int slot, ClickType clickType) {
            MenuItemData item = items.get(slot);
            if (item == null) return null;
            return item.getActions(clickType);
        }

        public void setFiller(Material material, String displayName, List<String> lore) {
            this.fillerMaterial = material;
            this.fillerName = displayName;
            this.fillerLore = lore;
            this.hasFiller = true;
        }

        public boolean hasFiller() { return hasFiller; }
        public Material getFillerMaterial() { return fillerMaterial; }
        public String getFillerName() { return fillerName; }
        public List<String> getFillerLore() { return fillerLore; }

        public void setAnimatedItem(int slot, int interval, List<Map<String, Object>> frames) {
            animations.put(slot, new AnimationData(interval, frames));
        }

        public boolean hasAnimations() { return !animations.isEmpty(); }
        public Map<Integer, AnimationData> getAnimations() { return animations; }
    }

    /**
     * One configured slot. The name and lore are stored with colour codes translated but
     * placeholders still raw, because placeholders are resolved for each viewer at open time.
     */
    private static class MenuItemData {
        private final Material material;
        private final int amount;
        private final String displayName;
        private final List<String> lore;
        private final Map<ClickType, List<String>> actions;
        private final int customModelData;
        private final Map<Enchantment, Integer> enchantments;
        private final boolean unbreakable;
        private final boolean glow;
        private final Set<ItemFlag> itemFlags;
        private final int damage;

        public MenuItemData(Material material, int amount, String displayName, List<String> lore,
                          Map<ClickType, List<String>> actions, int customModelData,
                          Map<Enchantment, Integer> enchantments, boolean unbreakable,
                          boolean glow, Set<ItemFlag> itemFlags, int damage) {
            this.material = material;
            this.amount = amount;
            this.displayName = displayName;
            this.lore = lore;
            this.actions = actions;
            this.customModelData = customModelData;
            this.enchantments = enchantments;
            this.unbreakable = unbreakable;
            this.glow = glow;
            this.itemFlags = itemFlags;
            this.damage = damage;
        }

        // Getters
        public Material getMaterial() { return material; }
        public int getAmount() { return amount; }
        public String getDisplayName() { return displayName; }
        public List<String> getLore() { return lore; }
        public List<String> getActions(ClickType clickType) {
            // Gives an immutable empty list for a click type with no actions, never null.
            return actions.getOrDefault(clickType, Collections.emptyList());
        }
        public int getCustomModelData() { return customModelData; }
        public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
        public boolean isUnbreakable() { return unbreakable; }
        public boolean hasGlow() { return glow; }
        public Set<ItemFlag> getItemFlags() { return itemFlags; }
        public int getDamage() { return damage; }
    }

    /**
     * Interval in ticks plus the ordered frame maps that AnimationTask cycles through.
     */
    private static class AnimationData {
        private final int interval;
        private final List<Map<String, Object>> frames;

        public AnimationData(int interval, List<Map<String, Object>> frames) {
            this.interval = interval;
            this.frames = frames;
        }

        public int getInterval() { return interval; }
        public List<Map<String, Object>> getFrames() { return frames; }
    }

    /**
     * Separate from Bukkit's click enum. Its names are the accepted keys under an item's actions
     * section and in the setaction argument.
     */
    private enum ClickType {
        LEFT, RIGHT, MIDDLE, SHIFT, ANY
    }

    /**
     * Handles /menux for players only, reading the subcommand without regard to case. Admin
     * subcommands require menux.admin. Every branch returns true, so Bukkit never prints the usage
     * text.
     */
    private class MenuXCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix + ChatColor.RED + "This command can only be used by players.");
                return true;
            }

            if (args.length == 0) {
                sendHelp(player);
                return true;
            }

            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "open" -> {
                    if (args.length < 2) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux open <menu>");
                        return true;
                    }
                    String menuName = args[1].toLowerCase();
                    // openMenu performs the permission and cooldown checks, so none are done here.
                    openMenu(player, menuName);
                    return true;
                }
                case "list" -> {
                    listMenus(player);
                    return true;
                }
                case "reload" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to reload the config.");
                        return true;
                    }
                    // The order is: re-read config.yml, so menu-cooldown changes apply on the next
                    // open; re-read menus.yml from disk; rebuild the menus; then register the
                    // short commands the rebuild collected.
                    reloadConfig();
                    createMenusConfig();
                    loadMenus();
                    registerShortCommands();
                    player.sendMessage(prefix + ChatColor.GREEN + "Configuration reloaded successfully!");
                    log("&aConfig reloaded by " + player.getName());
                    return true;
                }
                case "create" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to create menus.");
                        return true;
                    }
                    if (args.length < 4) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux create <name> <title> <size>");
                        return true;
                    }
                    int size;
                    try {
                        // The size is the last argument and the title is everything between the
                        // name and the size. For example, "/menux create shop &6Item Shop 27"
                        // gives name "shop", title "&6Item Shop" and size 27. The check for four
                        // arguments guarantees at least one title word.
                        size = Integer.parseInt(args[args.length - 1]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(prefix + ChatColor.RED + "Size must be a number (9, 18, 27, 36, 45, or 54).");
                        return true;
                    }
                    createMenu(player, args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length - 1)), 
                            size);
                    return true;
                }
                case "delete" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to delete menus.");
                        return true;
                    }
                    if (args.length < 2) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux delete <menu>");
                        return true;
                    }
                    deleteMenu(player, args[1]);
                    return true;
                }
                case "edit" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to edit menus.");
                        return true;
                    }
                    if (args.length < 3) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux edit <menu> <property> [value]");
                        return true;
                    }
                    // Everything after the property is joined with spaces into one value. If
                    // nothing follows, the value is "".
                    editMenu(player, args[1], args[2], args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : "");
                    return true;
                }
                case "additem" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to add items.");
                        return true;
                    }
                    if (args.length < 4) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux additem <menu> <slot> <material>");
                        return true;
                    }
                    addItem(player, args[1], args[2], args[3]);
                    return true;
                }
                case "removeitem" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to remove items.");
                        return true;
                    }
                    if (args.length < 3) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux removeitem <menu> <slot>");
                        return true;
                    }
                    removeItem(player, args[1], args[2]);
                    return true;
                }
                case "setaction" -> {
                    if (!player.hasPermission("menux.admin")) {
                        player.sendMessage(prefix + ChatColor.RED + "You don't have permission to set actions.");
                        return true;
                    }
                    if (args.length < 5) {
                        player.sendMessage(prefix + ChatColor.RED + "Usage: /menux setaction <menu> <slot> <clicktype> <action>");
                        return true;
                    }
                    // Everything after the click type becomes one action. For example, "/menux
                    // setaction shop 11 left [console]say hi" stores "[console]say hi" under LEFT.
                    setItemAction(player, args[1], args[2], args[3], String.join(" ", Arrays.copyOfRange(args, 4, args.length)));
                    return true;
                }
                default -> {
                    sendHelp(player);
                    return true;
                }
            }
        }

        /**
         * The admin lines are shown only to holders of menux.admin. The shop hint appears only
         * when a Vault economy is hooked.
         */
        private void sendHelp(Player player) {
            player.sendMessage(ChatColor.AQUA + "======== " + ChatColor.GOLD + "MenuX Help" + ChatColor.AQUA + " ========");
            player.sendMessage(ChatColor.YELLOW + "/menux open <menu> " + ChatColor.WHITE + "- Open a menu");
            player.sendMessage(ChatColor.YELLOW + "/menux list " + ChatColor.WHITE + "- List all available menus");
            if (player.hasPermission("menux.admin")) {
                player.sendMessage(ChatColor.YELLOW + "/menux reload " + ChatColor.WHITE + "- Reload the configuration");
                player.sendMessage(ChatColor.YELLOW + "/menux create <name> <title> <size> " + ChatColor.WHITE + "- Create a new menu");
                player.sendMessage(ChatColor.YELLOW + "/menux delete <menu> " + ChatColor.WHITE + "- Delete a menu");
                player.sendMessage(ChatColor.YELLOW + "/menux edit <menu> <property> [value] " + ChatColor.WHITE + "- Edit menu properties");
                player.sendMessage(ChatColor.YELLOW + "/menux additem <menu> <slot> <material> " + ChatColor.WHITE + "- Add item to slot");
                player.sendMessage(ChatColor.YELLOW + "/menux removeitem <menu> <slot> " + ChatColor.WHITE + "- Remove item from slot");
                player.sendMessage(ChatColor.YELLOW + "/menux setaction <menu> <slot> <clicktype> <action> " + ChatColor.WHITE + "- Set item action");
                if (vaultEnabled) {
                    player.sendMessage(ChatColor.GREEN + "Shop functionality is enabled! Use [cost]<amount> as first action in shop menus.");
                }
            }
        }

        /**
         * Menus are shown green when the player may open them and red otherwise, in the map's
         * iteration order. For each menu, the first short command found that maps to its name is
         * appended.
         */
        private void listMenus(Player player) {
            if (menus.isEmpty()) {
                player.sendMessage(prefix + ChatColor.RED + "No menus are currently configured.");
                return;
            }

            player.sendMessage(ChatColor.AQUA + "======== " + ChatColor.GOLD + "Available Menus" +
                    ChatColor.AQUA + " ========");
            for (MenuData menu : menus.values()) {
                boolean hasPermission = menu.getPermission().isEmpty() ||
                        player.hasPermission(menu.getPermission());
                ChatColor menuColor = hasPermission ? ChatColor.GREEN : ChatColor.RED;
                StringBuilder menuInfo = new StringBuilder().append(menuColor).append(menu.getName())
                        .append(ChatColor.GRAY).append(" (Size: ").append(menu.getSize()).append(")");

                // Find short command if exists
                for (Map.Entry<String, String> entry : shortCommands.entrySet()) {
                    if (entry.getValue().equalsIgnoreCase(menu.getName())) {
                        menuInfo.append(ChatColor.YELLOW).append(" (/").append(entry.getKey()).append(")");
                        break;
                    }
                }

                player.sendMessage(menuInfo.toString());
            }
        }

        /**
         * The name is lowercased and checked against the loaded menus. Only title, size,
         * permission, close-on-click, shop-mode and an empty items section are written; every
         * other key falls back to loadMenus defaults. The title is stored with & codes, which are
         * translated when the menu loads.
         */
        private void createMenu(Player player, String name, String title, int size) {
            name = name.toLowerCase();
            if (menus.containsKey(name)) {
                player.sendMessage(prefix + ChatColor.RED + "A menu with that name already exists.");
                return;
            }

            int validSize = validateSize(size);
            // The player is told when the size was changed. For example, a request for 20 is
            // rounded up to 27.
            if (validSize != size) {
                player.sendMessage(prefix + ChatColor.YELLOW + "Size adjusted to " + validSize + " (must be multiple of 9 between 9-54).");
            }

            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null) {
                menusSection = menusConfig.createSection("menus");
            }

            ConfigurationSection menuSection = menusSection.createSection(name);
            menuSection.set("title", title);
            menuSection.set("size", validSize);
            menuSection.set("permission", "");
            menuSection.set("close-on-click", false);
            menuSection.set("shop-mode", false);
            menuSection.createSection("items");

            saveMenusConfig();
            loadMenus(); // Reload menus after creation
            player.sendMessage(prefix + ChatColor.GREEN + "Menu " + name + " created successfully! Use /menux edit to configure it.");
        }

        /**
         * The menus.yml key matching name regardless of case, as menus are matched when opened;
         * the lowercased name when none matches.
         */
        private String menuKey(String name) {
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection != null) {
                for (String key : menusSection.getKeys(false)) {
                    if (key.equalsIgnoreCase(name)) return key;
                }
            }
            return name.toLowerCase();
        }

        /**
         * The name is resolved to the stored key, and the section is removed by setting it to
         * null. The reload then drops the menu. A player who still has it open gets cancelled
         * clicks with no actions.
         */
        private void deleteMenu(Player player, String name) {
            name = menuKey(name);
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null || !menusSection.contains(name)) {
                player.sendMessage(prefix + ChatColor.RED + "Menu " + name + " does not exist.");
                return;
            }

            menusSection.set(name, null);
            saveMenusConfig();
            loadMenus(); // Reload menus after deletion
            player.sendMessage(prefix + ChatColor.GREEN + "Menu " + name + " deleted successfully!");
        }

        /**
         * The slot is checked against the size stored in menus.yml, default 27. createSection
         * replaces any item already in that slot. The defaults derive from the material:
         * DIAMOND_SWORD gets the name "&fDIAMOND SWORD" and an ANY action sending "You clicked on
         * the DIAMOND SWORD!".
         */
        private void addItem(Player player, String menuName, String slotStr, String materialStr) {
            menuName = menuKey(menuName);
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null || !menusSection.contains(menuName)) {
                player.sendMessage(prefix + ChatColor.RED + "Menu " + menuName + " does not exist.");
                return;
            }

            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            if (menuSection == null) {
                player.sendMessage(prefix + ChatColor.RED + "Menu section is invalid. Try reloading the config.");
                return;
            }

            int slot;
            try {
                slot = Integer.parseInt(slotStr);
                int size = menuSection.getInt("size", 27);
                if (slot < 0 || slot >= size) {
                    player.sendMessage(prefix + ChatColor.RED + "Invalid slot! Must be between 0 and " + (size - 1));
                    return;
                }
            } catch (NumberFormatException e) {
                player.sendMessage(prefix + ChatColor.RED + "Slot must be a number.");
                return;
            }

            Material material = Material.getMaterial(materialStr.toUpperCase());
            if (material == null) {
                player.sendMessage(prefix + ChatColor.RED + "Invalid material! Example materials: DIAMOND_SWORD, CHEST, PAPER");
                return;
            }

            ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
            if (itemsSection == null) {
                itemsSection = menuSection.createSection("items");
            }

            ConfigurationSection itemSection = itemsSection.createSection(String.valueOf(slot));
            itemSection.set("material", material.name());
            itemSection.set("amount", 1);
            itemSection.set("name", "&f" + material.name().replace("_", " "));
            itemSection.set("lore", Arrays.asList("&7Item added via command", "&7Edit in menus.yml for more options"));

            // Add default action
            ConfigurationSection actionsSection = itemSection.createSection("actions");
            actionsSection.set("ANY", Arrays.asList("[message]&aYou clicked on the " + material.name().replace("_", " ") + "!"));

            saveMenusConfig();
            loadMenus(); // Reload menus after item addition
            player.sendMessage(prefix + ChatColor.GREEN + "Added item " + material.name() + " to slot " + slot + " in menu " + menuName);
        }

        /**
         * The slot is parsed and turned back into text before the lookup, so "07" removes the item
         * stored under "7". The slot is not checked against the menu size; a slot with no entry
         * only gives a message.
         */
        private void removeItem(Player player, String menuName, String slotStr) {
            menuName = menuKey(menuName);
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null || !menusSection.contains(menuName)) {
                player.sendMessage(prefix + ChatColor.RED + "Menu " + menuName + " does not exist.");
                return;
            }

            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            if (menuSection == null) {
                player.sendMessage(prefix + ChatColor.RED + "Menu section is invalid. Try reloading the config.");
                return;
            }

            int slot;
            try {
                slot = Integer.parseInt(slotStr);
            } catch (NumberFormatException e) {
                player.sendMessage(prefix + ChatColor.RED + "Slot must be a number.");
                return;
            }

            ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
            if (itemsSection == null || !itemsSection.contains(String.valueOf(slot))) {
                player.sendMessage(prefix + ChatColor.RED + "No item exists in slot " + slot + " of menu " + menuName);
                return;
            }

            itemsSection.set(String.valueOf(slot), null);
            saveMenusConfig();
            loadMenus(); // Reload menus after item removal
            player.sendMessage(prefix + ChatColor.GREEN + "Removed item from slot " + slot + " in menu " + menuName);
        }

        /**
         * Replaces the whole action list for one click type with a single action, leaving the
         * other click types as they were. The type is checked against ClickType and stored
         * uppercased, matching how loadMenus reads it.
         */
        private void setItemAction(Player player, String menuName, String slotStr, String clickType, String action) {
            menuName = menuKey(menuName);
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null || !menusSection.contains(menuName)) {
                player.sendMessage(prefix + ChatColor.RED + "Menu " + menuName + " does not exist.");
                return;
            }

            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            if (menuSection == null) {
                player.sendMessage(prefix + ChatColor.RED + "Menu section is invalid. Try reloading the config.");
                return;
            }

            int slot;
            try {
                slot = Integer.parseInt(slotStr);
            } catch (NumberFormatException e) {
                player.sendMessage(prefix + ChatColor.RED + "Slot must be a number.");
                return;
            }

            ConfigurationSection itemsSection = menuSection.getConfigurationSection("items");
            if (itemsSection == null || !itemsSection.contains(String.valueOf(slot))) {
                player.sendMessage(prefix + ChatColor.RED + "No item exists in slot " + slot + " of menu " + menuName);
                return;
            }

            ConfigurationSection itemSection = itemsSection.getConfigurationSection(String.valueOf(slot));
            ConfigurationSection actionsSection = itemSection.getConfigurationSection("actions");
            if (actionsSection == null) {
                actionsSection = itemSection.createSection("actions");
            }

            try {
                ClickType.valueOf(clickType.toUpperCase());
            } catch (IllegalArgumentException e) {
                player.sendMessage(prefix + ChatColor.RED + "Invalid click type! Valid types: LEFT, RIGHT, MIDDLE, SHIFT, ANY");
                return;
            }

            List<String> actions = new ArrayList<>();
            actions.add(action);
            actionsSection.set(clickType.toUpperCase(), actions);

            saveMenusConfig();
            loadMenus(); // Reload menus after action set
            player.sendMessage(prefix + ChatColor.GREEN + "Set " + clickType.toUpperCase() + " click action for slot " + slot + " in menu " + menuName);
        }

        /**
         * Each case changes menuSection in memory, and the shared tail saves and reloads. The
         * unknown-property branch and the early returns inside cases skip that tail. A non-numeric
         * size only sends a message, and the tail then saves and reloads without any change.
         */
        private void editMenu(Player player, String menuName, String property, String value) {
            menuName = menuKey(menuName);
            ConfigurationSection menusSection = menusConfig.getConfigurationSection("menus");
            if (menusSection == null || !menusSection.contains(menuName)) {
                player.sendMessage(prefix + ChatColor.RED + "Menu " + menuName + " does not exist.");
                return;
            }

            ConfigurationSection menuSection = menusSection.getConfigurationSection(menuName);
            if (menuSection == null) {
                player.sendMessage(prefix + ChatColor.RED + "Menu section is invalid. Try reloading the config.");
                return;
            }

            switch (property.toLowerCase()) {
                case "title" -> {
                    if (value.isEmpty()) {
                        player.sendMessage(prefix + ChatColor.RED + "Please provide a title.");
                        return;
                    }
                    menuSection.set("title", value);
                    player.sendMessage(prefix + ChatColor.GREEN + "Menu title updated to: " + value);
                }
                case "size" -> {
                    try {
                        int size = Integer.parseInt(value);
                        int validSize = validateSize(size);
                        menuSection.set("size", validSize);
                        player.sendMessage(prefix + ChatColor.GREEN + "Menu size updated to: " + validSize);
                    } catch (NumberFormatException e) {
                        player.sendMessage(prefix + ChatColor.RED + "Size must be a number (9, 18, 27, 36, 45, or 54).");
                    }
                }
                case "permission" -> {
                    menuSection.set("permission", value);
                    player.sendMessage(prefix + ChatColor.GREEN + "Menu permission updated to: " +
                            (value.isEmpty() ? "none" : value));
                }
                case "short-command" -> {
                    if (value.equalsIgnoreCase("menux")) {
                        player.sendMessage(prefix + ChatColor.RED + "Cannot use 'menux' as a short command.");
                        return;
                    }
                    
                    // An empty value is allowed and clears the short command. Otherwise only
                    // letters, digits, underscores and hyphens are accepted.
                    if (!value.isEmpty() && !Pattern.matches("^[a-zA-Z0-9_-]+$", value)) {
                        player.sendMessage(prefix + ChatColor.RED + "Command can only contain letters, numbers, underscores, and hyphens.");
                        return;
                    }
                    
                    String oldCommand = menuSection.getString("short-command", "");
                    // Only the label-to-menu map is updated here, and the command map is not
                    // changed. The reload at the end of this method rebuilds the map from
                    // menus.yml anyway.
                    if (!oldCommand.isEmpty()) {
                        shortCommands.remove(oldCommand.toLowerCase());
                    }
                    
                    menuSection.set("short-command", value);
                    saveMenusConfig();
                    
                    if (!value.isEmpty()) {
                        // Registered straight away, so the new label works without a reload.
                        // menuName is the stored key; openMenu lowercases it when the command
                        // runs.
                        registerShortCommand(value, menuName);
                        player.sendMessage(prefix + ChatColor.GREEN + "Menu short command updated to: /" + value);
                    } else {
                        player.sendMessage(prefix + ChatColor.GREEN + "Menu short command removed.");
                    }
                }
                case "close-on-click" -> {
                    // Only "true", in any case, gives true. For example, "yes" or "1" stores
                    // false.
                    boolean closeOnClick = value.equalsIgnoreCase("true");
                    menuSection.set("close-on-click", closeOnClick);
                    player.sendMessage(prefix + ChatColor.GREEN + "Menu close-on-click updated to: " + closeOnClick);
                }
                case "open-sound" -> {
                    // The name is checked against Sound and stored uppercased, the form
                    // onInventoryClick and openMenu look up. An empty value stores "", which turns
                    // the sound off.
                    if (!value.isEmpty()) {
                        try {
                            Sound.valueOf(value.toUpperCase());
                            menuSection.set("open-sound", value.toUpperCase());
                            player.sendMessage(prefix + ChatColor.GREEN + "Menu open sound updated to: " + value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            player.sendMessage(prefix + ChatColor.RED + "Invalid sound name. See: https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/Sound.html");
                        }
                    } else {
                        menuSection.set("open-sound", "");
                        player.sendMessage(prefix + ChatColor.GREEN + "Menu open sound removed.");
                    }
                }
                case "click-sound" -> {
                    if (!value.isEmpty()) {
                        try {
                            Sound.valueOf(value.toUpperCase());
                            menuSection.set("click-sound", value.toUpperCase());
                            player.sendMessage(prefix + ChatColor.GREEN + "Menu click sound updated to: " + value.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            player.sendMessage(prefix + ChatColor.RED + "Invalid sound name. See: https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/Sound.html");
                        }
                    } else {
                        menuSection.set("click-sound", "");
                        player.sendMessage(prefix + ChatColor.GREEN + "Menu click sound removed.");
                    }
                }
                case "shop-mode" -> {
                    // Parsed the same way as close-on-click. The warning checks only Vault, not
                    // PlayerPoints.
                    boolean shopMode = value.equalsIgnoreCase("true");
                    menuSection.set("shop-mode", shopMode);
                    player.sendMessage(prefix + ChatColor.GREEN + "Menu shop-mode updated to: " + shopMode);
                    
                    if (shopMode && !vaultEnabled) {
                        player.sendMessage(prefix + ChatColor.YELLOW + "Warning: Vault economy not detected. Shop functionality will be limited.");
                    }
                }
                default -> {
                    player.sendMessage(prefix + ChatColor.RED + "Unknown property: " + property);
                    player.sendMessage(prefix + ChatColor.YELLOW + "Available properties: title, size, permission, short-command, close-on-click, open-sound, click-sound, shop-mode");
                    return;
                }
            }

            saveMenusConfig();
            loadMenus(); // Reload menus after edit
        }
    }

    /**
     * A command object put into the command map at runtime rather than declared in the plugin
     * description. Running it opens its one menu through openMenu, so permission and cooldown
     * still apply. Extra arguments are ignored, non-players are refused, and it always returns
     * true.
     */
    private static class DynamicCommand extends Command {
        private final MenuX plugin;
        private final String menuName;

        public DynamicCommand(String name, String description, String usageMessage,
                            List<String> aliases, MenuX plugin, String menuName) {
            super(name, description, usageMessage, aliases);
            this.plugin = plugin;
            this.menuName = menuName;
        }

        @Override
        public boolean execute(CommandSender sender, String commandLabel, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
                return true;
            }

            // The menu name is passed as stored; openMenu lowercases it before the lookup.
            plugin.openMenu(player, menuName);
            return true;
        }
    }
}
