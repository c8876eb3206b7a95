package com.lorvera.sdk.vast;

/**
 * Callback provides of getting VAST URL, result value would be a valid
 * VAST URL.
 */
public abstract class LorveraGetVASTUrlCallback {

   /**
    * Called once per build() call, from the advertising-id callback, with the service URL plus any
    * non-default ap, duration and kv parameters.
    */
   public abstract void done(String vastUrl);

}
