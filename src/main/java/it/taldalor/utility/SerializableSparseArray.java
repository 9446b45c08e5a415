/*
 * Custom writeObject and readObject make Java serialisation store the map as a count followed by
 * its key and value pairs in key order. Reading rebuilds it pair by pair with put.
 */
package it.taldalor.utility;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseArray that survives Java serialisation: SparseArray itself is not Serializable, so the
 * key/value pairs are written and read here. The values must be Serializable.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {

    private static final long serialVersionUID = 1L;

    public SerializableSparseArray() {
        super();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The count is written first, so readObject knows how many pairs follow.
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            // SparseArray is not Serializable, so its no-arg constructor runs on deserialisation
            // and leaves the map empty; the pairs are added back here. The cast is unchecked, so a
            // value of the wrong type fails only later, when it is used.
            put(key, (E) in.readObject());
        }
    }
}
