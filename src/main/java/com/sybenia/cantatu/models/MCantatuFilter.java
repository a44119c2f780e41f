/*
 * Read-only value for one filter entry: an id, a display name, an optional image string and
 * whether the image is shown as a circle. The shorter constructors leave img null and
 * showCircleImage true, so anyone calling getImg must allow for null.
 */
package com.sybenia.cantatu.models;

public class MCantatuFilter {
    private int id;
    private String img;
    private String name;
    private boolean showCircleImage;

    public MCantatuFilter(int id, String name) {
        this.id = id;
        this.name = name;
        this.img = null;
        this.showCircleImage = true;
    }

    public MCantatuFilter(int id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.showCircleImage = true;
    }

    public MCantatuFilter(int id, String name, String img, boolean showCircleImage) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.showCircleImage = showCircleImage;
    }

    public String getName() { return this.name; }
    public String getImg() { return this.img; }
    public int getId() { return this.id; }
    public boolean isCircle() { return this.showCircleImage; }
}
