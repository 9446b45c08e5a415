package it.valvatec.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Classe astratta che contiene i metodi generici per gestire il caching.
 */
abstract class CacheHandler implements Serializable {

    private static final String FOLDER = "/cache/";
    private static final String TAG = "CacheHandler";
    /**
     * Keyed by the simple class name, which is also the file name. Two subclasses with the same
     * simple name would share one entry and one file.
     */
    private static HashMap<String, CacheHandler> instances = new HashMap<>();

    /**
     * Ritorna l'istanza della cache serializzabile.
     *
     * @param context il riferimento al contesto dell'applicazione.
     * @param cls     la classe serializzabile che si vuole utilizzare per la cache.
     * @param <T>     la classe serializzabile.
     * @return l'oggetto per la cache, se esiste lo carica altrimenti ne crea uno nuovo e lo ritorna.
     */
    static <T extends CacheHandler> T getCache(Context context, Class<T> cls) {
        try {
            // The file is read only on the first request. After that the in-memory instance is
            // returned.
            if (!instances.containsKey(cls.getSimpleName())) {
                CacheHandler object = loadCache(context, cls);
                // When there is no file or it cannot be read, a new instance is built. This needs
                // an accessible no-arg constructor; otherwise the method returns null.
                instances.put(cls.getSimpleName(), object == null ? cls.newInstance() : object);
            }
            return (T) instances.get(cls.getSimpleName());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ritorna il percorso in cui si trova la cache.
     */
    private static String getFolderCache(Context context, Class clazz) {
        File appDir = new File(context.getFilesDir().getAbsoluteFile() + FOLDER);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir.toString() + "/" + clazz.getSimpleName();
    }

    /**
     * Scrive su file l'istanza della cache.
     *
     * @param context il riferimento al contesto dell'applicazione.
     */
    void writeCache(Context context) {
        // This writes the subclass fields too. A NotSerializableException from a field is an
        // IOException and is swallowed like any other.
        String file = getFolderCache(context, getClass());
        try (FileOutputStream fos = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(this);
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Carica dal file la cache.
     *
     * @param context il riferimento al contesto dell'applicazione.
     * @param cls     la classe serializzabile che sarà utilizzata per costruire l'istanza della cache.
     * @param <T>     la classe serializzabile.
     * @return        l'oggeto in cache ricostruito, oppure null se non esiste o non è possibile ricostruirlo.
     */
    private static <T extends CacheHandler> T loadCache(Context context, Class<T> cls) {
        String file = getFolderCache(context, cls);
        CacheHandler result = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            result = (CacheHandler) ois.readObject();
            ois.close();
            fis.close();
            Log.d(TAG, "Read cache " + file);
        } catch (IOException | ClassNotFoundException e) {
            // An InvalidClassException from a changed class is also an IOException, so it lands
            // here and the cache restarts from defaults.
            Log.d(TAG, "Cache file will be created at: " + file + " " + e.getMessage());
        }
        return (T) result;
    }

    /**
     * Pulisce l'oggetto della cache.
     *
     * @param classCache la classe serializzabile da cancellare dalla cache.
     * @param <T>        la classe serializzabile.
     */
    static <T extends CacheHandler> void clearCache(Class<T> classCache) {
        // Only the in-memory entry is dropped and the file stays. The next getCache reloads the
        // file.
        if (instances != null && instances.containsKey(classCache.getSimpleName()))
            instances.remove(classCache.getSimpleName());
    }
}
