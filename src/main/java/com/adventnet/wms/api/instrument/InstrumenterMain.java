/*
 * Rewrites selected compiled API classes in place with ByteBuddy so that each of their methods
 * carries InstrumentAdvice. main walks the directory given as its only argument and turns each
 * .class path into a class name. It redefines only the names listed in TARGET_CLASSES and writes
 * the new bytes over the original files. Class descriptions come from a type pool that reads the
 * folder first and falls back to the system class loader, so no target class is loaded into the
 * running JVM.
 */
package com.adventnet.wms.api.instrument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.matcher.ElementMatchers;
import net.bytebuddy.pool.TypePool;

public class InstrumenterMain {

    /**
     * Each entry is compared exactly against names derived from file paths. A class not listed
     * here is left untouched even if it is found in the directory.
     */
    private static final Set<String> TARGET_CLASSES = Set.of(
        "com.adventnet.wms.api.WebMessanger",
        "com.adventnet.wms.api.WmsApi",
        "com.adventnet.wms.api.WMSChatApi",
        "com.adventnet.wms.api.WmsThreadApi",
        "com.adventnet.wms.api.internal.InternalApi",
        "com.adventnet.wms.api.Chatlet",
        "com.adventnet.wms.api.CollaborationApi",
        "com.adventnet.wms.api.PresenceApi",
        "com.adventnet.wms.api.ServiceChat",
        "com.adventnet.wms.api.UserPresenceApi",
        "com.adventnet.wms.api.WmsFeedApi",
        "com.adventnet.wms.api.WMSUserAPI"
    );

    public static void main(String[] args) {
        if (args.length != 1) {
            System.exit(1);
        }

        File classesDir = new File(args[0]);
        if (!classesDir.exists() || !classesDir.isDirectory()) {
            System.err.println("Error: Directory not found or is not a directory: " + args[0]);
            System.exit(1);
        }
        
        System.out.println("Starting ByteBuddy instrumentation.");
        System.out.println("Target classes: " + TARGET_CLASSES);
        
        try {
            // The folder locator is listed first, so classes under the directory take precedence.
            // The system loader supplies the JDK and other types that the targets refer to.
            ClassFileLocator applicationLocator = new ClassFileLocator.ForFolder(classesDir);
            ClassFileLocator systemLocator = ClassFileLocator.ForClassLoader.ofSystemLoader();
            ClassFileLocator locator = new ClassFileLocator.Compound(applicationLocator, systemLocator);

            TypePool typePool = TypePool.Default.of(locator);

            List<File> classFiles = new ArrayList<>();
            scanDir(classesDir, classFiles);

            for (File file : classFiles) {
                String className = getClassName(file, classesDir);
                
                // Keeps the tracker and this tool from being rewritten. This substring test runs
                // before the target check.
                if (className.contains("UsageTracker") || className.contains("InstrumenterMain")) {
                    continue;
                }

                if (TARGET_CLASSES.contains(className)) {
                    System.out.println("-> Instrumenting: " + className);

                    // isMethod matches ordinary methods but not constructors or static
                    // initializers. saveIn overwrites the class file of the same name under
                    // classesDir.
                    new ByteBuddy()
                        .redefine(typePool.describe(className).resolve(), locator)
                        // Apply the advice to all methods
                        .visit(Advice.to(InstrumentAdvice.class).on(ElementMatchers.isMethod()))
                        .make()
                        .saveIn(classesDir); 
                }
            }
            
            System.out.println("Instrumentation successful. Processed " + TARGET_CLASSES.size() + " classes.");

        } catch (Exception e) {
        	// Any failure stops the run with exit code 1. Classes saved before the failure stay
        	// rewritten.
        	System.err.println("Instrumentation failed due to: " + e.getMessage());
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void scanDir(File dir, List<File> results) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) scanDir(f, results);
                else if (f.getName().endsWith(".class")) results.add(f);
            }
        }
    }

    /**
     * Strips the root path and its separator, then turns separators into dots. For example, root
     * /out and /out/com/adventnet/wms/api/WmsApi.class give com.adventnet.wms.api.WmsApi.
     */
    private static String getClassName(File file, File root) {
        String path = file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
        return path.replace(".class", "").replace(File.separatorChar, '.');
    }
}
