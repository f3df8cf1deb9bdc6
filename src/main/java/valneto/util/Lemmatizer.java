package valneto.util;

import java.util.ArrayList;

/**
 * Interface for morphological analyzers.
 */
public interface Lemmatizer {

    /**
     * Lemmatizes a sentence.
     * @param sentence the sentence to lemmatize.
     * @return a list of lemmatized tokens.
     */
    ArrayList<String> lemmatize(String sentence);
}
