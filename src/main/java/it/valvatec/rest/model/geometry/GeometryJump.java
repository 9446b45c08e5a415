/*
 * A Geometry subclass that adds one integer target page, held in to_page and read or changed
 * through its getter and setter.
 */
package it.valvatec.rest.model.geometry;

import java.io.Serializable;

public class GeometryJump extends Geometry implements Serializable {

    private int to_page;

    public int getTo_page() {
        return to_page;
    }

    public void setTo_page(int to_page) {
        this.to_page = to_page;
    }
}
