package com.apps.banner;

/**
 * The Receiver instance kept in Receiver.mReceiver, for registering at run time.
 */
public class SharedReceiver extends Receiver {
}
