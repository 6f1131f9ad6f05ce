package com.lorrenia.mgps.dto;

import java.io.Serializable;

/**
 * The text of the pop-up a game shows over its detail page.
 */
public class GameFromPopoWinBean implements Serializable {
    /**
     * Gson fills this from the "text" key; there is no setter.
     */
    private String text;

    public String getText() {
        return text;
    }
}
