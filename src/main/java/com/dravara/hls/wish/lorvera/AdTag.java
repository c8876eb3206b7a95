package com.dravara.hls.wish.lorvera;

import java.util.List;

/**
 * Ad parameters of one play request, read from the check-play reply. LorveRaHelper turns them
 * into the VAST URL of the pre-roll.
 */
public class AdTag {
    final String adProfile;
    final int duration;
    final List<String> category;
    final String rating;

    public AdTag(String id, String adProfile, int duration, List<String> category, String rating) {
        this.adProfile = adProfile;
        this.duration = duration;
        this.category = category;
        this.rating = rating;
    }
}
