// Stand-in for the client's resource packs: the assets/ folders found on the classpath (directories and jars).
package net.minecraft.client.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ClientAssets implements ResourceManager {
    private static final String ROOT = "assets";
    private final ClassLoader loader;

    public ClientAssets(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources(ROOT);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    scanDirectory(Paths.get(root.toURI()), path, filter, out);
                } else if ("jar".equals(root.getProtocol())) {
                    scanJar(((JarURLConnection) root.openConnection()).getJarFile(), path, filter, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void scanDirectory(Path assets, String path, Predicate<ResourceLocation> filter,
                               Map<ResourceLocation, Resource> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(file)) continue;
                        String rel = ns.relativize(file).toString().replace('\\', '/');
                        add(ns.getFileName().toString(), rel, filter, out);
                    }
                }
            }
        }
    }

    private void scanJar(JarFile jar, String path, Predicate<ResourceLocation> filter,
                         Map<ResourceLocation, Resource> out) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            String name = e.getName();
            if (e.isDirectory() || !name.startsWith(ROOT + "/")) continue;
            String rest = name.substring(ROOT.length() + 1);
            int slash = rest.indexOf('/');
            if (slash < 0) continue;
            String rel = rest.substring(slash + 1);
            if (rel.startsWith(path + "/")) add(rest.substring(0, slash), rel, filter, out);
        }
    }

    private void add(String namespace, String rel, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) {
        ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + rel);
        if (id == null || !filter.test(id)) return;
        String classpathPath = ROOT + "/" + namespace + "/" + rel;
        // When several classpath roots hold the same id, the first one found is kept, while in
        // Minecraft the highest-priority resource pack wins.
        out.putIfAbsent(id, new Resource(() -> {
            InputStream in = loader.getResourceAsStream(classpathPath);
            if (in == null) throw new IOException("Missing resource " + classpathPath);
            return in;
        }));
    }
}
