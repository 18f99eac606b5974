package com.braravan.androidad.android.ads.controllers;

/**
 * Holds a replaceable buffer and a one-way flag: enableFlag sets it, and nothing here clears it.
 */
final class OutputBuffer {
    OutputBuffer(BaseController adController) {
        this.owner = adController;
        this.buffer = new StringBuffer();
        this.flag = false;
    }

    public final StringBuffer getBuffer() {
        return this.buffer;
    }

    public final void setBuffer(StringBuffer string) {
        // Replaces the reference rather than copying the contents.
        this.buffer = string;
    }

    public final boolean isFlag() {
    	return this.flag;
    }

    public final void enableFlag() {
    	this.flag = true;
    }

    final BaseController owner;
    private StringBuffer buffer;
    private boolean flag;
}
