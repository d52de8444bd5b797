/*
 * Handles the /lottery subcommands and owns the round timer. start schedules the one Timer to run
 * every 20 ticks, stop refunds purchases and cancels the plugin's tasks, and the running flag
 * gates buying and time queries. Buying checks the round phase through the timer's remaining time,
 * charges the player's pouch balance and records the tickets in the shared round state. Admin
 * subcommands need both a permission and operator status, and the timing and price setters change
 * the live objects as well as the saved config. The help case and a non-positive price leave the
 * switch for a help page chosen by the sender's rights.
 */
package com.zalnozo.lottery.commands;

import com.imperialswag.economics.Economics;
import com.zalnozo.lottery.Data;
import com.zalnozo.lottery.Main;
import com.zalnozo.lottery.Timer;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public class Lottery implements CommandExecutor{

    private Main plugin;
    private Data data;
    private BukkitScheduler scheduler;
    /**
     * One Timer is shared by all commands; buy and time read its remaining time to tell the round
     * from the downtime.
     */
    private Timer timer;
    /**
     * Set by start and cleared by stop; buy and time only act while it is set.
     */
    private boolean running;

    public Lottery(Main main, Data da) {
        plugin = main;
        data = da;
        scheduler = plugin.getServer().getScheduler();
        timer = new Timer(plugin, data);
        running = false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand the sender only gets a hint, and args[0] is read below only after
        // this guard.
        if(args.length == 0) {
            sender.sendMessage(plugin.prefix + ChatColor.RED + "/lottery help");
            return true;
        }

        int amount;

        switch(args[0]) {
            case "buy":
                // Only players have a pouch balance and can hold tickets, so the console and other
                // senders are refused.
                if(sender instanceof Player) {
                    if(args.length < 2) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Not enough arguments /lottery buy <amount>");
                        // Returning false also makes Bukkit send the usage text from the command's
                        // plugin description.
                        return false;
                    }
                    final Player p = (Player)sender;
                    // Pouch balances are keyed by the player's UUID string.
                    final String uuid = p.getUniqueId().toString().toLowerCase();
                    if(running) {
                        // Zero means the draw is due on the next timer run and negative values
                        // mean downtime, so buying is closed in both cases.
                        if(timer.getTimeLeft() > 0) {
                            try {
                                amount = Integer.parseInt(args[1]);
                            } catch(NumberFormatException e) {
                                p.sendMessage(plugin.prefix + ChatColor.RED + "<amount> must be a number | /lottery buy <amount>");
                                return false;
                            }
                            // Zero and negative counts are refused before any balance is read.
                            if(amount > 0) {
                                if(amount == 1) {
                                    if(Economics.getPouchBal(uuid) >= data.getTicketPrice()) {
                                        // Money leaves the pouch before the ticket is recorded;
                                        // Data then adds the same price to the player's refundable
                                        // total.
                                        Economics.removePouchBal(uuid, data.getTicketPrice());
                                        data.buyTicket(p, 1);
                                        p.sendMessage(plugin.prefix + ChatColor.GREEN + "You bought a ticket");
                                    }
                                    else
                                        p.sendMessage(plugin.prefix + ChatColor.RED + "You do not have enough money" + ChatColor.WHITE + " | " + ChatColor.GREEN + "Ticket Price: " + data.getTicketPrice());
                                }
                                else {
                                    // Multiplying as long keeps the total exact: price 5 times
                                    // 1,000,000,000 is 5,000,000,000, above Integer.MAX_VALUE, so
                                    // the purchase is refused with the not-enough-money message.
                                    // Past that check, the int cast and Data's own int product
                                    // both fit.
                                    final long cost = (long) data.getTicketPrice() * amount;
                                    if(cost <= Integer.MAX_VALUE && Economics.getPouchBal(uuid) >= cost) {
                                        Economics.removePouchBal(uuid, (int) cost);
                                        data.buyTicket(p, amount);
                                        p.sendMessage(plugin.prefix + ChatColor.GREEN + "You bought " + amount + " tickets");
                                    }
                                    else
                                        p.sendMessage(plugin.prefix + ChatColor.RED + "You do not have enough money" + ChatColor.WHITE + " | " + ChatColor.GREEN + "Ticket Price: " + data.getTicketPrice());
                                }
                            } else
                                p.sendMessage(plugin.prefix + ChatColor.RED + "You must enter a positive value.");
                        } else
                            p.sendMessage(plugin.prefix + ChatColor.RED + "Round not active");
                    } else
                        p.sendMessage(plugin.prefix + ChatColor.RED + "Round not active");
                    // Every player path of buy, refusals included, reports the command as handled.
                    return true;
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You must be a player to use this command");
                    return false;
                }
            case "time":
                if(running) {
                    // Positive time means the round is open; otherwise downtime is counting.
                    if (timer.getTimeLeft() > 0)
                        sender.sendMessage(plugin.prefix + "Time Left: " + ChatColor.GREEN + timer.getTimeLeft());
                    else {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Downtime is currently active");
                        // Remaining downtime is the configured Downtime minus how far timeLeft has
                        // gone below zero: with Downtime 60 and timeLeft -20 this shows 40. It
                        // reads the config value, which the downtime command sets together with
                        // the timer's own field.
                        sender.sendMessage(plugin.prefix + String.format("%s%d seconds left until the next round begins", ChatColor.GREEN , (plugin.getConfig().getInt("Downtime") - Math.abs(timer.getTimeLeft()))));
                    }
                    return true;
                } else
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "Round not active");
                return true;
            case "last":
                sender.sendMessage(plugin.prefix + "Last lottery winner was " + ChatColor.GREEN + data.getLastWinner());
                return true;
            case "start":
                // Round, timing and price controls each need both the permission and operator
                // status; either one alone is refused.
                if(sender.hasPermission("lottery.roundcontrol") && sender.isOp()) {
                    if (!running) {
                        running = true;
                        // Starts at once and repeats every 20 server ticks, one run per second at
                        // the normal tick rate; as a sync task it runs on the main server thread,
                        // the same thread that handles commands.
                        scheduler.scheduleSyncRepeatingTask(plugin, timer, 0, 20);
                        sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Starting");
                    }
                    else
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Already running");
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You do not have permission to use this command");
                    return false;
                }
                return true;
            case "stop":
                if(sender.hasPermission("lottery.roundcontrol") && sender.isOp()) {
                    if (running) {
                        running = false;
                        // Refunding before cancelling returns every stake of the unfinished round;
                        // cancelTasks removes all tasks this plugin scheduled, the timer included.
                        data.giveBackMoney();
                        scheduler.cancelTasks(plugin);
                        sender.sendMessage(plugin.prefix + ChatColor.GREEN + "Stopping");
                    } else
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Not running");
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You do not have permission to use this command");
                    return false;
                }
                return true;
            case "uptime":
                if(sender.hasPermission("lottery.timecontrol") && sender.isOp()) {
                    if(args.length < 2) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Not enough arguments | /lottery uptime <seconds>");
                        return false;
                    }
                    try {
                        // A non-number throws here, before anything is changed. timeLeft is left
                        // as it is, so the new uptime becomes the countdown start at the next
                        // reset, though the start and halfway checks compare against it at once.
                        timer.setUptime(Integer.parseInt(args[1]));
                        plugin.getConfig().set("Uptime", Integer.parseInt(args[1]));
                        // If this save fails, the new value is already in use and in the loaded
                        // config; only the file on disk keeps the old one.
                        plugin.getConfig().save(plugin.getDataFolder() + File.separator + "config.yml");
                        sender.sendMessage(plugin.prefix + String.format("%sUptime set to %s seconds", ChatColor.GREEN, args[1]));
                    } catch(NumberFormatException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "<seconds> must be a number | /lottery uptime <seconds>");
                        return false;
                    } catch(IOException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Could not save to config, please save manually.");
                        return false;
                    }
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You do not have permission to use this command");
                    return false;
                }

                return true;
            case "downtime":
                if(sender.hasPermission("lottery.timecontrol") && sender.isOp()) {
                    if(args.length < 2){
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Not enough arguments | /lottery downtime <seconds>");
                        return false;
                    }
                    try {
                        // Parsing happens before the set, so a bad value leaves both the config
                        // and the timer unchanged.
                        plugin.getConfig().set("Downtime", Integer.parseInt(args[1]));
                        // The timer reads downtime on every run, so this also affects a downtime
                        // in progress: at timeLeft -30, a new downtime of 20 makes the next run
                        // reset to uptime.
                        timer.setDowntime(Integer.parseInt(args[1]));
                        plugin.getConfig().save(plugin.getDataFolder() + File.separator + "config.yml");
                        sender.sendMessage(plugin.prefix + String.format("%sDowntime set to %s seconds" , ChatColor.GREEN, args[1]));
                    } catch(NumberFormatException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "<seconds> must be a number | /lottery downtime <seconds>");
                        return false;
                    } catch (final IOException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Could not save to config, please save manually.");
                        return false;
                    }
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You do not have permission to use this command");
                    return false;
                }
                return true;
            case "price":
                if(sender.hasPermission("lottery.pricecontrol") && sender.isOp()) {
                    if(args.length < 2) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Not enough arguments | /lottery price <value>");
                        return false;
                    }
                    try {
                        // Only positive prices are stored. The new price applies to later
                        // purchases, while totals already paid keep their old amounts, so refunds
                        // still return what was charged.
                        if(Integer.parseInt(args[1]) > 0) {
                            sender.sendMessage(plugin.prefix + String.format("%sPrice set to $%s", ChatColor.GREEN, args[1]));
                            data.setTicketPrice(Integer.parseInt(args[1]));
                            plugin.getConfig().set("Ticket Price", Integer.parseInt(args[1]));
                            plugin.getConfig().save(plugin.getDataFolder() + File.separator + "config.yml");
                        } else {
                            sender.sendMessage(plugin.prefix + ChatColor.RED + "Price must be greater than 0 | /lottery price <value>");
                            // continue on to the help page below
                            break;
                        }
                    } catch (NumberFormatException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "<value> must be a number | /lottery price <value>");
                        return false;
                    } catch (final IOException e) {
                        sender.sendMessage(plugin.prefix + ChatColor.RED + "Could not save to config, please save manually.");
                        return false;
                    }
                } else {
                    sender.sendMessage(plugin.prefix + ChatColor.RED + "You do not have permission to use this command");
                    return false;
                }
                return true;
            case "info":
                // The Info text comes from the config's Info key, and any '&' codes in it are
                // translated along with the header.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&7-------[&5" + plugin.serverName + " Lottery Info&7]-------&r" +
                                "\n&6" + plugin.getConfig().getString("Info") +
                                "\n&7Created and Developed by ExampleAuthor"));
                return true;
            case "help":
                // Leaves the switch to reach the help page below.
                break;
            default:
                // Unknown subcommands only get the hint, not the help page.
                sender.sendMessage(plugin.prefix + ChatColor.RED + "/lottery help");
                return true;
        }

        // A sender who is not an operator and holds none of the three control permissions gets the
        // short player list; any one of those rights shows the full list with the admin commands.
        if(!sender.isOp() && !sender.hasPermission("lottery.roundcontrol") && !sender.hasPermission("lottery.timecontrol") && !sender.hasPermission("lottery.pricecontrol")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&7-------[&5" + plugin.serverName + " Lottery Help&7]-------&r" +
                            "\n&6/lottery buy <amount> - &7Buy lottery tickets during the round" +
                            "\n&6/lottery last - &7Shows the winner of the last round" +
                            "\n&6/lottery time - &7Gives the time [left in the current round | before the next round]" +
                            "\n&6/lottery info - &7Displays plugin info and author" +
                            "\n&6/lottery help - &7This help page" +
                            "\n&6/<lottery | lot> - &7These are interchangeable"));
            return true;
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    "&7-------[&5" + plugin.serverName + " Lottery Help&7]-------&r" +
                            "\n&6/lottery buy <amount> - &7Buy lottery tickets during the round" +
                            "\n&6/lottery last - &7Shows the winner of the last round" +
                            "\n&6/lottery time - &7Gives the time [left in the current round | before the next round]" +
                            "\n&6/lottery start - &7Starts a new round" +
                            "\n&6/lottery stop - &7Stops a round" +
                            "\n&6/lottery uptime <seconds> - &7Sets the uptime of the next round" +
                            "\n&6/lottery downtime <seconds> - &7Sets the downtime of the next round" +
                            "\n&6/lottery price <value> - &7Sets the price of the lottery ticket" +
                            "\n&6/lottery info - &7Displays plugin info and author" +
                            "\n&6/lottery help - &7This help page" +
                            "\n&6/<lottery | lot> - &7These are interchangeable"));
            return true;
        }
    }
}
