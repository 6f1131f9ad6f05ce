package com.lorrenia.mgps.dto;

import java.io.Serializable;

/**
 * A game as the game server sends it. The icon and download URLs are relative to the server's base URL.
 */
public class GamedetialModleFourBean implements Serializable {
    /**
     * Gson fills these by field name. popWin is null when the server sends none, and then no
     * pop-up shows.
     */
    private String name;
    private String description;
    private String icon;
    private String downloadUrl;
    private GameFromPopoWinBean popWin;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public GameFromPopoWinBean getPopWin() {
        return popWin;
    }
}
