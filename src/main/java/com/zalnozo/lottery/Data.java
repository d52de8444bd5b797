/*
 * Keeps the state of one lottery round: one list entry per ticket, each buyer listed once, and
 * each buyer's total paid. A draw pays the owner of a random ticket and empties all three; a
 * refund pays back the totals and empties them too.
 */
package com.zalnozo.lottery;

import com.imperialswag.economics.Economics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Data {
    private Main plugin;
    private LinkedList<Player> tickets = new LinkedList<>();
    private LinkedList<Player> participants = new LinkedList<>();
    private HashMap<Player, Integer> paid = new HashMap<>();
    private int ticketPrice = 5;
    private String lastWinner = "no one";

    public Data(Main main) {
        plugin = main;
    }

    /**
     * Tickets are weighted: after A buys 3 and B buys 1 the list is A,A,A,B, so A wins three draws
     * in four. A player's paid total adds up across separate buys.
     */
    public void buyTicket(Player p, int amount) {
        if(!participants.contains(p))
            participants.add(p);
        paid.merge(p, ticketPrice * amount, Integer::sum);
        for(int i = 0; i < amount; i++)
            tickets.add(p);
    }

    public void setTicketPrice(int ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public int getTicketPrice() {
        return ticketPrice;
    }

    public Player getWinner() {
        if(!tickets.isEmpty()) {
            Random random = new Random();
            int pos = random.nextInt(tickets.size());
            // The jackpot counts distinct buyers, not tickets sold: Increase Price 10 with two
            // buyers pays 20.
            final int jackpot = plugin.getConfig().getInt("Increase Price") * participants.size();
            Player winner = tickets.get(pos);
            Economics.addPouchBal(winner.getUniqueId().toString(), jackpot);
            winner.sendMessage(plugin.prefix + ChatColor.GREEN + "$" + jackpot + " has been added to your balance");
            lastWinner = winner.getName();
            tickets.clear();
            participants.clear();
            paid.clear();
            return winner;
        }
        // With no tickets sold the result is null and the last winner is set back to no one.
        lastWinner = "no one";
        return null;
    }

    public String getLastWinner(){ return lastWinner; }

    public void giveBackMoney() {
        for (final Player p : paid.keySet())
            Economics.addPouchBal(p.getUniqueId().toString(), paid.get(p));
        tickets.clear();
        participants.clear();
        paid.clear();
    }
}
