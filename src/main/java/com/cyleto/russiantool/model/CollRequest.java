/*
 * Serializable request body that carries a list of collection words and a list of collection
 * groups together; either list may be left null.
 */
package com.cyleto.russiantool.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class CollRequest implements Serializable {

    public List<CollectionWord> words;
    public List<CollectionGroup> groups;

    public CollRequest() {
    }

    public CollRequest(List<CollectionWord> words, List<CollectionGroup> groups) {
        this.words = words;
        this.groups = groups;
    }
}
