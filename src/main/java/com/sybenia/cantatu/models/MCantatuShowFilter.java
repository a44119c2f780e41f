/*
 * Public-field holder for a filter number, an id, a token and an image string. Note that the
 * four-argument constructor takes token before img.
 */
package com.sybenia.cantatu.models;

import org.parceler.Parcel;

@Parcel
public class MCantatuShowFilter {
    public int filter;
    public int id;
    public String img;
    public String token;

    public MCantatuShowFilter() {}

    public MCantatuShowFilter(int filter, int id, String token, String img) {
        this.filter = filter;
        this.id = id;
        this.token = token;
        this.img = img;
    }
}
