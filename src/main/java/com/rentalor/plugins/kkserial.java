/*
 * Gives drivers numbered handles to ports that are opened as plain files. serial_open maps a new
 * handle to a RandomAccessFile, the read and write methods look that handle up, and
 * native_serial_close removes and closes it. Opening, closing and lookup are synchronized on the
 * instance, but the I/O itself runs outside the lock, so work on different ports can overlap. The
 * hex variants convert through Base16.
 */
package com.rentalor.plugins;

import android.content.Context;

import com.rentalor.common.Base16;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The serial plugin that all device drivers share. A port is its device path
 * (a tty, or any character device or FIFO), opened once for reading and writing;
 * a handle greater than 0 stands for it until it is closed.
 */
public class kkserial {
    private static final int POLL_MILLIS = 10;

    protected Context mContext;
    private final Map<Integer, RandomAccessFile> mPorts = new HashMap<Integer, RandomAccessFile>();
    /**
     * Handles start at 1 and only grow, so a closed handle is never given out again. That leaves 0
     * and -1 free to report errors.
     */
    private int mNextHandle = 1;

    public kkserial(Context ctx) {
        mContext = ctx;
    }

    private synchronized RandomAccessFile port(int fd) {
        return mPorts.get(fd);
    }

    /**
     * Returns 0 when the path doesn't exist and -1 when it can't be opened; otherwise it returns
     * the new handle.
     */
    public synchronized int serial_open(String port) {
        // "rw" would make a file where the port is missing
        if (!new File(port).exists())
            return 0;
        try {
            int fd = mNextHandle++;
            mPorts.put(fd, new RandomAccessFile(port, "rw"));
            return fd;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void native_serial_close(int fd) {
        RandomAccessFile file = mPorts.remove(fd);
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int serial_write(int fd, byte[] data, int size) {
        RandomAccessFile file = port(fd);
        if (file == null)
            return -1;
        try {
            file.write(data, 0, size);
            return size;
        } catch (IOException e) {
            return -1;
        }
    }

    public int serial_writeHex(int fd, String hex) {
        byte[] data = Base16.decode(hex);
        return serial_write(fd, data, data.length);
    }

    // Up to length bytes that arrive within timeout milliseconds.
    public byte[] serial_read(int fd, int length, int timeout) {
        RandomAccessFile file = port(fd);
        if (file == null)
            return null;
        byte[] data = new byte[length];
        int got = 0;
        long end = System.currentTimeMillis() + timeout;
        try {
            // A stream on the same descriptor is used only for available(). That way a read is
            // attempted only when bytes are waiting, and the loop can give up at the deadline
            // instead of blocking.
            FileInputStream in = new FileInputStream(file.getFD());
            while (got < length) {
                int available = in.available();
                if (available > 0) {
                    // Reads no more than is both available and still missing. For example, with
                    // length 4 and 6 bytes waiting, 4 are read and the loop ends.
                    got += file.read(data, got, Math.min(available, length - got));
                } else if (System.currentTimeMillis() < end) {
                    Thread.sleep(POLL_MILLIS);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Returns only the bytes actually read, which may be none after a timeout. null is kept
        // for an unknown handle.
        return Arrays.copyOf(data, got);
    }

    public String serial_readHex(int fd, int length, int timeout) {
        byte[] data = serial_read(fd, length, timeout);
        return data == null ? null : Base16.encode(data);
    }
}
