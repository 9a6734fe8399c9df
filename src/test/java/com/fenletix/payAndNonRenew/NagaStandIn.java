package com.fenletix.payAndNonRenew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.fenletix.payAndNonRenew.data.repository.AnnouncementsRepository;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.InstitutionalContentRepository;
import com.fenletix.payAndNonRenew.data.repository.SubscriptionRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.repository.UtilsRepository;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.utils.NagaApiHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test helper: starts the Naga API stand-in (stubs/naga-api) once per test JVM on a copy of its
 * data folder, points the app's
 * naga.baseUrl setting at it, and clears the repositories' singletons between tests.
 */
public final class NagaStandIn {
    private static String sBaseUrl;
    public static File sDataDir;

    /**
     * The singletons cleared before each test: the repositories, and the view-model factory that
     * keeps the first test's Application.
     */
    public static final Class<?>[] REPOSITORIES = {SubscriptionRepository.class, ContentRepository.class,
            InstitutionalContentRepository.class, UserPreferenceSettingsRepository.class, BookmarkRepository.class,
            AnnouncementsRepository.class, UtilsRepository.class, ViewModelProvider.AndroidViewModelFactory.class};

    public static synchronized String start() throws Exception {
        if (sBaseUrl == null) {
            sDataDir = new File("target/naga-data-" + System.nanoTime()).getAbsoluteFile();
            Path shipped = Paths.get("stubs/naga-api/data");
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, sDataDir.toPath().resolve(shipped.relativize(file).toString()));
                }
            }
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/naga-api/NagaApiStandIn.java", "0", sDataDir.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            sBaseUrl = line.substring(line.indexOf("http://"));
        }
        System.setProperty(NagaApiHelper.BASE_URL_SETTING, sBaseUrl);
        return sBaseUrl;
    }

    /** Puts a file into the stand-in's data folder. */
    public static void serve(String file, String content) throws Exception {
        Files.writeString(new File(sDataDir, file).toPath(), content);
    }

    /**
     * Stores what a run with a valid subscription has: the stand-in's content, unpacked, and an
     * activated Google Play subscription valid for a day.
     */
    public static void installContentAndSubscription(Application app) throws Exception {
        SharedPreferencesFileStore store = SharedPreferencesFileStore.getInstance(app);
        Path content = Paths.get("stubs/naga-api/data/content");
        Path target = Paths.get(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH);
        try (Stream<Path> files = Files.walk(content)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, target.resolve(content.relativize(file).toString()));
            }
        }
        Subscription subscription = new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_IAB);
        subscription.expirationDateIab = System.currentTimeMillis() + 86400000L;
        subscription.isLoggedIn = true;
        store.subscriptionDao().insertSubscription(subscription);
    }

    /** Sets every static field of the given classes that holds an object back to null. */
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
