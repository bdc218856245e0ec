/*
 * Holds one fetched post: the poster's name plus video, profile-picture and thumbnail URLs, set
 * once by the constructor and read only through getters. It is Serializable, so instances can be
 * put into an Intent or Bundle.
 */
package com.nordevel.saverigtv.models;

import java.io.Serializable;

public class Result implements Serializable {
    private String Name , VideoURL , ProfileURL , ThumbnailURL;

    public Result(String name, String videoURL, String profileURL, String thumbnailURL) {
        Name = name;
        VideoURL = videoURL;
        ProfileURL = profileURL;
        ThumbnailURL = thumbnailURL;
    }

    public String getName() {
        return Name;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public String getProfileURL() {
        return ProfileURL;
    }

    public String getThumbnailURL() {
        return ThumbnailURL;
    }
}
