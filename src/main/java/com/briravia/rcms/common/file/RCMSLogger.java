/*
 * Writes events through an Encoder to a CSV file named from a base path, an optional date and a
 * number index, and moves to a new file by size or by date. start finds the highest index among
 * files already in the folder that match the name pattern, moves on if that file is full, and
 * opens it for append. After that, info and log check the size before each write. A roll-over
 * closes the stream, changes the index or date, and reopens; setOutputStream binds the encoder to
 * each new stream. A fair reentrant lock, shared with subclasses, guards stream swaps and writes.
 */
package com.briravia.rcms.common.file;

import ch.qos.logback.core.recovery.ResilientFileOutputStream;
import ch.qos.logback.core.rolling.helper.FileFilterUtil;
import ch.qos.logback.core.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCMSLogger<E> {
    private static final Logger logger = LoggerFactory.getLogger(RCMSLogger.class);

    protected final ReentrantLock lock = new ReentrantLock(true);
    private String filePath;
    /**
     * Cleared by stop or after a write failure; subAppend drops events while it is false.
     */
    protected boolean started;
    /**
     * Part of the file name; it goes up by one on each size roll-over and resets to 0 when the
     * date changes.
     */
    private int index = 0;
    private String rcmsDate;
    /**
     * Limit in megabytes. Zero or less turns off size roll-over and, when there is no date, uses
     * filePath unchanged as the file name.
     */
    private long maxFileSize = -1L;
    private Encoder layout;
    private OutputStream outputStream;
    protected File activeFile;

    public void start() {
        if (isStarted()) {
            return;
        }
        String activeFilePath = getFile();
        activeFile = new File(activeFilePath);
        // continue from the highest index among the existing files
        File parent = activeFile.getAbsoluteFile().getParentFile();
        // Example: with base trades, date 20151130, and the files trades_20151130.0.csv and
        // trades_20151130.2.csv present, index becomes 2.
        for (File file : parent.listFiles()) {
            Pattern pattern = Pattern.compile(getIndexRegex());
            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.matches()) {
                int newIndex = Integer.valueOf(matcher.group(1));
                if (index < newIndex) index = newIndex;
            }
        }

        activeFile = new File(getFile());
        if (activeFile.exists()) {
            // A file already at the limit is skipped by moving to the next index before opening.
            if (checkFileSize()) {
                rollOver();
            }
        }
        // On an open failure the logger is not started.
        try {
            openFile(getFile());
        } catch (IOException ex) {
            logger.error("Cannot open " + getFile(), ex);
            return;
        }
        started = true;
    }

    public void stop() {
        lock.lock();
        try {
            closeOutputStream();
            started = false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Compares bytes: a limit of 30 triggers at 31,457,280 bytes (30 × 1024 × 1024).
     */
    public boolean checkFileSize() {
        if (maxFileSize > 0L) {
            return activeFile.length() >= maxFileSize * 1024L * 1024L;
        }
        return false;
    }

    /**
     * Does not check the size itself; callers do that. The next file is opened in append mode, so
     * an existing file with that index is continued, not replaced.
     */
    public void rollOver() {
        lock.lock();
        try {
            closeOutputStream();
            index++;
            try {
                openFile(getFile());
            } catch (IOException ex) {
                logger.error("Cannot open " + getFile(), ex);
            }
        } finally {
            lock.unlock();
        }
    }

    public void rollOverByDate(String date) {
        lock.lock();
        try {
            // The same date, including both being null, leaves the file as it is; otherwise
            // numbering restarts at 0 for the new date.
            if (date == null ? rcmsDate == null : date.equals(rcmsDate)) return;
            closeOutputStream();
            this.rcmsDate = date;
            index = 0;
            try {
                openFile(getFile());
            } catch (IOException ex) {
                logger.error("Cannot open " + getFile(), ex);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates missing parent folders and opens the file for append; setOutputStream closes the old
     * stream and binds the new one.
     */
    public void openFile(String fileName) throws IOException {
        lock.lock();
        try {
            activeFile = new File(fileName);
            FileUtil.createMissingParentDirectories(activeFile);
            ResilientFileOutputStream resilientFos = new ResilientFileOutputStream(activeFile, true);
            setOutputStream(resilientFos);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds the name from the current fields: path_date.index.csv with a date (for example
     * trades_20151130.3.csv), path.index.csv with no date and a size limit, otherwise path itself.
     * Each call also creates the parent folder if it is missing.
     */
    public String getFile() {
        String result;
        if (rcmsDate == null) {
            if (maxFileSize > 0) {
                result = filePath + "." + index + ".csv";
            } else {
                result = filePath;
            }
        } else {
            result = filePath + "_" + rcmsDate + "." + index + ".csv";
        }
        File file = new File(result).getAbsoluteFile();
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return result;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getRcmsDate() {
        return rcmsDate;
    }

    public File getActiveFile() {
        return activeFile;
    }

    /**
     * Matches only the file name after the last slash, once backslashes are turned into slashes;
     * group 1 captures the index digits.
     */
    public String getIndexRegex() {
        String fileName = FileFilterUtil.afterLastSlash(filePath.replace("\\", "/"));
        String regex;
        if (rcmsDate == null) {
            regex = fileName + ".(\\d+).csv";
        } else {
            regex = fileName + "_" + rcmsDate + ".(\\d+).csv";
        }
        return regex;
    }

    /**
     * Returns the text after the last forward slash, or the whole string when there is none.
     */
    public static String afterLastSlash(String sregex) {
        int i = sregex.lastIndexOf('/');

        if (i == -1) {
            return sregex;
        } else {
            return sregex.substring(i + 1);
        }
    }

    /**
     * A failure to bind the encoder is only logged, and the new stream is still stored.
     */
    public void setOutputStream(OutputStream outputStream) {
        lock.lock();
        try {
            closeOutputStream();
            try {
                layout.init(outputStream);
            } catch (IOException ex) {
                logger.error("Cannot bind the layout to " + activeFile, ex);
            }
            this.outputStream = outputStream;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every caller here holds the lock. If close fails, outputStream stays set and the exception
     * is dropped.
     */
    protected void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * The roll-over runs before the event is appended, so the event that finds the file full goes
     * into the next file.
     */
    public void info(E event) {
        lock.lock();
        try {
            if (activeFile.exists()) {
                if (checkFileSize()) {
                    rollOver();
                }
            }
        } finally {
            lock.unlock();
        }
        subAppend(event);
    }

    /**
     * Same steps as info.
     */
    public void log(E event) {
        lock.lock();
        try {
            if (activeFile.exists()) {
                if (checkFileSize()) {
                    rollOver();
                }
            }
        } finally {
            lock.unlock();
        }
        subAppend(event);
    }

    /**
     * Drops the event silently when not started; after an IO failure, all later events are dropped
     * until started is set again.
     */
    protected void subAppend(E event) {
        if (!this.isStarted()) {
            return;
        }

        try {
            // the lock prevents the output stream from being closed while we are writing
            lock.lock();
            try {
                writeOut(event);
            } finally {
                lock.unlock();
            }
        } catch (IOException ioe) {
            // stop appending after an IO failure
            started = false;
        }
    }

    /**
     * The encoder writes to the stream that setOutputStream bound most recently.
     */
    protected void writeOut(E event) throws IOException {
        layout.doEvent(event);
    }

    public boolean isStarted() {
        return started;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRcmsDate(String rcmsDate) {
        this.rcmsDate = rcmsDate;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setLayout(Encoder layout) {
        this.layout = layout;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
