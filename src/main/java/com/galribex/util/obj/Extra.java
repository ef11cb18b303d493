package com.galribex.util.obj;

/**
 * The settings a form reads from a key's config.
 */
public class Extra {

    /** The banner's refresh cycle in seconds. */
    public int cycle = 30;
    /** How long the spread stays on screen, in seconds. */
    public int ruleTime = 5;
    /** How long the spread waits before it may be skipped, in seconds. */
    public int delayTime = 0;
}
