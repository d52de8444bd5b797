/*
 * Drives the round cycle, one step per scheduled run. timeLeft counts down from uptime, with
 * announcements at the start, at the halfway point and at one minute left. The draw happens at
 * zero, then negative values count out the downtime before timeLeft is reset to uptime.
 */
package com.zalnozo.lottery;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Timer extends BukkitRunnable {
    private Main plugin;
    private Data data;
    private Server server;
    private int timeLeft;
    private int uptime;
    private int downtime;

    public Timer(Main main, Data da) {
        plugin = main;
        data = da;
        server = main.getServer();
        uptime = plugin.getConfig().getInt("Uptime");
        downtime = plugin.getConfig().getInt("Downtime");
        timeLeft = uptime;
    }

    @Override
    public void run() {
        // Trace with uptime 300 and downtime 60: runs see 300 down to 0 and draw at 0, then -1 to
        // -59 keep counting, and -60 fails the test and resets to 300. The == 0 case keeps the
        // draw when downtime is 0.
        if(timeLeft > -downtime || timeLeft == 0) {
            if(timeLeft == uptime)
                server.broadcastMessage(plugin.prefix + ChatColor.GREEN + "Round has begun");
            else if(timeLeft == (uptime/2)) {
                // Integer halving: uptime 301 gives 150; if the half equals 60, only the halfway
                // message is shown.
                server.broadcastMessage(plugin.prefix + ChatColor.GREEN + "Half way finished " + (uptime/2) + " seconds left");
            } else if (timeLeft == 60) {
                server.broadcastMessage(plugin.prefix + ChatColor.GREEN + "1 minute left in the round");
            } else if (timeLeft == 0) {
                final Player winner = data.getWinner();
                if(winner != null)
                    server.broadcastMessage(plugin.prefix + ChatColor.GREEN + "Round has ended | Winner is " + winner.getName());
                else
                    server.broadcastMessage(plugin.prefix + "No one has entered the lottery");
            }
            timeLeft--;
        } else
            timeLeft = uptime;
    }

    public int getTimeLeft() { return timeLeft; }

    // The timer ticks once per second, so values are kept in seconds
    public void setUptime(int num) {
        uptime = num;
    }

    public void setDowntime(int num) {
        downtime = num;
    }
}
