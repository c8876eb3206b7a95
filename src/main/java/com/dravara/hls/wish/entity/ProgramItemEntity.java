package com.dravara.hls.wish.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProgramItemEntity implements Serializable {

    private String vodType;
    private String programGuid;
    private String imageURL;
    private String highImageURL;
    private String detailURL;
    private String title;
    private String price;
    private String description;

    /**
     * Set on the client, not sent by the server: adult thumbnail rows and the live poster row.
     */
    private boolean isAdult;
    private boolean is18Live;
    private AdultPosterEntity posterEntity;

}
