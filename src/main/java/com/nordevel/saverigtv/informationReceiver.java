/*
 * Callback for code that hands over a Result once it has been obtained.
 */
package com.nordevel.saverigtv;

import com.nordevel.saverigtv.models.Result;

public interface informationReceiver {
    void onReceiverInformation(Result result);
}
