package com.calroren.voice.data;

/**
 * One voice package of a category, as the API server lists it. Type 1 packages can be put behind a
 * reward video.
 */
public class PackageEntity {
    public int id;
    public String name;
    public int type;
    public String url;
}
