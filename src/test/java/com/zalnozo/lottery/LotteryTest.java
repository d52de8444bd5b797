/*
 * Drives the lottery plug-in end to end through Server.handle. Each test checks what was printed
 * to each recipient, and some also check the saved config.yml or the registered permissions. Tests
 * share state through the server field, which run builds on first use, and the out buffer, which
 * run clears before each batch. Time passes only on "wait" lines, which tick the scheduler twenty
 * times a second, so round timings are exact. Pouches live in the static Economics map, but each
 * join gets a random UUID, so balances from other tests are not picked up.
 */
package com.zalnozo.lottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the plug-in in the stand-in server, in a temporary folder, and types console lines at it.
class LotteryTest {
    /**
     * Each printed line starts with its recipient in brackets; the plug-in's own messages then
     * carry "[<Server Name> Lottery] ", as the Sky test shows, while long help and info lines do
     * not.
     */
    private static final String CONSOLE = "[console] [Server Lottery] ", ALICE = "[alice] [Server Lottery] ", EVERYONE = "[everyone] [Server Lottery] ";

    /**
     * JUnit gives each test a fresh folder, so the plug-in starts with no config.yml unless the
     * test writes one.
     */
    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Null until the first run; setting it back to null makes the next run enable a new plug-in
     * over the same folder.
     */
    private Server server;

    /**
     * Builds the server on the first call, which enables the plug-in, then feeds each line to
     * handle and returns only what this call printed.
     */
    private String run(String... lines) throws Exception {
        if (server == null)
            server = new Server(folder, new PrintStream(out, true));
        // Clearing here keeps enable output and earlier batches from satisfying an assertion, and
        // leaves out holding just this batch, which the last-winner test reads directly.
        out.reset();
        for (String line : lines)
            server.handle(line);
        return out.toString();
    }

    /**
     * The Server puts the data folder at plugins/ plus the name in plugin.yml, so this path
     * expects that name to be Lottery.
     */
    private String config() throws Exception {
        return Files.readString(folder.toPath().resolve("plugins/Lottery/config.yml"));
    }

    /**
     * The appended newline makes each expected text end a printed line, and joining several lines
     * with newlines checks that they were printed one right after another.
     */
    private static void assertHas(String output, String... lines) {
        for (String line : lines)
            assertTrue(output.contains(line + "\n"), () -> "no line \"" + line + "\" in:\n" + output);
    }

    @Test
    void enableWritesDefaultsRegistersPermissionsAndBothLabels() throws Exception {
        assertHas(run("console lottery", "console /lot"), CONSOLE + "/lottery help\n" + CONSOLE + "/lottery help");
        // Enabling saves every default in this order, although no setting has changed.
        assertTrue(config().contains("Server Name: Server\nTicket Price: 5\nIncrease Price: 5\nUptime: 300\nDowntime: 60\n"), config());
        assertEquals(Set.of("lottery.roundcontrol", "lottery.timecontrol", "lottery.pricecontrol"), server.getPluginManager().permissions);
    }

