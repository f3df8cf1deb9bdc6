package valneto.util;

import edu.washington.cs.knowitall.morpha.MorphaStemmer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;

public class MorphaLemmatizer implements Lemmatizer {
    HashSet<String> stopList = new HashSet<String>();

    /**
     * Creates a lemmatizer using the stoplist read from the given file. When the file can't be
     * read, the error is printed and no word is left out.
     */
    public MorphaLemmatizer(String path) {
        try {
            this.stopList = generateStopList(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<String> lemmatize(String sentence) {
        ArrayList<String> lemmatized = new ArrayList<String>();
        // Keeps only ASCII letters, digits and spaces, so "don't" becomes "dont", and tabs or
        // newlines vanish, joining the words they separated.
        String removePunc = sentence.toLowerCase().replaceAll("[^a-zA-Z0-9 ]", "");
        for (String token: MorphaStemmer.stem(removePunc).split(" ")) {
            // The sentence is lowercased before stemming, since MorphaStemmer leaves a capitalized
            // word unstemmed, so the stoplist is checked against lowercase lemmas.
            if (!stopList.contains(token))
                lemmatized.add(token);
        }
        return lemmatized;
    }

    /**
     * Reads a stoplist file, one word per line.
     * @param path stoplist path
     * @return generated stoplist as a set
     * @throws FileNotFoundException file not found exception
     */
    public HashSet<String> generateStopList(String path) throws FileNotFoundException {
        HashSet<String> stopList = new HashSet<String>();
        try (Scanner scan = new Scanner(new File(path))) {
            while (scan.hasNextLine()) {
                // Trimmed so that trailing spaces or carriage returns in the file do not prevent a
                // match.
                stopList.add(scan.nextLine().trim());
            }
        }
        return stopList;
    }

    public static void main(String[] args) {
        MorphaLemmatizer lemmatizer = new MorphaLemmatizer("stoplist.txt");
        System.out.println(lemmatizer.lemmatize("allegiances"));
    }
}
