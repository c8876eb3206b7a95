package com.dravara.hls.wish.ItemAdapter.MoviePreferenceItem;

/**
 * One genre row of the movie preference list: the genre id, its shown name and whether it is
 * chosen.
 */
public class MoviePreferenceItem {
    private String id;
    private String genraName;
    private boolean selected;

    public MoviePreferenceItem(String id, String genraName) {
        this.id = id;
        this.genraName = genraName;
    }

    public String getId() {
        return id;
    }

    public String getGenraName() {
        return genraName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