    @Test
    void enableKeepsAnExistingConfig() throws Exception {
        Path config = folder.toPath().resolve("plugins/Lottery/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "Server Name: Sky\nTicket Price: 7\n");
        // Alice holds 6, one less than the kept price of 7, so the purchase fails, and the message
        // shows both the kept name and the kept price.
        assertHas(run("join alice 6", "console lot start", "wait 1", "alice lot buy 1"),
                "[alice] [Sky Lottery] You do not have enough money | Ticket Price: 7");
        // The kept values stay first and the missing defaults follow them.
        assertTrue(config().startsWith("Server Name: Sky\nTicket Price: 7\nIncrease Price: 5\n"), config());
    }

    @Test
    void helpIsShortForPlayersAndLongForOperatorsAndTheConsole() throws Exception {
        // An unknown subcommand from a player gets the same hint as no subcommand.
        String output = run("join alice 0", "join admin 0 op", "alice lot help", "alice lot nonsense", "admin lot help", "console lot help");
        assertHas(output, "[alice] /lottery buy <amount> - Buy lottery tickets during the round", ALICE + "/lottery help",
                "[admin] /lottery start - Starts a new round", "[console] /lottery price <value> - Sets the price of the lottery ticket");
        assertFalse(output.contains("[alice] /lottery start"), output);
    }

    @Test
    void buyTakesThePriceOfEachTicket() throws Exception {
        // 100 minus one ticket and then three tickets at $5 each leaves 80; the server strips the
        // label's leading slash, so "/lottery" works too.
        assertHas(run("join alice 100", "console lot start", "wait 1", "alice lot buy 1", "alice /lottery buy 3", "pouch alice"),
                ALICE + "You bought a ticket", ALICE + "You bought 3 tickets", "[console] alice's pouch: 80");
    }

    @Test
    void buyErrorsLeaveThePouchAsItWas() throws Exception {
        // Traced: the console cannot buy; no amount is given; before start the round is closed; 0
        // is not positive; 2 tickets cost 10 against a pouch of 5; after 300 seconds the empty
        // round ends and downtime keeps it closed; the pouch is still 5; start during downtime is
        // refused; 62 seconds later a new round sells a ticket.
        String output = run("join alice 5", "console lot buy 1", "alice lot buy", "alice lot buy 1", "console lot start", "wait 1",
                "alice lot buy 0", "alice lot buy 2", "wait 300", "alice lot buy 1", "pouch alice", "console lot start", "wait 62", "alice lot buy 1");
        assertHas(output, CONSOLE + "You must be a player to use this command",
                ALICE + "Not enough arguments /lottery buy <amount>",
                ALICE + "Round not active\n" + CONSOLE + "Starting",
                ALICE + "You must enter a positive value.",
                ALICE + "You do not have enough money | Ticket Price: 5",
                EVERYONE + "No one has entered the lottery\n" + ALICE + "Round not active",
                "[console] alice's pouch: 5", CONSOLE + "Already running", ALICE + "You bought a ticket");
    }

    @Test
    void aRoundDrawsOneTicketThenTheNextRoundBegins() throws Exception {
        String output = run("join alice 100", "join bob 100", "console lot start", "wait 1", "alice lot buy 2", "bob lot buy 1",
                "wait 300", "pouch alice", "pouch bob", "wait 62");
        assertHas(output, EVERYONE + "Round has begun", EVERYONE + "Half way finished 150 seconds left",
                EVERYONE + "1 minute left in the round");
        // The draw is random, so the expected pouches follow whoever the output names.
        String winner = output.contains("Winner is alice") ? "alice" : "bob";
        // The pot is $10 for two players, not the $15 the three tickets cost: a winning alice ends
        // at 100-10+10=100, a winning bob at 100-5+10=105, and the loser keeps the loss.
        assertHas(output, "[" + winner + "] [Server Lottery] $10 has been added to your balance\n" + EVERYONE + "Round has ended | Winner is " + winner,
                "[console] alice's pouch: " + (winner.equals("alice") ? 100 : 90), "[console] bob's pouch: " + (winner.equals("bob") ? 105 : 95));
        assertTrue(output.endsWith(EVERYONE + "Round has begun\n"), output);
    }

    @Test
    void theJackpotCountsOnlyThisRoundsPlayers() throws Exception {
        // Alice alone plays round one; the 62 seconds carry the game through downtime into round
        // two.
        run("join alice 100", "join bob 100", "console lot start", "wait 1", "alice lot buy 1", "wait 300", "wait 62");
        // Bob, alone in round two, wins only his own $5, so alice's earlier entry is not counted.
        assertHas(run("bob lot buy 1", "wait 300"), "[bob] [Server Lottery] $5 has been added to your balance");
        // Alice's entry in a stopped round is refunded and not counted either: bob, alone in the
        // restarted round, again wins $5.
        assertHas(run("wait 62", "alice lot buy 1", "console lot stop", "console lot start", "bob lot buy 1", "wait 300"),
                "[bob] [Server Lottery] $5 has been added to your balance");
    }

    @Test
    void timeTellsTheUptimeOrTheDowntimeLeft() throws Exception {
        // One second into a 300 second round, 299 are left; 300 seconds later the round is over
        // and one second of the 60 second downtime has passed.
        assertHas(run("console lot time", "console lot start", "wait 1", "console lot time", "wait 300", "console lot time"),
                CONSOLE + "Round not active", CONSOLE + "Time Left: 299",
                CONSOLE + "Downtime is currently active\n" + CONSOLE + "59 seconds left until the next round begins");
    }

    @Test
    void lastNamesTheLastWinnerOrNoOne() throws Exception {
        // The 362 seconds cover the downtime, a full round in which nobody buys, and two more
        // seconds, so that empty round resets the last winner.
        assertHas(run("console lot last", "join alice 100", "console lot start", "wait 1", "alice lot buy 1", "wait 300", "alice lot last",
                "wait 362", "alice lot last"), CONSOLE + "Last lottery winner was no one",
                ALICE + "Last lottery winner was alice\n" + EVERYONE + "Round has begun");
        assertTrue(out.toString().endsWith(ALICE + "Last lottery winner was no one\n"), out.toString());
    }

    @Test
    void stopRefundsTheRoundsTicketsAndCancelsTheTimer() throws Exception {
        // Stop before any start is refused; stopping with alice's two tickets returns their $10.
        assertHas(run("join alice 100", "console lot stop", "console lot start", "wait 1", "alice lot buy 2", "console lot stop", "pouch alice"),
                CONSOLE + "Not running", CONSOLE + "Stopping", "[console] alice's pouch: 100");
        // With the timer cancelled, 400 seconds pass without one printed line.
        assertEquals("", run("wait 400"));
    }

    @Test
    void controlsNeedAnOperator() throws Exception {
        String output = run("join alice 100", "alice lot start", "alice lot stop", "alice lot uptime 10", "alice lot downtime 10", "alice lot price 10");
        // Splitting on the refusal and subtracting one counts its occurrences: one for each of the
        // five control commands.
        assertEquals(5, output.split("You do not have permission to use this command").length - 1, output);
    }

    @Test
    void uptimeAndDowntimeSetTheNextRoundAndAreSaved() throws Exception {
        // the first round keeps its 300 seconds; after 30 seconds of downtime the next one has 200
        assertHas(run("console lot uptime 200", "console lot downtime 30", "console lot start", "wait 332", "console lot time"),
                CONSOLE + "Uptime set to 200 seconds", CONSOLE + "Downtime set to 30 seconds",
                CONSOLE + "Time Left: 199");
        assertTrue(config().contains("Uptime: 200\nDowntime: 30\n"), config());
        run("stop");
        // The next run builds a new server, which reads the saved config.yml.
        server = null;
        // With the loaded values, 201 seconds cover the 200 second round plus one second of the 30
        // second downtime, leaving 29.
        assertHas(run("console lot start", "wait 201", "console lot time"), CONSOLE + "29 seconds left until the next round begins");
    }

    @Test
    void downtimeOfZeroOrCutBelowWhatHasPassedStillEndsAndStartsRounds() throws Exception {
        assertHas(run("join alice 100", "console lot downtime 0", "console lot start", "wait 1", "alice lot buy 1", "wait 302"),
                EVERYONE + "Round has ended | Winner is alice\n" + EVERYONE + "Round has begun");
        // Thirty seconds into a 60 second downtime, the downtime drops to 10, below what has
        // already passed, yet the next round still begins within two seconds.
        assertHas(run("console lot downtime 60", "wait 330", "console lot downtime 10", "wait 2"), EVERYONE + "Round has begun");
    }

    @Test
    void uptimeAndDowntimeErrors() throws Exception {
        String output = run("console lot uptime", "console lot uptime abc", "console lot downtime", "console lot downtime abc");
        assertHas(output, CONSOLE + "Not enough arguments | /lottery uptime <seconds>",
                CONSOLE + "<seconds> must be a number | /lottery uptime <seconds>",
                CONSOLE + "Not enough arguments | /lottery downtime <seconds>",
                CONSOLE + "<seconds> must be a number | /lottery downtime <seconds>");
        assertFalse(output.contains("Downtime set"), output);
    }

    @Test
    void priceSetsWhatTheNextTicketCostsAndIsSaved() throws Exception {
        // The new price applies to the round started after it: 100 minus 10 leaves 90.
        assertHas(run("join alice 100", "console lot price 10", "console lot start", "wait 1", "alice lot buy 1", "pouch alice"),
                CONSOLE + "Price set to $10", "[console] alice's pouch: 90");
        assertTrue(config().contains("Ticket Price: 10\n"), config());
    }

    @Test
    void priceErrors() throws Exception {
        assertHas(run("console lot price 0", "console lot price abc", "console lot price"),
                CONSOLE + "Price must be greater than 0 | /lottery price <value>\n[console] -------[Server Lottery Help]-------",
                CONSOLE + "<value> must be a number | /lottery price <value>",
                CONSOLE + "Not enough arguments | /lottery price <value>");
        // No rejected value reaches the saved file.
        assertTrue(config().contains("Ticket Price: 5\n"), config());
    }

    @Test
    void infoShowsTheServerNameAndTheInfoText() throws Exception {
        assertHas(run("console lot info"), "[console] -------[Server Lottery Info]-------",
                "[console] Buy tickets with /lottery buy <amount>; one ticket wins the jackpot when the round ends.",
                "[console] Created and Developed by ExampleAuthor");
    }

    @Test
    void disableRefundsTheRoundsTicketsAndCancelsTheTimer() throws Exception {
        // Disabling with a round open returns alice's $10, as lot stop does.
        assertHas(run("join alice 100", "console lot start", "wait 1", "alice lot buy 2", "stop", "pouch alice"), "[console] alice's pouch: 100");
        assertEquals("", run("wait 400"));
    }
}
