/*
 * Groups three strings, faceImgApp, petName and word, supplied together through the constructor
 * and changeable later through the setters.
 */
package com.fenmerix.guoranhao.bean;

public class WordMemberBean {

    private String faceImgApp;
    private String petName;
    private String word;

    public String getFaceImgApp() {
        return faceImgApp;
    }

    public void setFaceImgApp(String faceImgApp) {
        this.faceImgApp = faceImgApp;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * This is the only constructor, so every instance must be given all three values, though any
     * of them may be null.
     */
    public WordMemberBean(String faceImgApp, String petName, String word) {
        this.faceImgApp = faceImgApp;
        this.petName = petName;
        this.word = word;
    }
}
