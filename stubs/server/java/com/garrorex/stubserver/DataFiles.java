package com.garrorex.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds the server's seed files (the .sql files, accounts.json, content.json and activity.json).
 * In order: the folder named by
 * the system property garrorex.stubserver.data; the class path under stubdata/, where the Maven
 * test build copies stubs/server/data; stubs/server/data in the working directory or a parent of
 * it, as when the server runs from the source tree.
 */
final class DataFiles {

    static final String DIR_PROPERTY = "garrorex.stubserver.data";
    static final String CLASS_PATH_DIR = "stubdata/";
    static final String SOURCE_DIR = "stubs/server/data";

    private DataFiles() {
    }

    static String readText(String name) {
        return new String(readBytes(name), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(String name) {
        try {
            String dir = System.getProperty(DIR_PROPERTY);
            if (dir != null && !dir.isEmpty()) {
                return Files.readAllBytes(Path.of(dir, name));
            }
            ClassLoader[] loaders = { DataFiles.class.getClassLoader(), Thread.currentThread().getContextClassLoader() };
            for (ClassLoader loader : loaders) {
                if (loader == null) {
                    continue;
                }
                try (InputStream in = loader.getResourceAsStream(CLASS_PATH_DIR + name)) {
                    if (in != null) {
                        return in.readAllBytes();
                    }
                }
            }
            for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
                Path file = d.resolve(SOURCE_DIR).resolve(name);
                if (Files.isRegularFile(file)) {
                    return Files.readAllBytes(file);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Reading seed file " + name, e);
        }
        throw new IllegalStateException("Seed file " + name + " not found: not on the class path under "
                + CLASS_PATH_DIR + " nor in " + SOURCE_DIR + " (or set -D" + DIR_PROPERTY + "=folder)");
    }
}
