package com.draralia;

/**
 * One title to load on the cast device: its stream URL, what the receiver shows for it, and the
 * position to start from in milliseconds.
 */
public class MediaData {
    final String title;
    final String subtitle;
    final String url;
    final String imageUrl;
    final long position;

    public MediaData(String title, String subtitle, String url, String imageUrl, long position) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.imageUrl = imageUrl;
        this.position = position;
    }
}
