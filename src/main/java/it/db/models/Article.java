/*
 * Serializable model of one article: its id, signature, element texts indexed by element type, and
 * images keyed by priority. The constructor pre-fills the element list, so reading any of the
 * usual type ids finds null instead of running past the end. addElement grows the list when a
 * larger type id arrives, and addImage wraps each path and caption in the nested Image.
 */
package it.db.models;

import it.taldalor.utility.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Articolo letto dal db del numero. elements is indexed by element type id (1 text, 2 headline,
 * 3 subheading, 4 subhead, as in Favorite) and always holds at least five entries; a type the
 * article lacks stays null. images are keyed by priority.
 */
public class Article implements Serializable {

    /**
     * Kept fixed, because changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String signature;
    private ArrayList<String> elements = new ArrayList<>();
    private SerializableSparseArray<Image> images = new SerializableSparseArray<>();

    public Article() {
        for (int i = 0; i < 5; i++) {
            elements.add(null);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Sets the content for type_id; a later element of the same type replaces the earlier one.
     */
    public void addElement(int type_id, String content) {
        // Pads with nulls up to type_id so that set never runs past the end; for example,
        // addElement(7, text) on the five-entry list first adds indexes 5, 6 and 7, then sets 7.
        while (elements.size() <= type_id) {
            elements.add(null);
        }
        elements.set(type_id, content);
    }

    public ArrayList<String> getElements() {
        return elements;
    }

    public void addImage(int priority, String path, String caption) {
        images.put(priority, new Image(path, caption));
    }

    public SerializableSparseArray<Image> getImages() {
        return images;
    }

    public static class Image implements Serializable {

        private static final long serialVersionUID = 1L;

        private String path;
        private String caption;

        public Image(String path, String caption) {
            this.path = path;
            this.caption = caption;
        }

        public String getPath() {
            return path;
        }

        public String getCaption() {
            return caption;
        }
    }
}
