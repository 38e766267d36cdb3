package com.dalmetia.tallowman;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test on a game of its own (registered for every test class by META-INF/services). The game keeps
 * its state in statics, so the test class, the host and the mod are loaded anew for each test, in a class
 * loader of their own, and the class's @TempDir is a new folder: the test's @BeforeAll, @BeforeEach,
 * the test and its @AfterEach run there, and no test sees blocks, mobs or state that another left.
 */
public class FreshGame implements InvocationInterceptor {
    @Override
    public void interceptBeforeAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
            ExtensionContext context) {
        // JUnit's own call would run the method on the shared instance. Every lifecycle method is
        // instead run by interceptTestMethod on the fresh copy.
        invocation.skip();
    }

    @Override
    public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
            ExtensionContext context) {
        invocation.skip();
    }

    @Override
    public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
            ExtensionContext context) {
        invocation.skip();
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call,
            ExtensionContext context) throws Throwable {
        // The outer instance never runs the test. It only holds JUnit's @TempDir value, which is
        // read below.
        invocation.skip();
        Class<?> outer = context.getRequiredTestClass();
        try (URLClassLoader loader = new GameLoader()) {
            Class<?> type = loader.loadClass(outer.getName());
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object test = constructor.newInstance();
            for (Field f : type.getDeclaredFields()) {
                if (f.isAnnotationPresent(TempDir.class)) {
                    // The loaded copy's field is empty. The folder JUnit injected sits in the
                    // same-named field of the outer class, whether static or not.
                    Field outerDir = outer.getDeclaredField(f.getName());
                    outerDir.setAccessible(true);
                    f.setAccessible(true);
                    Path parent = (Path) outerDir.get(context.getRequiredTestInstance());
                    // Each test gets a new folder under JUnit's one, so files a test writes never
                    // reach another test.
                    f.set(test, Files.createTempDirectory(parent, "game"));
                }
            }
            // The class is fresh, so @BeforeAll runs once per test, with a null receiver because
            // it is static. Only methods declared in the class itself are found, never inherited
            // ones, and their order is not fixed.
            runAll(type, BeforeAll.class, null);
            runAll(type, BeforeEach.class, test);
            try {
                run(type.getDeclaredMethod(call.getExecutable().getName()), test);
            } finally {
                // @AfterEach still runs when the test throws.
                runAll(type, AfterEach.class, test);
            }
        }
    }

    private static void runAll(Class<?> type, Class<? extends java.lang.annotation.Annotation> kind, Object test)
            throws Throwable {
        for (Method m : type.getDeclaredMethods()) {
            if (m.isAnnotationPresent(kind)) run(m, test);
        }
    }

    private static void run(Method m, Object test) throws Throwable {
        m.setAccessible(true);
        try {
            m.invoke(test);
        } catch (InvocationTargetException e) {
            // Throws the test's own error, not the reflection wrapper, so JUnit reports the
            // assertion itself.
            throw e.getCause();
        }
    }

    /** The test class path, loaded anew; JUnit's own classes are shared, so its assertions are JUnit's. */
    private static final class GameLoader extends URLClassLoader {
        GameLoader() throws Exception {
            // The platform loader is the parent so the application class path is not delegated
            // upward. The mod, the host and the test class are all defined anew here.
            super(classPath(), ClassLoader.getPlatformClassLoader());
        }

        private static URL[] classPath() throws Exception {
            List<URL> urls = new ArrayList<>();
            // Under Surefire the test class path is in its own property; otherwise the JVM's class
            // path is used.
            String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            for (String entry : path.split(File.pathSeparator)) urls.add(Path.of(entry).toUri().toURL());
            return urls.toArray(URL[]::new);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // JUnit and opentest4j come from the outer loader. That way TempDir.class and the
            // lifecycle annotations match those on the loaded class, and failures are the types
            // JUnit recognizes.
            if (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")) {
                return FreshGame.class.getClassLoader().loadClass(name);
            }
            return super.loadClass(name, resolve);
        }
    }
}
