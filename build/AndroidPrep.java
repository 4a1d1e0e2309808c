import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin (generate-sources) as `java build/AndroidPrep.java`.
 * Maven itself cannot unpack or classpath AARs, and Debian's aapt (v1) needs a few rewrites of
 * aapt2-era resources, so this does the Android part of the build:
 *  1. unpacks every AAR listed by dependency:build-classpath into target/aars/NAME;
 *  2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (runtime-scope AARs)
 *     or target/test-classes (test-only AARs), which puts them on javac's and Surefire's classpath;
 *  3. rewrites library values XML for aapt v1 (&lt;id name=x/&gt; -> &lt;item type="id"/&gt;;
 *     drops format= on redeclared android: attrs) and pre-declares every @+id as an id resource,
 *     since aapt v1 rejects forward @id references inside overlay packages;
 *  4. runs aapt over app res + AAR res, producing R.java for the app package and for every AAR
 *     package whose classes reference their own R (minus the skip-pkgs arg), plus a resources apk;
 *  5. writes com/android/tools/test_config.properties for Robolectric.
 * Args: target-dir manifest app-res-dir framework-apk runtime-aars.txt all-aars.txt skip-pkgs sos.sql
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Path target = Paths.get(a[0]).toAbsolutePath(), manifest = Paths.get(a[1]).toAbsolutePath();
    Path appRes = Paths.get(a[2]).toAbsolutePath();
    String framework = a[3];
    List<Path> mainAars = readList(Paths.get(a[4])), allAars = readList(Paths.get(a[5]));
    // The skip list may be split by commas or colons. With no seventh argument it is empty, so
    // every AAR package that references its own R gets one.
    Set<String> skip = new HashSet<>(Arrays.asList(a.length > 6 ? a[6].split("[,:]") : new String[0]));

    Path aarsDir = target.resolve("aars"), classes = target.resolve("classes");
    Path testClasses = target.resolve("test-classes");
    List<Path> resDirs = new ArrayList<>();
    Map<String, Path> pkgs = new LinkedHashMap<>();  // package -> unpacked aar dir
    Set<String> referencedR = new TreeSet<>();
    // Matches internal class names in the class-file bytes: "androidx/core/R$string" gives group 1
    // "androidx/core", the package in slash form.
    Pattern rRef = Pattern.compile("([A-Za-z0-9_$/]+)/R\\$[a-z]+");
    for (Path aar : allAars) {
      // Both lists go through readList, so their entries are absolute paths and compare equal when
      // they name the same file.
      boolean main = mainAars.contains(aar);
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = aarsDir.resolve(name);
      // Clears the unpack from a previous build so files dropped from a newer AAR do not linger.
      deleteTree(dir);
      unzip(aar, dir, e -> true);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
        }
      for (Path jar : jars) {
        // All jars share one output directory, so each jar's META-INF would otherwise overwrite
        // the previous one's.
        unzip(jar, main ? classes : testClasses, e -> !e.startsWith("META-INF/"));
        // Only runtime AARs are scanned, since only their packages can get an R below.
        if (main) referencedR.addAll(rRefs(jar, rRef));
      }
      // Test-only AARs supply classes but no manifest package and no resources.
      if (!main) continue;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // Keeps AAR order, which is the order of --extra-packages. A package seen twice keeps the
      // later directory.
      pkgs.put(pkg, dir);
      if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
    }

    // aapt v1 fixes + collect @+id names
    Set<String> ids = new TreeSet<>();
    Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    List<Path> allRes = new ArrayList<>(resDirs);
    // App res goes first. Ids are collected from every directory, but only AAR values files are
    // rewritten.
    allRes.add(0, appRes);
    for (Path res : allRes) {
      try (Stream<Path> s = Files.walk(res)) {
        for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
          String t = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
          Matcher m = plusId.matcher(t);
          while (m.find()) ids.add(m.group(1));
          // Only values, values-v21 and the like hold the declarations that need rewriting.
          if (res != appRes && f.getParent().getFileName().toString().startsWith("values")) {
            // Example: <id name="foo"/> becomes <item name="foo" type="id"/>. The second pattern
            // only matches when format= precedes name=.
            String u = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            // Files are written only when a rewrite changed them, so untouched files keep their
            // timestamps.
            if (!u.equals(t)) Files.write(f, u.getBytes(StandardCharsets.UTF_8));
          }
        }
      }
    }
    Path genRes = target.resolve("generated-res");
    Files.createDirectories(genRes.resolve("values"));
    // R.raw.sos: the MiveRio database that Abertura copies, built from its SQL text
    if (a.length > 7) {
      Path sos = genRes.resolve("raw/sos");
      Files.createDirectories(sos.getParent());
      // The SQL is applied to a fresh file rather than on top of last build's database.
      Files.deleteIfExists(sos);
      Process q = new ProcessBuilder("sqlite3", sos.toString()).inheritIO()
          .redirectInput(Paths.get(a[7]).toFile()).start();
      if (q.waitFor() != 0) throw new IllegalStateException("sqlite3 failed on " + a[7]);
    }
    // TreeSet gives each @+id name exactly once, sorted, so ids.xml is stable between builds.
    Files.write(genRes.resolve("values/ids.xml"), ("<resources>\n" + ids.stream()
        .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining())
        + "</resources>\n").getBytes(StandardCharsets.UTF_8));

    // R packages: AAR packages whose code references their own R, except skipped ones
    List<String> extra = pkgs.keySet().stream()
        .filter(p -> referencedR.contains(p.replace('.', '/')) && !skip.contains(p))
        .collect(Collectors.toList());
    Path rOut = target.resolve("generated-sources/r"), apk = target.resolve("android/resources.apk");
    // Cleared so R.java for packages no longer listed does not stay on the source path.
    deleteTree(rOut);
    Files.createDirectories(rOut);
    Files.createDirectories(apk.getParent());
    // aapt takes the first match left to right among -S directories, so app res overrides
    // generated res, which overrides AAR res. --auto-add-overlay lets the later directories add
    // resources absent from the first.
    List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
        "--auto-add-overlay", "-M", manifest.toString(), "-I", framework,
        "-J", rOut.toString(), "-F", apk.toString(), "-S", appRes.toString(), "-S", genRes.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    // Written after the android directory is created for the apk. This is the exact command, for
    // rerunning by hand.
    Files.write(target.resolve("android/aapt-command.txt"), String.join(" ", cmd).getBytes());
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // Robolectric looks up com/android/tools/test_config.properties on the test classpath.
    Path cfg = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_merged_manifest", manifest.toString());
    // The same manifest aapt used, so the package matches the generated app R.
    props.setProperty("android_custom_package", manifestPackage(manifest));
    try (OutputStream o = Files.newOutputStream(cfg)) { props.store(o, "written by AndroidPrep"); }
    System.out.println("AndroidPrep: " + allAars.size() + " aars, " + resDirs.size()
        + " res dirs, " + ids.size() + " ids, R for app + " + extra);
  }

  static List<Path> readList(Path f) throws IOException {
    // dependency:build-classpath writes one line joined by the path separator. Empty or blank
    // input gives an empty list, not a single empty path.
    String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim();
    if (s.isEmpty()) return new ArrayList<>();
    return Arrays.stream(s.split(File.pathSeparator)).map(x -> Paths.get(x).toAbsolutePath())
        .collect(Collectors.toList());
  }

  /**
   * Takes the first package="..." in the file and fails the build if there is none.
   */
  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
        .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  static Set<String> rRefs(Path jar, Pattern rRef) throws IOException {
    Set<String> out = new HashSet<>();
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (!e.getName().endsWith(".class")) continue;
        // ISO-8859-1 maps each byte to one char, so the ASCII class names inside binary class
        // files reach the regex unchanged.
        Matcher m = rRef.matcher(new String(z.readAllBytes(), StandardCharsets.ISO_8859_1));
        while (m.find()) out.add(m.group(1));
      }
    }
    return out;
  }

  interface EntryFilter { boolean keep(String name); }

  static void unzip(Path zip, Path dest, EntryFilter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || !f.keep(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry name like "../x" normalises outside dest and is refused.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(out.getParent());
        // The last jar wins when two jars hold the same entry.
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse order puts children before their parents, so each directory is already empty when
      // deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
