/*
 * Holds three ints that are set once by the constructor and read through getters. getHtmlType
 * returns the field named type.
 */
package com.sybenia.cantatu.models;

public class MCantatuProduct {
    private int nome;
    private int type;
    private int img_res;

    public MCantatuProduct(int nome, int type, int img_res) {
        this.nome = nome;
        this.type = type;
        this.img_res = img_res;
    }

    public int getNome() { return this.nome; }
    public int getHtmlType() { return this.type; }
    public int getImgRes() { return this.img_res; }
}
