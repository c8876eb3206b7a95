/*
 * Serializable wrapper whose single setting field carries the settings returned by the settings
 * request.
 */
package com.lorvera.sdk.network.responsemodal;

import com.lorvera.sdk.core.modal.settings.LorveraSettings;

import java.io.Serializable;

public class LorveraSettingResponse implements Serializable {
    public LorveraSettings setting;
}
