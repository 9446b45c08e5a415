package it.valvatec.rest.model.geometry;

import java.io.Serializable;

/**
 * An area of a page read from the sqlite.db. x, y, width and height are fractions (0..1)
 * of the page size; the real_* values are the same area in pixels on the surface, set when the
 * page is laid out.
 */
public class Geometry implements Serializable {

    private int id;
    private int page;
    private int priority;
    private boolean jump;
    private double x;
    private double y;
    private double width;
    private double height;
    private int real_x;
    private int real_y;
    private int real_width;
    private int real_height;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 1-based page number.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getReal_x() {
        return real_x;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public int getReal_y() {
        return real_y;
    }

    public void setReal_y(int real_y) {
        this.real_y = real_y;
    }

    public int getReal_width() {
        return real_width;
    }

    public void setReal_width(int real_width) {
        this.real_width = real_width;
    }

    public int getReal_height() {
        return real_height;
    }

    public void setReal_height(int real_height) {
        this.real_height = real_height;
    }
}
