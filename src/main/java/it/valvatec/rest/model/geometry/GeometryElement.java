/*
 * Adds to Geometry the article id and element number that tie a shape to one part of an article;
 * both stay 0 until set.
 */
package it.valvatec.rest.model.geometry;

import java.io.Serializable;

/**
 * A geometry that belongs to an element (text, image or signature) of an article.
 */
public class GeometryElement extends Geometry implements Serializable {

    private int article_id;
    private int element;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setElement(int element) {
        this.element = element;
    }
}
