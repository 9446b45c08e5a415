/*
 * Gson factory that wraps the adapter of every type. Each value is first read into a JsonElement
 * tree. A JSON array arriving where the target is neither List nor LinkedList is logged and
 * becomes null, and any other value goes to the normal adapter.
 */
package it.valvatec.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 Questo è il workaround che facilita la deserializzazione dei JSON
 con oggetti in linea  e gli array vuoti
 */
public class WorkaroundGson implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        // getDelegateAdapter skips this factory, so the wrapped adapter never calls back into it.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }
            public T read(JsonReader in) throws IOException {

                JsonElement jsonElement = elementAdapter.read(in);
                // For example, [] sent for an object field gives null; an ArrayList or array
                // target also gets null, since only these two raw types are exempt.
                if (jsonElement.isJsonArray() && type.getRawType() != List.class && type.getRawType() != LinkedList.class) {
                    Log.d(getClass().getSimpleName(), "Errore " + jsonElement.getClass().getSimpleName() + " " + type.getRawType().getSimpleName() + " " + type.getType().getClass().getSimpleName() + " " + jsonElement.toString());
                    return null;
                }

                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
