/*
 * Runs as one pass in main, each step feeding the next. Each listed aar is unpacked and fixed
 * once, marked by a .done file. On every run its res, assets, manifest and R.txt are gathered into
 * lists. An ids file, the merged manifest and the merged assets are then written, and only after
 * these does aapt run over them. Resource XML is rewritten as text by regular expressions in
 * fixRes, fixStyleables and inlineMacros, while manifests are merged as DOM trees through
 * children, importClean and clean.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Android build step run by Maven (exec-maven-plugin, generate-sources) in place of the Android Gradle plugin:
 * explodes the aar dependencies (classes into target/classes), rewrites the aapt2-only syntax of their
 * resources for Debian's aapt, merges their manifests into the app's, runs aapt to make R.java for the app
 * and each library package plus the resource apk, and writes Robolectric's test_config.properties.
 * Usage: java AndroidPrep.java <aar-classpath-file> <app src/main dir> <target dir>
 */
public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String TOOLS_NS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        Path aarList = Paths.get(args[0]), app = Paths.get(args[1]), target = Paths.get(args[2]);
        Path aars = target.resolve("aars"), classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>(), manifests = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>(), ids = new TreeSet<>();
        // A missing or blank list file means no aars; without the isEmpty check, splitting an
        // empty string would yield one empty entry.
        String list = Files.exists(aarList) ? Files.readString(aarList).trim() : "";
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            Path dir = aars.resolve(Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", ""));
            // .done is written last, after unpacking, copying classes and fixRes, so a finished
            // aar is skipped on later runs, while one that failed midway is redone.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
                for (Path jar : jars) unzip(jar, classes);
                if (Files.isDirectory(dir.resolve("res"))) fixRes(dir.resolve("res"));
                Files.writeString(dir.resolve(".done"), "");
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
            if (Files.exists(dir.resolve("AndroidManifest.xml"))) manifests.add(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            // R.txt lines read like "int id toolbar 0x7f0a0001", so f[1] is the resource type and
            // f[2] its name; an aar with a non-empty R.txt also adds its manifest package to the
            // packages that get an R class.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                packages.add(readXml(dir.resolve("AndroidManifest.xml")).getDocumentElement().getAttribute("package"));
                for (String line : Files.readAllLines(rtxt)) {
                    String[] f = line.split(" ");
                    if (f.length > 2 && f[1].equals("id")) ids.add(f[2]);
                }
            }
        }
        // ids that material/appcompat layouts use as @id/x before any @+id/x
        Path idsRes = target.resolve("aar-ids/res/values");
        Files.createDirectories(idsRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("ids.xml"), sb.append("</resources>\n").toString());

        Path merged = target.resolve("AndroidManifest.xml");
        mergeManifests(app.resolve("AndroidManifest.xml"), manifests, merged);

        Path assets = target.resolve("merged-assets");
        // Rebuilt from empty on each run, so assets removed from their source do not linger.
        deleteTree(assets);
        Files.createDirectories(assets);
        // App assets go first and copyTree runs with replace false, so on a name clash the first
        // copy is kept: the app's over an aar's, and an earlier aar's over a later one's.
        if (Files.isDirectory(app.resolve("assets"))) assetDirs.add(0, app.resolve("assets"));
        for (Path a : assetDirs) copyTree(a, assets, false);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m with -J writes R.java and -F the resource apk; the app's res is the first -S, the aar
        // res folders and the ids folder follow, and --auto-add-overlay lets those later folders
        // add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", merged.toString(), "-I", FRAMEWORK, "-S", app.resolve("res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // -S takes a res folder, hence the parent of values: target/aar-ids/res.
        cmd.addAll(List.of("-S", idsRes.getParent().toString(), "-A", assets.toString(), "-J", gen.toString(), "-F", apk.toString()));
        // Only other packages go to --extra-packages, joined with colons, e.g.
        // androidx.core:androidx.appcompat, and each gets an R.java of its own.
        packages.remove("com.veltazo.mzhd");
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // inheritIO sends aapt's output to the build log; a non-zero exit throws before
        // stripComments runs and before the config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        stripComments(gen);

        Path cfg = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Absolute paths keep the properties valid whatever directory the tests run from.
        Files.writeString(cfg, "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=com.veltazo.mzhd\n");
    }

    /** Rewrites the aapt2-only resource syntax of an aar for aapt v1. */
    static void fixRes(Path res) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // inline counts across all files of this res tree, so each extracted drawable gets a
        // distinct name.
        int inline = 0;
        for (Path f : files) {
            String x = Files.readString(f), o = x;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>, a
                // form aapt v1 reads.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen ending in % is a fraction: <dimen name="w">50%</dimen> becomes <item
                // type="dimen" format="fraction" name="w">50%</item>.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                x = fixStyleables(x);
                x = inlineMacros(x);
            } else if (x.contains("<aapt:attr")) {
                // move each inline <aapt:attr name="..."> resource into a drawable file of its own
                Matcher m = Pattern.compile("<aapt:attr\\s+name=\"([^\"]+)\"\\s*>(.*?)</aapt:attr>", Pattern.DOTALL).matcher(x);
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    // E.g. a block in ic_star.xml met with inline at 1 becomes
                    // drawable/ic_star__inline_1.xml.
                    String name = f.getFileName().toString().replace(".xml", "") + "__inline_" + (inline++);
                    Path dir = res.resolve("drawable");
                    Files.createDirectories(dir);
                    String body = m.group(2).trim();
                    // The extracted body no longer sits under the file's root, so when it uses
                    // android: attributes without declaring that namespace, the declaration is
                    // added to its first tag.
                    String ns = body.contains("android:") && !body.contains("xmlns:android") ? " xmlns:android=\"http://schemas.android.com/apk/res/android\"" : "";
                    body = body.replaceFirst("^<([a-zA-Z-]+)", "<$1" + ns);
                    Files.writeString(dir.resolve(name + ".xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body + "\n");
                    m.appendReplacement(out, "");
                    // the reference goes onto the element that encloses the block (the last start tag still open)
                    Deque<Integer> open = new ArrayDeque<>();
                    // Scans what has been written so far. A closing tag pops, and a start tag that
                    // does not close itself pushes the index right after its name, so the top of
                    // the stack is the still-open parent of the block. E.g. out ending in <target
                    // android:name="a"> with the block named android:animation gives <target
                    // android:animation="@drawable/ic_star__inline_1" android:name="a">.
                    Matcher t = Pattern.compile("<(/?)([a-zA-Z][^\\s/>]*)[^>]*?(/?)>").matcher(out);
                    while (t.find()) {
                        if (!t.group(1).isEmpty()) open.pop();
                        else if (t.group(3).isEmpty()) open.push(t.end(2));
                    }
                    out.insert(open.peek(), " " + m.group(1) + "=\"@drawable/" + name + "\"");
                }
                m.appendTail(out);
                x = out.toString();
            }
            if (!x.equals(o)) Files.writeString(f, x);
        }
    }

    /**
     * Inside each declare-styleable, an attr naming an android: attribute is reduced to <attr
     * name="android:…"/>, dropping its format and any body; then only the first attr of each name
     * is kept. E.g. two <attr name="android:gravity" format="…"/> lines leave one <attr
     * name="android:gravity"/>.
     */
    static String fixStyleables(String x) {
        Matcher m = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(x);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String body = m.group(2);
            body = body.replaceAll("<attr\\s+[^>]*?name=\"(android:[^\"]+)\"[^>]*/>", "<attr name=\"$1\"/>");
            body = Pattern.compile("<attr\\s+[^>]*?name=\"(android:[^\"]+)\"[^>]*[^/]>.*?</attr>", Pattern.DOTALL).matcher(body).replaceAll("<attr name=\"$1\"/>");
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("<attr\\s+[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(body);
            StringBuilder b = new StringBuilder();
            while (a.find()) a.appendReplacement(b, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
            a.appendTail(b);
            m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + b + m.group(3)));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String inlineMacros(String x) {
        Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(x);
        Map<String, String> macros = new HashMap<>();
        while (m.find()) macros.put(m.group(1), m.group(2));
        x = m.replaceAll("");
        for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey(), e.getValue());
        return x;
    }

    /**
     * The app manifest is the base and its entries win. From each library only uses-permission*
     * elements, put before <application>, and application children other than meta-data, appended,
     * are taken, each only if its tag plus full name is not yet in seen. A uses-sdk with min 21
     * and target 35 is put first when the app has none.
     */
    static void mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
        Document doc = readXml(appManifest);
        Element root = doc.getDocumentElement(), application = (Element) root.getElementsByTagName("application").item(0);
        String pkg = root.getAttribute("package");
        Set<String> seen = new HashSet<>();
        for (Element e : children(root)) if (e.hasAttribute("android:name")) seen.add(e.getTagName() + e.getAttribute("android:name"));
        // Keys join tag and full name, e.g. "activity" with ".Main" in package com.a gives
        // activitycom.a.Main, so relative and full forms count as one entry.
        for (Element e : children(application)) seen.add(e.getTagName() + fullName(pkg, e.getAttribute("android:name")));
        if (root.getElementsByTagName("uses-sdk").getLength() == 0) {
            Element sdk = doc.createElement("uses-sdk");
            sdk.setAttribute("android:minSdkVersion", "21");
            sdk.setAttribute("android:targetSdkVersion", "35");
            root.insertBefore(sdk, root.getFirstChild());
        }
        for (Path lib : libs) {
            Element lr = readXml(lib).getDocumentElement();
            String lpkg = lr.getAttribute("package");
            for (Element e : children(lr)) {
                if (e.getTagName().startsWith("uses-permission") && seen.add(e.getTagName() + e.getAttribute("android:name")))
                    root.insertBefore(importClean(doc, e, lpkg), application);
                if (e.getTagName().equals("application"))
                    for (Element c : children(e))
                        if (!c.getTagName().equals("meta-data") && seen.add(c.getTagName() + fullName(lpkg, c.getAttribute("android:name"))))
                            application.appendChild(importClean(doc, c, lpkg));
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    static String fullName(String pkg, String name) { return name.startsWith(".") ? pkg + name : name; }

    static Element importClean(Document doc, Element e, String lpkg) {
        Element c = (Element) doc.importNode(e, true);
        clean(c, lpkg);
        return c;
    }

    static void clean(Element e, String lpkg) {
        NamedNodeMap attrs = e.getAttributes();
        // Goes backwards since removing an attribute shifts the later indexes of the live
        // NamedNodeMap.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (a.getName().startsWith("tools:") || a.getName().startsWith("xmlns:tools")) e.removeAttributeNode(a);
            else {
                a.setValue(a.getValue().replace("${applicationId}", "com.veltazo.mzhd"));
                if (a.getName().equals("android:name") && a.getValue().startsWith(".")) a.setValue(lpkg + a.getValue());
            }
        }
        for (Element c : children(e)) clean(c, lpkg);
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    /**
     * The factory is not namespace-aware, so getAttribute("android:name") and
     * getAttribute("package") match attributes by their literal qualified names.
     */
    static Document readXml(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        return f.newDocumentBuilder().parse(p.toFile());
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dir.resolve(e.getName()).normalize();
                // Skips entries that would land outside dir once normalized, e.g. ../x, and the
                // META-INF .SF, .RSA and .DSA signature files.
                if (!f.startsWith(dir) || e.getName().matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to, boolean replace) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path d = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(d);
                else if (replace || !Files.exists(d)) Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists each path's contents before it (a/b/c, then a/b, then a), so
            // each folder is empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /** R.java files from aapt carry a javadoc per field: drop comments to keep the compiler's input small. */
    static void stripComments(Path gen) throws IOException {
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".java")).collect(Collectors.toList())) {
                String x = Files.readString(f);
                x = x.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*\n", "");
                Files.writeString(f, x);
            }
        }
    }
}
