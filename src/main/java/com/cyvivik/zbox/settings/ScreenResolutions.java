/*
 * Holds a static list of ten fixed width-by-height screen sizes, sorted by width and then height.
 * initResolutions clears the list before refilling it, so repeated calls never create duplicates.
 * Until it is first called, the list is empty.
 */
package com.cyvivik.zbox.settings;

import java.util.ArrayList;

public class ScreenResolutions {

    /**
     * Package-private and static, so every class in this package shares this one list.
     */
    static ArrayList<Resolution> resolutions = new ArrayList<>();

    public static void initResolutions() {
        resolutions.clear();
        resolutions.add(new Resolution(800, 480));
        resolutions.add(new Resolution(960, 540));
        resolutions.add(new Resolution(1024, 600));
        resolutions.add(new Resolution(1024, 768));
        resolutions.add(new Resolution(1024, 800));
        resolutions.add(new Resolution(1280, 480));
        resolutions.add(new Resolution(1280, 720));
        resolutions.add(new Resolution(1280, 768));
        resolutions.add(new Resolution(1280, 800));
        resolutions.add(new Resolution(1920, 720));
    }

    public static class Resolution {
        public int width;
        public int height;

        public Resolution() {

        }

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

    }
}
