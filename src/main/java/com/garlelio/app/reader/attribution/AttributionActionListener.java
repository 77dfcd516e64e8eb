package com.garlelio.app.reader.attribution;

import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.sdk.attribution.AttributionType;
import com.garlelio.sdk.item.Item2;

/**
 * Told when the user presses one of an attribution's actions (like, repost, reply ...).
 */
public interface AttributionActionListener {

    /**
     * @param checked whether the action's button was on before the press
     * @return whether the button is on afterwards
     */
    boolean onActionClicked(boolean checked, AttributionType type, Attribution attribution, Item2 item);
}
