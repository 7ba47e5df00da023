/*
 * Callback that LocationAnchorNode invokes on each qualifying frame update.
 */
package com.torrerio.ar.arlayer;

interface LocationNodeListener {
    void onNodeUpdate(LocationAnchorNode node);
}
