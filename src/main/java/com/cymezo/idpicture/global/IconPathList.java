/*
 * An ArrayList of strings that starts out holding two fixed path prefixes, each ending in icon_.
 */
package com.cymezo.idpicture.global;

import java.util.ArrayList;

class IconPathList extends ArrayList<String> {
    IconPathList() {
        add("/specs/icon_");
        add("/app/images/specs/icon_");
    }
}
