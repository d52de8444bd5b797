/*
 * Plugin entry point: on enable it writes the default config, registers three permissions, builds
 * the chat prefix, creates the shared round state with the configured ticket price and binds the
 * lottery command to it. On disable it refunds open purchases and cancels scheduled tasks.
 */
package com.zalnozo.lottery;

import com.zalnozo.lottery.commands.Lottery;

import org.bukkit.ChatColor;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    Data data;
    PluginManager pluginManager;

    public String prefix;
    public String serverName;

    @Override
    public void onEnable() {
        pluginManager = getServer().getPluginManager();
        // Runs before the config reads below and copies the bundled default keys into the saved
        // file.
        registerConfig();
        registerPermissions();
        serverName = getConfig().getString("Server Name");
        // '&' codes become colour codes, giving the bracketed tag put in front of the plugin's
        // messages.
        prefix = ChatColor.translateAlternateColorCodes('&', "&7[&5" + serverName + " Lottery&7]&r ");
        data = new Data(this);
        data.setTicketPrice(getConfig().getInt("Ticket Price"));
        getCommand("lottery").setExecutor(new Lottery(this, data));
    }

    @Override
    public void onDisable() {
        data.giveBackMoney();
        getServer().getScheduler().cancelTasks(this);
    }

    public void registerConfig() {
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public void registerPermissions() {
        pluginManager.addPermission(new Permission("lottery.roundcontrol"));
        pluginManager.addPermission(new Permission("lottery.timecontrol"));
        pluginManager.addPermission(new Permission("lottery.pricecontrol"));
    }
}
