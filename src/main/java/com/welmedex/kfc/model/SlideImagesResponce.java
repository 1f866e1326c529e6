/*
 * Gson envelope that reads the "data" array of a reply into a list of SlideImage objects.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SlideImagesResponce {
    @SerializedName("data")
    private ArrayList<SlideImage> slideImageList;

    public SlideImagesResponce(ArrayList<SlideImage> slideImageList) {
        this.slideImageList = slideImageList;
    }

    /**
     * Hands out the stored list itself, so edits by the caller change this object too. The list is
     * null when the reply had no "data" key.
     */
    public ArrayList<SlideImage> getSlideImageList() {
        return slideImageList;
    }

    public void setSlideImageList(ArrayList<SlideImage> slideImageList) {
        this.slideImageList = slideImageList;
    }

    @Override
    public String toString() {
        return "SlideImagesResponce{" +
                "slideImageList=" + slideImageList +
                '}';
    }
}
