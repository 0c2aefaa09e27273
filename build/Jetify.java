// Rewrites AARs built on the old support library (android.support.*) to androidx, in place, with the
// Jetifier of the Android build tools (com.android.tools.build.jetifier:jetifier-processor), as the
// Android Gradle plugin does with android.enableJetifier. AARs without such references are left alone.
// Run by aar-unpack.sh with Java's single-file source launcher:
//   java -cp '<jetifier jars>/*' Jetify.java <aar>...
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Jetify {

    public static void main(String[] args) throws IOException {
        Processor processor = null;
        for (String path : args) {
            File aar = new File(path);
            if (!usesSupportLibrary(aar)) {
                continue;
            }
            if (processor == null) {
                Config config = ConfigParser.INSTANCE.loadDefaultConfig();
                // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
                // allowAmbiguousPackages, stripSignatures, dataBindingVersion
                processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
            }
            File out = new File(aar.getPath() + ".jetified");
            processor.transform(Collections.singleton(new FileMapping(aar, out)), true);
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("jetify: " + aar.getName());
        }
    }

    /**
     * True if a class of the AAR or one of its XML files names android.support. androidx libraries
     * themselves (those with classes under androidx/, e.g. core, which keeps a few android.support
     * classes on purpose) are left alone.
     */
    private static boolean usesSupportLibrary(File aar) throws IOException {
        boolean supportReference = false;
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".jar")) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        ZipEntry e;
                        while ((e = jar.getNextEntry()) != null) {
                            if (e.getName().startsWith("androidx/")) {
                                return false;
                            }
                            if (!supportReference && e.getName().endsWith(".class") && contains(jar, "android/support/")) {
                                supportReference = true;
                            }
                        }
                    }
                } else if (name.startsWith("res/") && name.endsWith(".xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        if (contains(in, "android.support.")) {
                            supportReference = true;
                        }
                    }
                }
            }
        }
        return supportReference;
    }

    private static boolean contains(InputStream in, String text) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1).contains(text);
    }
}
