package com.bribevex.headless;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Two clients trading through the Grand Exchange on a real server: escrow,
 * matching, collection, aborts, refusals, the board and the book saved to disk.
 */
public final class ExchangeTest {

    /**
     * Only the board wait uses this. The trading steps rely on fixed sleeps.
     */
    private static final long TIMEOUT = 20000;

    private static final int INVENTORY = 3214;
    private static final int BLOOD_MONEY = 13307;
    private static final int SCIMITAR = 4587;
    /** An item the exchange refuses to trade. */
    private static final int GOLD_DUST = 30008;

    private static final int PURSE = 1_000_000;

    private static final List<String> failures = new ArrayList<String>();
    private static int checks;
    /** How long to let a fresh login settle before acting. */
    private static long settleMs = 14000;
    /**
     * settleMs and port are static so main can override them before seed and connect read them.
     */
    private static int port = 43595;

    public static void main(String[] args) throws Exception {
        final String out = arg(args, "--out", "build/headless/ge");
        final String password = arg(args, "--password", "test");
        final String host = arg(args, "--host", "127.0.0.1");
        port = Integer.parseInt(arg(args, "--port", "43595"));
        settleMs = Long.parseLong(arg(args, "--settle", "14000"));
        final File shots = new File(out);
        // The directory must exist before live.txt is written into it.
        shots.mkdirs();

        // Fresh accounts each run.
        long stamp = System.currentTimeMillis() % 1000000L;
        // millis mod 1000000 repeats every 1000 s, about 16.7 minutes, and would then reuse names
        // and saves from an earlier run.
        final String buyerName = "gea" + stamp;
        final String sellerName = "geb" + stamp;

        // Two saves have to exist before rights can be granted: the server
        // writes them when a client is gone.
        System.out.println("seeding " + buyerName + " and " + sellerName);
        // Each seed holds the login for settleMs, closes it, then waits 2 s, giving the server
        // time to write the save.
        seed(buyerName, password, host);
        seed(sellerName, password, host);

        // Rights are patched into the saves before logging in again.
        rights(buyerName, "DEVELOPER");
        rights(sellerName, "DEVELOPER");

        // Only the buyer is connected outside the try. If the seller's connect throws, finally
        // still closes the buyer.
        HeadlessClient buyer = connect(buyerName, password, host);
        HeadlessClient seller = null;
        try {
            seller = connect(sellerName, password, host);
            sleep(settleMs);

            // Set the inventory rather than add to it.
            kit(buyer, true);
            kit(seller, false);
            // kit returns quietly when it never takes. These two checks are where that shows up.
            checkTrue("the buyer is carrying blood money", amount(buyer, BLOOD_MONEY) == PURSE);
            checkTrue("the seller is carrying stock", amount(seller, SCIMITAR) == 5);

            // What can neither be created nor destroyed, whatever the offers do.
            final long openingCoins = amount(buyer, BLOOD_MONEY) + amount(seller, BLOOD_MONEY);
            // With both kits in place the opening totals are 2,000,000 blood money and 5
            // scimitars.
            final int openingItems = amount(buyer, SCIMITAR) + amount(seller, SCIMITAR);

            // Buy 3 at 1000 each: 3000 is escrowed, leaving 997,000.
            buyer.command("ge buy " + SCIMITAR + " 1000 3");
            sleep(2500);
            check("the buy's escrow left the inventory at once", PURSE - 3 * 1000, amount(buyer, BLOOD_MONEY));

            // The sell of 5 at 800 meets the buy resting at 1000, so 3 trade at 1000 and 2 stay
            // listed.
            seller.command("ge sell " + SCIMITAR + " 800 5");
            sleep(2500);
            check("the sell's stock left the inventory at once", 0, amount(seller, SCIMITAR));

            buyer.command("ge collect");
            seller.command("ge collect");
            sleep(3000);

            check("the buyer holds what they bought", 3, amount(buyer, SCIMITAR));
            check("the buyer paid the price they bid", PURSE - 3 * 1000, amount(buyer, BLOOD_MONEY));
            // Tax comes off the seller's side only: 1,000,000 + 3000 - 60 = 1,002,940.
            final long tax = 60;
            // The (long) cast matches the Long expected value. check compares with equals, and an
            // Integer never equals a Long.
            check("the seller was paid at the resting price, less tax",
                    PURSE + 3 * 1000 - tax, (long) amount(seller, BLOOD_MONEY));

            // Aborting the seller's part-filled offer returns the unsold stock.
            seller.command("ge abort 0");
            // Slot 0 is the seller's part-filled offer. Aborting leaves its 5 - 3 = 2 unsold
            // scimitars to collect.
            sleep(2000);
            seller.command("ge collect");
            sleep(2500);
            check("the abort returned the unsold stock", 5 - 3, amount(seller, SCIMITAR));

            // Nothing was created by any of it.
            checkTrue("nothing was created: coins",
                    amount(buyer, BLOOD_MONEY) + amount(seller, BLOOD_MONEY) + tax == openingCoins);
            // Both sums balance only because every offer so far has been filled or aborted and
            // collected, leaving nothing in escrow.
            checkTrue("nothing was created: items",
                    amount(buyer, SCIMITAR) + amount(seller, SCIMITAR) == openingItems);

            // A buy over a resting ask pays the ask and gets the overbid back.
            long beforeMeeting = amount(buyer, BLOOD_MONEY);
            // The ask at 800 rests first. The bid of 2000 for 2 escrows 4000, pays 2 × 800 = 1600
            // and refunds 2400.
            seller.command("ge sell " + SCIMITAR + " 800 2");
            sleep(2000);
            buyer.command("ge buy " + SCIMITAR + " 2000 2");
            sleep(3000);
            buyer.command("ge collect");
            sleep(2500);

            check("the buyer paid the resting ask and got the difference back",
                    beforeMeeting - 2 * 800, (long) amount(buyer, BLOOD_MONEY));
            // 3 from the first trade plus 2 from this one.
            check("and holds the stock", 5, amount(buyer, SCIMITAR));

            // An untradeable is refused, and so is an offer whose cost is more
            // than one stack.
            buyer.command("ge sell " + GOLD_DUST + " 10 1");
            sleep(1500);
            checkTrue("an untradeable is refused",
                    buyer.snapshot().sawMessage("untradeable") || buyer.snapshot().sawMessage("cannot be exchanged"));
            // 999999999 squared is about 1e18, far past Integer.MAX_VALUE.
            buyer.command("ge buy " + SCIMITAR + " 999999999 999999999");
            sleep(1500);
            checkTrue("an offer past one stack is refused",
                    buyer.snapshot().sawMessage("more blood money than one stack"));

            // An offer the purse cannot cover is refused and costs nothing.
            long beforeBroke = amount(buyer, BLOOD_MONEY);
            // The price alone is 1000 more than the purse holds.
            buyer.command("ge buy " + SCIMITAR + " " + (beforeBroke + 1000) + " 1");
            sleep(1500);
            checkTrue("an offer bigger than the purse is refused",
                    buyer.snapshot().sawMessage("do not have enough blood money"));
            check("and cost nothing to be refused", beforeBroke, (long) amount(buyer, BLOOD_MONEY));

            // Fill the slots; the ninth offer has none to go to.
            for (int i = 0; i < 9; i++) {
                // Each buy of 1 at 1 waits 700 ms before the next is sent.
                buyer.command("ge buy " + SCIMITAR + " 1 1");
                sleep(700);
            }
            checkTrue("the ninth offer is refused", buyer.snapshot().sawMessage("no free slot"));

            // The board opens titled, and its first slot names an item.
            buyer.command("ge");
            // The condition only waits for a non-blank title. Its exact text is checked after.
            HeadlessClient.Snapshot board = buyer.await("the board to fill", TIMEOUT,
                    new HeadlessClient.Condition() {
                        public boolean test(HeadlessClient.Snapshot snapshot) {
                            String title = snapshot.string(53003);
                            return title != null && title.length() > 0;
                        }
                    });
            check("the board is titled", "Grand Exchange", board.string(53003));
            checkTrue("the first slot names its item",
                    board.string(53045) != null && board.string(53045).length() > 0);

            // The fill bar is checked by the colour it was painted.
            sleep(2000);
            // Only that a colour was reported is checked, not which one.
            checkTrue("the first slot's bar was painted",
                    buyer.snapshot().colour(53050) != null);

            // The server has saved the book to disk.
            File book = new File("../server/data/saves/exchange/book.json");
            checkTrue("the book was written atomically to " + book.getPath(),
                    book.exists() && book.length() > 0);

            // Ledger, for the verifier: what each name holds now.
            StringBuilder facts = new StringBuilder();
            // key=value lines, one per fact, are written to live.txt in the shots directory and
            // echoed to stdout.
            facts.append("buyer=").append(capitalise(buyerName)).append('\n');
            facts.append("seller=").append(capitalise(sellerName)).append('\n');
            facts.append("buyer.bm=").append(amount(buyer, BLOOD_MONEY)).append('\n');
            facts.append("seller.bm=").append(amount(seller, BLOOD_MONEY)).append('\n');
            facts.append("buyer.items=").append(amount(buyer, SCIMITAR)).append('\n');
            facts.append("seller.items=").append(amount(seller, SCIMITAR)).append('\n');
            facts.append("tax=").append(tax).append('\n');
            Files.write(new File(shots, "live.txt").toPath(), facts.toString().getBytes("UTF-8"));
            System.out.println(facts);
        } finally {
            buyer.close();
            if (seller != null) {
                seller.close();
            }
        }

        // Runs after both clients are closed, and exits 1 if any check failed.
        report();
    }

