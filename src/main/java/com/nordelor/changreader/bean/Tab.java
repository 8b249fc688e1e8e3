/*
 * Holds its three values unchanged after construction. The getters only return what the
 * constructor received, and fragment is a class rather than an instance.
 */
package com.nordelor.changreader.bean;

/**
 * A home-screen tab: its title string, its icon drawable and the fragment it shows.
 */
public class Tab {

    private int title;
    private int image;
    private Class<?> fragment;

    public Tab(int title, int image, Class<?> fragment) {
        this.title = title;
        this.image = image;
        this.fragment = fragment;
    }

    public int getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public Class<?> getFragment() {
        return fragment;
    }
}
