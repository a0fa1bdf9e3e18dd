package com.briravia.rcms.common.file;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns each event into one line of text on the bound stream. Every line is flushed at once, so
 * another JVM sees it as soon as the file lock is released.
 */
public abstract class Encoder<E> {

    private OutputStream outputStream;

    public void init(OutputStream outputStream) throws IOException {
        this.outputStream = outputStream;
    }

    public void doEvent(E event) throws IOException {
        outputStream.write((layout(event) + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    public abstract String layout(E event);
}
