/*
 * Holds log lines in an in-memory queue and writes them from one background thread. Each line is
 * appended under an exclusive FileChannel lock, so separate JVMs can share one CSV file. Callers
 * add lines through info, log or subAppend. The Writer thread polls the queue and calls
 * safeWriteOut, which moves to the next indexed file at the size limit and then calls safeWrite.
 * safeWrite seeks to the end of the file and, if the file is empty, writes the header line first.
 * start must run before logging because it creates the writer, and stop writes any lines still
 * queued before the file is closed.
 */
package com.briravia.rcms.common.file;

import ch.qos.logback.core.recovery.ResilientFileOutputStream;

import com.google.common.base.Joiner;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MultJVMFileLogger extends RCMSLogger<String> {

    /**
     * Filled on caller threads and emptied by the Writer thread; it has no set capacity, so add
     * does not wait.
     */
    BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    Writer writer;
    /**
     * Column names, set once by the first onHeader or map-based info call, and written as the
     * first line of any empty file.
     */
    List<String> headers;

    @Override
    protected void subAppend(String event) {
        // Replaces the direct write in RCMSLogger: the event is only queued, so callers never
        // touch the file, and the started flag is not checked here.
        messages.add(event);
    }

    @Override
    public void start() {
        // Creates the single consumer of the queue, then lets the base class choose the file index
        // and open the stream.
        writer = new Writer(this);
        writer.start();
        super.start();
    }

    @Override
    public void stop() {
        // started is cleared before the writer is told to finish. join waits for the writer to
        // empty the queue before super.stop closes the stream.
        started = false;
        writer.isRunning = false;
        try {
            writer.join();
        } catch (InterruptedException ex) {
        }
        super.stop();
    }

    /**
     * Keeps only the first header list it is given; later calls, including those from the
     * roll-over methods, leave it as it is. The lock is reentrant, so a call from info(Map) while
     * the lock is held does not block.
     */
    public void onHeader(List<String> events) {
        lock.lock();
        try {
            if (headers == null) {
                headers = events;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void rollOverByDate(String date) {
        super.rollOverByDate(date);
        if (headers != null) {
            onHeader(headers);
        }
    }

    @Override
    public void rollOver() {
        super.rollOver();
        if (headers != null) {
            onHeader(headers);
        }
    }

    public void info(List<String> events) {
        if (events == null) return;
        // Nulls become n/a, so [a, null, 3] becomes the line a,n/a,3; values are not quoted or
        // escaped.
        String event = Joiner.on(",").useForNull("n/a").join(events);
        subAppend(event);
    }

    public void info(Map<String, String> events) {
        if (events == null) return;
        lock.lock();
        try {
            // The first map sets the column order to its key iteration order, and its values form
            // the first row.
            if (headers == null) {
                headers = new ArrayList<>();
                List<String> row = new ArrayList<String>();
                for (String e : events.keySet()) {
                    this.headers.add(e);
                    row.add(events.get(e));
                }
                onHeader(headers);
                // write data
                info(row);
            } else {
                List<String> row = new ArrayList<String>();
                // Later maps are read in that fixed order. A missing key gives null, which is
                // written as n/a, and keys not in the header are dropped. For example, headers
                // [id, name] and the map {name=x} give the row n/a,x.
                for (String e : headers) {
                    row.add(events.get(e));
                }
                info(row);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void info(String event) {
        subAppend(event);
    }

    @Override
    public void log(String event) {
        subAppend(event);
    }

    /**
     * Called from the Writer thread. The size check and roll-over run before the write, so the
     * event goes into the next indexed file once the current one reaches the limit.
     */
    protected void safeWriteOut(String event) {
        lock.lock();
        try {
            if (activeFile.exists() && checkFileSize()) {
                rollOver();
            }
        } finally {
            lock.unlock();
        }

        try {
            lock.lock();
            try {
                safeWrite(event);
            } finally {
                lock.unlock();
            }
        } catch (IOException ioe) {
            // stop appending after an IO failure
            started = false;
        }
    }

    /**
     * Writes the event under an exclusive file lock so that several JVMs can
     * append to the same file; the header line is written first into an empty file.
     */
    protected void safeWrite(String event) throws IOException {
        // The cast relies on RCMSLogger.openFile setting a ResilientFileOutputStream, whose
        // channel can take the cross-process lock.
        ResilientFileOutputStream resilientFOS = (ResilientFileOutputStream) getOutputStream();
        FileChannel fileChannel = resilientFOS.getChannel();
        if (fileChannel == null) return;

        // Clear any pending interrupts before proceeding to actual IO
        boolean interrupted = Thread.interrupted();

        FileLock fileLock = null;
        try {
            fileLock = fileChannel.lock();                      // block until you can get the lock
            long position = fileChannel.position();
            long size = fileChannel.size();
            // Another JVM may have appended since this stream's last write, so the position moves
            // to the current end first.
            if (size != position) {
                fileChannel.position(size);                     // seek to end of file
            }
            // Size 0 means a fresh file, for example right after a roll-over. The header and the
            // event are both written while the lock is held.
            if (size == 0 && headers != null) {
                super.writeOut(Joiner.on(",").join(headers));
            }
            super.writeOut(event);
        } catch (IOException e) {
            // Mainly to catch FileLockInterruptionExceptions
            resilientFOS.postIOFailure(e);
        } finally {
            if (fileLock != null && fileLock.isValid()) {
                fileLock.release();
            }
            if (interrupted) {
                Thread.currentThread().interrupt(); // reset interrupt state
            }
        }
    }

    class Writer extends Thread {
        MultJVMFileLogger logger;
        /**
         * Volatile because stop sets it on the caller's thread while run reads it on this thread.
         */
        volatile boolean isRunning = true;

        public Writer(MultJVMFileLogger owner) {
            logger = owner;
        }

        public void run() {
            // Polls without blocking and sleeps 1 ms when the queue is empty. The stop flag is
            // read only after an empty poll, so every queued event is written before the thread
            // exits.
            while (true) {
                String event = logger.messages.poll();
                if (event != null) {
                    logger.safeWriteOut(event);
                } else {
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException ex) {
                    }
                    if (!isRunning) {
                        if (messages.size() > 0) {
                            // Iterates without removing, which writes anything that arrived
                            // between the last poll and the flag check.
                            for (String message : messages) {
                                logger.safeWriteOut(message);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts a logger with a 100 MB limit and a fixed date, writes eleven timestamped lines one
     * second apart (count runs 1 to 11), then stops it so the queue is flushed.
     */
    public static void main(String[] args) throws InterruptedException {
        MultJVMFileLogger logger = new MultJVMFileLogger();
        logger.setFilePath("D:\\TNT");
        logger.setRcmsDate("20151215");
        logger.setMaxFileSize(100);
        logger.setLayout(new Encoder<String>() {
            @Override
            public String layout(String event) {
                return event;
            }
        });
        logger.start();
        int count = 0;
        do {
            count++;
            logger.info("Test(" + count + "):" + new Date());
            Thread.sleep(1000L);
        } while (count <= 10);
        logger.stop();
        System.exit(0);
    }

}
