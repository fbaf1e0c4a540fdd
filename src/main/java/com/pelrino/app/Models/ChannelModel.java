/*
 * Holds only a channel title given directly to the constructor.
 */
package com.pelrino.app.Models;

public class ChannelModel {
    public String title;

    public ChannelModel(String title) {
        this.title = title;
    }
}
