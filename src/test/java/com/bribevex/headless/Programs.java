package com.bribevex.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

/** Runs a headless program as the README runs it: its own JVM, from the client's directory. */
final class Programs {

    /** The program's output, once it has exited with this code. */
    static String run(int exit, Class<?> program, String... args) throws Exception {
        // The child uses this JVM's own java binary and class path, and runs headless so no
        // display is needed.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), program.getName()));
        command.addAll(List.of(args));
        Process run = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Stderr is merged into the output, which is read to the end before waitFor, so failure
        // messages show everything the child printed.
        String out = new String(run.getInputStream().readAllBytes());
        assertEquals(exit, run.waitFor(), out);
        return out;
    }

    private Programs() {
    }
}
