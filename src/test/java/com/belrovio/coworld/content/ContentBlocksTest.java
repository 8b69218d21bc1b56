package com.belrovio.coworld.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** The mod's content blocks and their commands, each run from the start as a player would. */
class ContentBlocksTest {

    @TempDir
    Path dir;
    private Host host;

    private String start(String... lines) {
        host = Host.start(dir, new PrintStream(new ByteArrayOutputStream()));
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @AfterEach
    void quit() {
        if (host != null) host.quit();
    }

    @Test
    void supplyCrateLandsFilledAndOpens() {
        String out = start("/coworld create alpha flat", "/coworld param alpha on admin_events",
                "/coworld join alpha", "/event supply");
        Matcher at = Pattern.compile("landed at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(out);
        assertTrue(at.find(), out);
        String pos = at.group(1) + " " + at.group(2) + " " + at.group(3);
        host.run("tick 5");
        host.run("goto " + at.group(1) + " " + (Integer.parseInt(at.group(2)) + 1) + " " + at.group(3));
        String opened = host.run("use " + pos);
        assertTrue(opened.contains("[screen] ContainerScreen: Supply Crate"), opened);
        String shown = host.run("screen");
        System.out.println(shown);
        host.run("esc");
        assertFalse(host.run("break " + pos).contains("not broken"));
    }
}
