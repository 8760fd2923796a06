package com.rentalor.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Stand-in for the device's parameter nodes (sysfs, under /sys/class/rentalor_parameters):
 * copies the nodes kept in stubs/sys to a new folder and points the system property
 * rentalor.sysroot, which hwService reads, at it, so the tracked files don't change.
 */
public class ParameterNodes {
    public static File copy() throws IOException {
        Path from = new File(System.getProperty("stubs.dir", "stubs")).toPath();
        Path root = Files.createTempDirectory("sysroot");
        try (Stream<Path> paths = Files.walk(from.resolve("sys"))) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = root.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        System.setProperty("rentalor.sysroot", root.toString());
        return root.toFile();
    }
}
