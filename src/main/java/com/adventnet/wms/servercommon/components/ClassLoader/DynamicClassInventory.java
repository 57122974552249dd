/*
 * Keeps an in-memory inventory of classes read from a debug-patch jar and lets callers list them
 * and call their methods through reflection. readAllbytes replaces three shared static maps: raw
 * bytecode by class name, the defined Class objects, and instances created lazily, one per class.
 * getAllClassNames, getAllMethodNames and listAll describe what was loaded as strings. invoke
 * looks a class up, reuses or creates its instance, and calls a public no-arg or String[] method
 * on it. getAllMethodNames, listAll and invoke are not synchronized themselves, but they reach the
 * maps only through synchronized helpers.
 */
package com.adventnet.wms.servercommon.components.ClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicClassInventory {
    /**
     * Bytecode keyed by the dotted binary name derived from each jar entry path; its key set is
     * what callers see as the list of loaded classes.
     */
    private static HashMap<String, byte[]> classBytesMap = new HashMap<>();
    /**
     * Class objects defined by the single jar loader, keyed the same way as classBytesMap.
     */
    private static HashMap<String, Class<?>> classLoaderMap = new HashMap<>();
    /**
     * One cached instance per class name, created on the first invoke and dropped on the next
     * load.
     */
    private static HashMap<String, Object> instanceMap = new HashMap<>();
    /**
     * Recorded by setBlogInfo; the changeset is written into invoke's error logs.
     */
    private static String buildLabel = "UNKNOWN";
    private static String buildChangeSet = "UNKNOWN";

    private static Logger logger = Logger.getLogger(DynamicClassInventory.class.getName());

    /**
     * The loader keeps the map it is given, so a later reassignment of classBytesMap does not
     * change which bytecode an existing loader serves.
     */
    private static ClassLoader newClassLoader(final HashMap<String, byte[]> jarBytesMap) {
        // One loader for the whole jar, so its classes and inner classes resolve one another.
        return new ClassLoader() {
            @Override
            public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
                // Names present in the jar are defined here, before the parent is asked; every
                // other name goes to the parent loader.
                byte[] bytecode = jarBytesMap.get(name);
                if (bytecode != null) {
                    // findLoadedClass is checked first because defineClass throws on a second
                    // definition of the same name, which happens when a patch class is reached
                    // both directly and through another patch class's references.
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : defineClass(name, bytecode, 0, bytecode.length);
                }
                return super.loadClass(name);
            }
        };
    }

    /**
     * Returns the cached instance, or builds one with the no-arg constructor and caches it; it
     * returns null for an unknown class. On failure, the exception's text is returned in place of
     * an instance.
     */
    private static synchronized Object getInstance(String className) {
        Object instance = null;
        try {
            if (instanceMap.containsKey(className)) {
                instance = instanceMap.get(className);
            } else if (classLoaderMap.containsKey(className)) {
                Class<?> newClass = classLoaderMap.get(className);
                instance = newClass.getDeclaredConstructor().newInstance();
                instanceMap.put(className, instance);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory getInstance exception ", e);
            return e.toString();
        }
        return instance;
    }

    private static synchronized Class<?> getLoadedClass(String className) {
        return classLoaderMap.get(className);
    }

    protected static synchronized boolean readAllbytes(String serverName) {
        JarFile jarFile = null;
        try {
            logger.info("MG --> DynamicClassInventory Started");
            // All three maps are reset before reading, so a failed load leaves an empty or partial
            // inventory and does not keep the previous one.
            classBytesMap = new HashMap<>();
            classLoaderMap = new HashMap<>();
            instanceMap = new HashMap<>();
            // The path is fixed except for the server name, which fills one directory segment.
            jarFile = new JarFile("/home/sas/AdventNet/" + serverName
                    + "/resources/debugpatch/WMSDebugPatch.jar");
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();

                // Only .class entries under the debug-patch package path are kept; other class
                // entries are logged and skipped, and non-class entries are ignored without a log
                // line.
                if (entry.getName().endsWith(".class")) {
                    if (entry.getName().startsWith("com/zoho/server/debugpatch/")) {

                        logger.info("MG --> DynamicClassInventory loading class - " + entry.getName());
                        InputStream is = jarFile.getInputStream(entry);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // The entry is copied in 1 KB chunks until end of stream, since a single
                        // read may return fewer bytes than the entry holds.
                        while ((bytesRead = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, bytesRead);
                        }
                        is.close();

                        // The entry path becomes a binary name, for example a/b/Fix$1.class
                        // becomes a.b.Fix$1, which matches the names the JVM asks the loader for.
                        String className = entry.getName().replace(".class", "");
                        className = className.replaceAll("/", ".");
                        classBytesMap.put(className, baos.toByteArray());
                        logger.info("MG --> DynamicClassInventory loaded class - " + entry.getName());
                    } else {
                        logger.info(
                                "MG --> DynamicClassInventory class loader failed, Invalid package name - " + entry.getName());
                    }
                }
            }
            jarFile.close();
            // Classes are defined only after the whole jar is read, so the loader can resolve
            // references between any two patch classes whatever their entry order.
            ClassLoader jarLoader = newClassLoader(classBytesMap);
            for (String className : classBytesMap.keySet()) {
                // A class that fails to define throws, which aborts the load and makes it return
                // false.
                classLoaderMap.put(className, jarLoader.loadClass(className));
            }
            logger.info("DynamicClassInventory loaded successfully");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory readAllbytes exception", e);
            return false;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "MG --> DynamicClassInventory jar close exception", e);
                }
            }
        }
        return true;
    }

    /**
     * Returns a new list of the names; an empty inventory yields the single marker "Jar/Classes
     * Not Found", which listAll checks for.
     */
    protected static synchronized List<String> getAllClassNames() {
        List<String> classes = new ArrayList<>(classBytesMap.keySet());
        if (classBytesMap.size() == 0) {
            classes.add("Jar/Classes Not Found");
        }
        return classes;
    }

    protected static List<String> getAllMethodNames(String className) {
        List<String> methodNames = new ArrayList<>();
        try {
            Class<?> loadedClass = getLoadedClass(className);
            if (loadedClass != null) {
                Method[] methods = loadedClass.getDeclaredMethods();
                // A class that declares no methods is reported as the single entry "Empty".
                if (methods.length == 0) {
                    methodNames.add("Empty");
                } else {
                    for (Method method : methods) {
                        method.getReturnType();
                        // Only the last dot-separated part of the type text is kept: "class
                        // java.lang.String" gives "String", and "void" stays "void".
                        String[] methodType = method.getReturnType().toString().split("\\.");
                        String param = methodType[methodType.length - 1] + " " + method.getName() + "(";
                        int i = 0;
                        int paramlength = method.getParameters().length;
                        for (Parameter pa : method.getParameters()) {
                            String[] paramType = pa.getParameterizedType().toString().split("\\.");
                            String str = paramType[paramType.length - 1];
                            // A String[] parameter prints as "class [Ljava.lang.String;", whose
                            // last part is "String;", so it is rewritten as "String []".
                            if (str.equals("String;")) {
                                param = param + "String [],";
                            } else {
                                param = param + str + ",";
                            }
                        }
                        // The trailing comma is dropped, so "void run(String []," becomes "void
                        // run(String []"; a method with no parameters has no comma to drop.
                        if (paramlength > 0) {
                            param = param.substring(0, param.length() - 1);
                        }
                        param = param + ")";
                        methodNames.add(param);
                    }
                }
            } else {
                methodNames.add("Invalid Classname");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory getAllMethodNames exception", e);
            methodNames.add(e.toString());
        }
        return methodNames;
    }

    /**
     * Maps each class name to its signature list; when nothing is loaded, the table holds only
     * "classes" with the not-found marker.
     */
    protected static Hashtable<String, String> listAll() {
        Hashtable ht = new Hashtable();
        List<String> classNameList = getAllClassNames();
        if (classNameList.contains("Jar/Classes Not Found")) {
            ht.put("classes", classNameList);
        } else {
            for (String className : classNameList) {
                ht.put(className, getAllMethodNames(className));
            }
        }
        return ht;
    }

    /**
     * Stores both values as given, including null.
     */
    protected static void setBlogInfo(String buildlabel, String changeset) {
        buildLabel = buildlabel;
        buildChangeSet = changeset;
        logger.info("MG --> updated bloginfo buildlabel: " + buildLabel + " changeset: " + buildChangeSet);
    }

    protected static Hashtable<String, Object> invoke(String className, String method) {
        return invoke(className, method, null);
    }

    protected static Hashtable<String, Object> invoke(String className, String method, String[] param) {
        Hashtable<String, Object> result = new Hashtable<>();
        try {
            Class<?> loadedClass = getLoadedClass(className);
            if (loadedClass != null) {
                Method myMethod = null;
                Object res;
                Object instance = getInstance(className);
                // A null param array selects the public no-arg method, and any other array selects
                // the public method taking one String[]; getMethod also finds inherited public
                // methods.
                if (param == null) {
                    myMethod = loadedClass.getMethod(method);
                    res = myMethod.invoke(instance);
                } else {
                    myMethod = loadedClass.getMethod(method, new Class<?>[] { String[].class });
                    // Wrapping param in an Object[] passes it as the single String[] argument
                    // rather than spreading its elements as separate arguments.
                    res = myMethod.invoke(instance, new Object[] { param });
                }
                // Void methods report "Executed Successfully"; other results are stored as the
                // returned object itself, or as the text "null" because Hashtable rejects null
                // values.
                if ("void".equals(myMethod.getReturnType().toString())) {
                    result.put("status", "Executed Successfully");
                } else {
                    if (res != null) {
                        result.put("status", res);
                    } else {
                        result.put("status", "null");
                    }
                }
                logger.info("MG --> DynamicClassInventory response " + result.get("status"));
            } else {
                result.put("status", "Invalid Classname");
            }
        } catch (NoSuchMethodException e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory NoSuchMethodException buildChangeSet: " + buildChangeSet, e);
            result.put("Exception/Error", "Invalid Methodname");
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory InvocationTargetException buildChangeSet: " + buildChangeSet, e); 
            // Stores the exception thrown by the target method itself rather than the reflective
            // wrapper.
            result.put("Exception/Error", e.getCause());  
        }catch (Exception e) {
            logger.log(Level.SEVERE, "MG --> DynamicClassInventory invoke exception buildChangeSet: " + buildChangeSet, e);
            result.put("Exception/Error", e.toString());
        }
        return result;
    }

}
