/*
 * Tests the daily command limiter with limits taken from permissions of the form
 * cmdperday.<command>.<n>. Each test types commands through a Server in a fresh temporary folder,
 * then compares the exact printed messages and the saved CommandData.yml. A blocked use leaves the
 * stored count at the maximum. If the stored count is above a newly lowered limit, the plugin
 * reports an error and blocks the command.
 */
package me.Evsator.cmdperday;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What 002 does, tried through the stand-in server, with players typing as on the start command. */
class CmdperdayTest {
    /**
     * Static so that the plugin's logger of the same name is this instance, which lets the test
     * handler see its records.
     */
    static final Logger LOG = Logger.getLogger("cmdperday");
    /**
     * Formatted once at class load, in the default locale, to match the datecreated value the
     * plugin writes.
     */
    static final String TODAY = new SimpleDateFormat("ddMMMyyyy").format(new Date());
    static final String LEFT = "§eYou have %d times left to use this command today.";
    static final String BLOCKED = "§eYou can't use this command anymore today, you have used it %d times per day, %d is the maximum.";

    @TempDir
    Path folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Enables the plugin with players given as "Alex=perm,perm Bob=perm" and types the lines. */
    Server start(String players, String... lines) throws Exception {
        Server server = new Server(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String player : players.split(" ")) {
            String[] nameAndPermissions = player.split("=", 2);
            server.addPlayer(nameAndPermissions[0], nameAndPermissions[1].split(","));
        }
        server.load(getClass().getClassLoader());
        for (String line : lines) {
            server.type(line);
        }
        return server;
    }

    String printed() {
        return out.toString(StandardCharsets.UTF_8);
    }

    Path data(String file) throws Exception {
        return Files.createDirectories(folder.resolve("plugins/cmdperday")).resolve(file);
    }

    static String lines(String... lines) {
        return String.join("\n", lines) + "\n";
    }

    @Test
    void firstStartWritesTheFilesAndALaterStartKeepsThem() throws Exception {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        LOG.addHandler(handler);
        try {
            start("Alex=cmdperday.home.3").stop();
            // Log messages carry a "[Cmdperday]" prefix; the disable message comes from stop, so
            // it is checked as the last record.
            assertTrue(logged.contains("[Cmdperday] There was no config.yml found, it will be created now."));
            assertTrue(logged.contains("[Cmdperday] There was no CommandData.yml found, it will be created now."));
            assertEquals("[Cmdperday] Cmdperday is disabled!", logged.get(logged.size() - 1));
            // Shows that the default config.yml was copied, by looking for the permission pattern
            // it describes.
            assertTrue(Files.readString(data("config.yml")).contains("cmdperday.<command>.<n>"));
            assertTrue(Files.exists(data("CommandData.yml")));
            // Even content that is only a comment must come through the second start unchanged.
            Files.writeString(data("config.yml"), "# mine\n");
            logged.clear();
            start("Alex=cmdperday.home.3").stop();
            assertEquals("# mine\n", Files.readString(data("config.yml")));
            assertFalse(logged.stream().anyMatch(message -> message.startsWith("[Cmdperday] There was no")));
        } finally {
            LOG.removeHandler(handler);
        }
    }

    @Test
    void aPermissionLimitsEachPlayersUsesOfACommandADay() throws Exception {
        // cmdperday.home.3 sets the limit for home to 3; Bob holds no limit permission and is
        // never limited.
        start("Alex=cmdperday.home.3 Bob=", "Alex /home set", "Alex /home", "Alex /home", "Alex /home", "Alex /HOME",
                "Bob /home").stop();
        // Trace: uses 1 to 3 leave 2, 1 and 0 uses; the fourth use and the /HOME fifth are both
        // reported as 3 of 3, so blocked attempts do not raise the count.
        assertEquals(lines("[Alex] " + LEFT.formatted(2), "Alex ran /home set", "[Alex] " + LEFT.formatted(1), "Alex ran /home",
                "[Alex] " + LEFT.formatted(0), "Alex ran /home", "[Alex] " + BLOCKED.formatted(3, 3),
                "[Alex] " + BLOCKED.formatted(3, 3), "Bob ran /home"), printed());
        assertEquals(lines("datecreated: " + TODAY, "home_Alex: 3"), Files.readString(data("CommandData.yml")));
        // Clears the first start's output, but the folder stays, so the restart reads home_Alex:
        // 3.
        out.reset();
        // The limit drops to 2 while 3 uses are stored; the expected error blocks the command and
        // leaves the count at 3.
        start("Alex=cmdperday.home.2", "Alex /home").stop();
        assertEquals(lines("[Alex] §c[Cmdperday] Error, could not limit or register the used-command, please report this! "
                + "The command is blocked, so you can't cheat with the error!"), printed());
        assertEquals(lines("datecreated: " + TODAY, "home_Alex: 3"), Files.readString(data("CommandData.yml")));
    }

    @Test
    void theFirstCommandOfANewDayEmptiesTheCounters() throws Exception {
        // A past datecreated makes the first command clear all counters: Bob's entry is dropped
        // and Alex starts again at 1 of 3.
        Files.writeString(data("CommandData.yml"), lines("datecreated: 01Jan2000", "home_Alex: 3", "home_Bob: 2"));
        start("Alex=cmdperday.home.3", "Alex /home").stop();
        assertEquals(lines("[Alex] " + LEFT.formatted(2), "Alex ran /home"), printed());
        assertEquals(lines("datecreated: " + TODAY, "home_Alex: 1"), Files.readString(data("CommandData.yml")));
    }

    @Test
    void reloadCommandDataReadsEditsForThePermittedAndTheConsole() throws Exception {
        // Both players have a limit of 3, but only Alex may reload.
        Server server = start("Alex=cmdperday.home.3,cmdperday.reloadCommandData Bob=cmdperday.home.3", "Alex /home");
        // Written while the plugin runs, so it takes effect only after the reload typed next.
        Files.writeString(data("CommandData.yml"), lines("datecreated: " + TODAY, "home_Alex: 2"));
        server.type("Alex /reloadCommandData");
        server.type("Alex /home");
        Files.writeString(data("CommandData.yml"), lines("datecreated: " + TODAY, "home_Alex: 0"));
        // The console reload needs no permission and sends no reply, since no "[console]" line is
        // expected.
        server.type("console reloadCommandData");
        server.type("Alex /home");
        server.type("Bob /reloadCommandData");
        server.stop();
        // Trace: 1 use stored (2 left); the reload sets 2 and one use gives 3 (0 left); the
        // console reload sets 0 and one use gives 1 (2 left). Bob's refusal is followed by the
        // usage line.
        assertEquals(lines("[Alex] " + LEFT.formatted(2), "Alex ran /home",
                "[Alex] §e[Cmdperday] Succesfully reloaded the CommandData.yml!", "[Alex] " + LEFT.formatted(0), "Alex ran /home",
                "[Alex] " + LEFT.formatted(2), "Alex ran /home",
                "[Bob] §c[Cmdperday] You don't have permission to reload the CommandData.yml!", "[Bob] /reloadCommandData"),
                printed());
    }
}
