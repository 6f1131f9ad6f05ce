package com.lorrenia.mgps.dto;

import java.io.Serializable;

/**
 * Extra data handed to the detail page at launch under the "extBean" key.
 */
public class ExtBean implements Serializable {
}
