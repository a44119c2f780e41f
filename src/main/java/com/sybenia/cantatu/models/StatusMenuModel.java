package com.sybenia.cantatu.models;

/**
 * Pairs two ints, icon and text, which are set through the static factory because the class
 * declares no constructor.
 */
public class StatusMenuModel {
    public int icon;
    public int text;

    public static StatusMenuModel createStatusItem(int icon, int text) {
        StatusMenuModel item = new StatusMenuModel();
        item.icon = icon;
        item.text = text;
        return item;
    }
}
