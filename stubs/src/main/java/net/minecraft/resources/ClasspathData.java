// Stand-in helper (host only): reads the data/ files that a data pack would supply, from the classpath.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathData {
    private ClasspathData() {
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathData.class.getClassLoader();
    }

    /** Every copy of one resource on the classpath, in classpath order. */
    public static List<URL> all(String path) {
        try {
            return Collections.list(loader().getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonElement readJson(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }

    /**
     * The JSON files under data/&lt;ns&gt;/&lt;folder&gt;/ in every namespace, keyed by ns:relative-path (without
     * ".json"). A later classpath copy of the same id replaces an earlier one, as a later data pack would.
     */
    public static Map<ResourceLocation, URL> list(String folder) {
        Map<ResourceLocation, URL> out = new TreeMap<>();
        for (URL root : roots()) {
            for (String rel : entries(root)) {
                // rel is <ns>/<folder>/<path>.json below data/
                int slash = rel.indexOf('/');
                if (slash < 0 || !rel.endsWith(".json")) continue;
                String ns = rel.substring(0, slash);
                String rest = rel.substring(slash + 1);
                if (!rest.startsWith(folder + "/")) continue;
                String path = rest.substring(folder.length() + 1, rest.length() - ".json".length());
                ResourceLocation id = ResourceLocation.tryParse(ns + ":" + path);
                if (id == null) continue;
                try {
                    out.put(id, new URL(root, rel));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    private static List<URL> roots() {
        List<URL> roots = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<URL> candidates = new ArrayList<>(all("data/"));
        // Jars written without directory entries do not answer getResources("data/"), so list them too.
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.endsWith(".jar") || !Files.isRegularFile(Paths.get(entry))) continue;
            try {
                candidates.add(new URL("jar:" + Paths.get(entry).toUri() + "!/data/"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (URL url : candidates) {
            String id = "jar".equals(url.getProtocol()) ? jarPath(url).toString() : url.toString();
            if (!seen.contains(id)) {
                seen.add(id);
                roots.add(url);
            }
        }
        return roots;
    }

    private static Path jarPath(URL jarUrl) {
        String spec = jarUrl.getPath();
        try {
            return Paths.get(new URL(spec.substring(0, spec.indexOf("!/"))).toURI()).toAbsolutePath().normalize();
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Bad jar url " + jarUrl, e);
        }
    }

    /** Paths relative to the data/ root that {@code root} points at. */
    private static List<String> entries(URL root) {
        List<String> out = new ArrayList<>();
        try {
            if ("file".equals(root.getProtocol())) {
                Path base = Paths.get(root.toURI());
                try (Stream<Path> walk = Files.walk(base)) {
                    walk.filter(Files::isRegularFile)
                            .forEach(p -> out.add(base.relativize(p).toString().replace('\\', '/')));
                }
            } else if ("jar".equals(root.getProtocol())) {
                try (JarFile jar = new JarFile(jarPath(root).toFile())) {
                    Enumeration<JarEntry> it = jar.entries();
                    while (it.hasMoreElements()) {
                        JarEntry e = it.nextElement();
                        if (!e.isDirectory() && e.getName().startsWith("data/")) {
                            out.add(e.getName().substring("data/".length()));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + root, e);
        }
        return out;
    }
}
