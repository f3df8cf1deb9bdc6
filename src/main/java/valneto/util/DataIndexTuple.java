/*
 * Holds a lemma with an object id and an attribute id, plus an occurrence counter that only ever
 * grows.
 */
package valneto.util;

public class DataIndexTuple {
    private String lemma;
    private int objectid;
    private int attrid;
    private int lemmaCounter;

    public DataIndexTuple(String lemma, int objectid, int attrid){
        this.lemma = lemma;
        this.objectid = objectid;
        this.attrid = attrid;
        // The counter starts at one, so the occurrence that creates the tuple is already counted.
        this.lemmaCounter = 1;
    }

    public String getLemma() {
        return lemma;
    }

    public void setLemma(String lemma) {
        this.lemma = lemma;
    }

    public int getObjectid() {
        return objectid;
    }

    public void setObjectid(int objectid) {
        this.objectid = objectid;
    }

    public int getAttrid() {
        return attrid;
    }

    public void setAttrid(int attrid) {
        this.attrid = attrid;
    }

    public int getLemmaCounter() {
        return lemmaCounter;
    }

    /**
     * This is the only way the counter changes; there is no setter or reset.
     */
    public void incrementLemmaCounter() { this.lemmaCounter++; }
}
