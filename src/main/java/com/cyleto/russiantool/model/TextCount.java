/*
 * Pairs a text with an integer count; the fields are public and also readable through getters.
 */
package com.cyleto.russiantool.model;

public class TextCount {

    public String text;
    public int count;

    public TextCount() {
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public TextCount(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
