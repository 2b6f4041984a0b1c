/*
 * A HashSet of strings created already holding three fixed host names, so membership checks need
 * no setup.
 */
package com.cymezo.idpicture.global;

import java.util.HashSet;

class TrustedHostSet extends HashSet<String> {
    TrustedHostSet() {

        add("assets.photo-host.example");
        add("www.photo-host.example");
        add("files.photo-host.example");
    }
}
