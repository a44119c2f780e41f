/*
 * Groups an effect number, a command string, a Bitmap and a name in mutable public fields. It has
 * only the four-argument constructor.
 */
package com.sybenia.cantatu.models;

import android.graphics.Bitmap;

public class MCantatuVideoEffect {
    public int effect;
    public String command;
    public Bitmap bitmap;
    public String name;

    public MCantatuVideoEffect(int effect, String command, Bitmap bitmap, String name) {
        this.effect = effect;
        this.command = command;
        this.bitmap = bitmap;
        this.name = name;
    }
}