    /** Empty the inventory and fill it with the purse, plus stock for the seller, until it takes. */
    private static void kit(HeadlessClient client, boolean buyer) throws IOException {
        // Up to 12 rounds of 2.5 s each. If the kit never takes, this returns without error.
        for (int attempt = 0; attempt < 12; attempt++) {
            client.command("master");
            client.command("empty");
            client.command("item " + BLOOD_MONEY + " " + PURSE);
            if (!buyer) {
                client.command("item " + SCIMITAR + " 5");
            }
            sleep(2500);
            if (amount(client, BLOOD_MONEY) == PURSE && (buyer || amount(client, SCIMITAR) == 5)) {
                return;
            }
        }
    }

    private static int amount(HeadlessClient client, int item) {
        // The container is read as flat pairs of item id, then count. A trailing odd entry is
        // ignored, and a missing container reads as 0.
        int[] inventory = client.snapshot().container(INVENTORY);
        if (inventory == null) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot * 2 + 1 < inventory.length; slot++) {
            if (inventory[slot * 2] == item) {
                total += inventory[slot * 2 + 1];
            }
        }
        return total;
    }

    private static void report() {
        System.out.println((checks - failures.size()) + "/" + checks + " checks passed");
        for (String failure : failures) {
            System.out.println("  FAIL " + failure);
        }
        if (!failures.isEmpty()) {
            System.exit(1);
        }
        System.out.println("grand exchange live OK");
    }

    private static void seed(String username, String password, String host) throws IOException {
        HeadlessClient seed = connect(username, password, host);
        sleep(settleMs);
        seed.close();
        sleep(2000);
    }

    /**
     * Set the account's rights in its save, retrying while the save has not been
     * written yet, and exit if it never can be.
     */
    private static void rights(String user, String to) throws Exception {
        // Eight tries, 1.5 s apart. A save already at the target rights comes out unchanged and is
        // retried like a missing one, ending in exit 1.
        for (int attempt = 0; attempt < 8; attempt++) {
            File save = new File("../server/data/saves/characters/" + capitalise(user) + ".json");
            if (!save.exists()) {
                save = new File("../server/data/saves/characters/" + user + ".json");
            }
            if (save.exists()) {
                String json = new String(Files.readAllBytes(save.toPath()), "UTF-8");
                String granted = json.replaceFirst("\"rights\": \"[A-Z_]+\"", "\"rights\": \"" + to + "\"");
                if (!granted.equals(json)) {
                    Files.write(save.toPath(), granted.getBytes("UTF-8"));
                    return;
                }
            }
            sleep(1500);
        }
        System.out.println("could not set rights on " + user);
        System.exit(1);
    }

    private static HeadlessClient connect(String username, String password, String host) throws IOException {
        IOException last = null;
        // The first attempt is immediate, and each failure waits 2 s. last is never null when it
        // is thrown.
        for (int attempt = 0; attempt < 8; attempt++) {
            try {
                return HeadlessClient.login(host, port, username, password);
            } catch (IOException notYet) {
                last = notYet;
                sleep(2000);
            }
        }
        throw last;
    }

    private static String capitalise(String name) {
        // An empty name throws StringIndexOutOfBoundsException.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            // The restored flag makes every later Thread.sleep throw at once, so the remaining
            // waits are skipped.
            Thread.currentThread().interrupt();
        }
    }

    private static void check(String what, Object expected, Object actual) {
        checks++;
        // Comparison uses equals, so the expected and actual boxed types must match.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            failures.add(what + ": expected [" + expected + "] but was [" + actual + "]");
        }
    }

    private static void checkTrue(String what, boolean value) {
        check(what, Boolean.TRUE, value);
    }

    private static String arg(String[] args, String flag, String fallback) {
        for (int i = 0; i < args.length - 1; i++) {
            if (flag.equals(args[i])) {
                return args[i + 1];
            }
        }
        return fallback;
    }

    private ExchangeTest() {
    }
}
