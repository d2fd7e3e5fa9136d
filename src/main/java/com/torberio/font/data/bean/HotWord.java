/*
 * Holds one recommended search word as a string, set through the constructor or setWord.
 */
package com.torberio.font.data.bean;

/**
 * A search word the server recommends.
 */
public class HotWord {
    private String word;

    public HotWord() {
    }

    public HotWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
