// Stand-in server console: java -jar stubs-1.0.0-host.jar <plugin jar>... [work dir]. Reads one action per line (see
// HELP) and runs it through Host; the server prints what players and the console receive.
package org.telreria.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.inventory.ClickType;

public final class Console {
    private static final String HELP = """
            join <player> | quit <player> | say <player> <chat line or /command> | console <command>
            click <player> <raw slot> [left|right|shift] | close <player> | hold <player> <0-8> | use <player>
            entity <player> <id> [attack] | tab <player> <line> | perm <player> <permission> | op <player>
            group <player> <group> [weight [prefix]] | inv <player> | wait <ticks> | stop""";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar stubs-1.0.0-host.jar <plugin jar>... [work dir]");
            System.exit(2);
        }
        List<File> plugins = new ArrayList<>();
        File workDir = new File(".");
        for (String arg : args) {
            if (arg.endsWith(".jar")) plugins.add(new File(arg));
            else workDir = new File(arg);
        }
        Host host = Host.start(plugins, workDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.stripLeading().split(" +", 3);
            try {
                if (w[0].equals("stop")) break;
                run(host, w);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.stop();
        System.exit(0);
    }

    private static void run(Host host, String[] w) throws InterruptedException {
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "join" -> host.join(w[1]);
            case "quit" -> host.quit(w[1]);
            case "say" -> host.chat(w[1], rest);
            case "console" -> host.console(w.length > 2 ? w[1] + " " + w[2] : w[1]);
            case "click" -> {
                String[] a = rest.split(" ");
                host.click(w[1], Integer.parseInt(a[0]), switch (a.length > 1 ? a[1] : "left") {
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    default -> ClickType.LEFT;
                });
            }
            case "close" -> host.close(w[1]);
            case "hold" -> host.hold(w[1], Integer.parseInt(rest));
            case "use" -> host.rightClick(w[1]);
            case "entity" -> host.clickEntity(w[1], Integer.parseInt(rest.split(" ")[0]), rest.endsWith("attack"));
            case "tab" -> host.getServer().print("[" + w[1] + "] completions " + host.tabComplete(w[1], rest));
            case "perm" -> host.grant(w[1], rest);
            case "op" -> host.setOp(w[1], true);
            case "group" -> {
                String[] a = rest.split(" ", 3);
                host.setGroup(w[1], a[0], a.length > 1 ? Long.valueOf(a[1]) : null, a.length > 2 ? a[2] : null);
            }
            case "inv" -> host.getServer().print("[" + w[1] + "] has open " + host.player(w[1]).getOpenInventory());
            case "wait" -> host.waitTicks(Integer.parseInt(w[1]));
            default -> System.out.println(HELP);
        }
    }
}
