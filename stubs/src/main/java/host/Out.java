// Stand-in host: the console's output, one line per thing that happens (tests read it in-process).
package host;

import java.io.PrintStream;
import java.util.function.Consumer;

public final class Out {
    private static PrintStream stream = System.out;
    private static Consumer<String> listener;

    private Out() {}

    /** Prints one console line, such as "[chat] hello" or "[sound] tallowman:knock @ 1 64 2". */
    public static synchronized void println(String line) {
        stream.println(line);
        if (listener != null) listener.accept(line);
    }

    public static synchronized void listen(Consumer<String> l) {
        listener = l;
    }
}
